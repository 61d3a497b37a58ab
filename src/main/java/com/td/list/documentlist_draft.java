package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.PushServer;
import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.useronlientask;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.view.documentview;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") public class documentlist_draft extends  BaseActivity implements AbsListView.OnScrollListener{
	
	/**
	 * Pull-to-refresh wrappers for the two layouts; only one is visible at a time, and onResume
	 * takes the inner views from them as actualGridView and actualListView.
	 */
	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private GridView actualGridView;
	/**
	 * Screen density, used to place the toast 50dp below the top edge.
	 */
	private float density;
	private RadioGroup radioGroup;
	private String ftype = "todo";
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout;
	
	/**
	 * Created on the UI thread in onCreate, so the runnables posted to it (load more, prependOnUi)
	 * run on the UI thread.
	 */
	private Handler handler;
	private RelativeLayout morebutton;
	private ImageView moreImg;
	private ImageView moreImg2;
	private TextView moretext;
	/**
	 * Shared "more" bar inflated once; used as the ListView footer in list mode and returned as
	 * the extra last cell by ListAdapter1 in grid mode.
	 */
	private View moreview;
	private ImageView mTopImageView;
	private RelativeLayout loadingLayout;
	
	private boolean isGridView;
	private TextView titleText;
	/**
	 * Guards ListorGrid_addView so the footer is added to the ListView only once.
	 */
	private boolean hadMoreview=false;
	
	private String weburl_todo;
	private String weburl_over;
	private String weburl_agent;
	private String OaUrl;
	private String Psession;
	private String Uid;
	
	private SharedPreferences Shared;		//定义Preferce类型变量
	private SharedPreferences.Editor Editor;							//获取Preferce的编辑对象
	
	/**
	 * One cache per list type, so switching tabs can reuse a loaded list; Getlist swaps in new
	 * instances, and each adapter is rebuilt over the new instance.
	 */
	private LinkedList<Map<String, Object>> mListItems_todo = new LinkedList<Map<String, Object>>();
	private LinkedList<Map<String, Object>> mListItems_over = new LinkedList<Map<String, Object>>();
	private LinkedList<Map<String, Object>> mListItems_agent = new LinkedList<Map<String, Object>>();
	
	private ListAdapter1 todo_adapter;
	private ListAdapter1 over_adapter;
	private ListAdapter2 agent_adapter;
	
	private boolean todo_nomoredata = false;
	private boolean over_nomoredata = false;
	private boolean agent_nomoredata = false;
	
	private LinearLayout nodata_layout;
	private HttpRequest httprequest;
	
	/**
	 * Index of the last visible row, kept by onScroll and compared with the adapter count in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * Number of items received by the latest incremental refresh; showtoast reports it and then
	 * resets it to 0.
	 */
	private static int newsnum;
	
	/**
	 * Only printed for logging in ListAdapter1.getView.
	 */
	private String marker="s";
	private int mCount = 0;
	
	
	/**
	 * Reads the session values and the saved layout, then picks the title from ftype. The "ftype"
	 * extra must be present, since equals is called on it directly. The agent list always uses
	 * list mode for this screen and hides the list/grid toggle, but this choice is not written
	 * back to preferences.
	 */
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentlist);
		
		// Values written at login: the server base URL, the session token sent with every request,
		// and the user id used by full list loads.
		Shared=this.getSharedPreferences("login",MODE_PRIVATE);
		Editor=Shared.edit();			   			//获取Shread的编辑对象
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession",""); 
		Uid=Shared.getString("UID", "");
		isGridView=Shared.getBoolean("IsGridView", false);
		
		// Relative endpoint paths; each request prefixes them with OaUrl.
		weburl_todo=getString(R.string.url_document_todo);
		weburl_over=getString(R.string.url_document_over);
		weburl_agent=getString(R.string.url_document_agent);
		
		Intent myintent=this.getIntent();
		ftype=myintent.getStringExtra("ftype");
		radioGroup=(RadioGroup)this.findViewById(R.id.radioGroup2);
		titleText=(TextView) this.findViewById(R.id.titleView);
		if(ftype.equals("todo")){
			titleText.setText("待办公文");
		}
		else if(ftype.equals("over")){
			titleText.setText("已办公文");
			}
		else if(ftype.equals("agent")){
			titleText.setText("待签收公文");
			isGridView=false;
			radioGroup.setVisibility(View.GONE);
		}
		
		layout=(LinearLayout)this.findViewById(R.id.linearLayout1);
		loadinggif=(ImageView) this.findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout)this.findViewById(R.id.nodata_layout);
		moreview= this.getLayoutInflater().inflate(R.layout.morebar,null);  
		morebutton= (RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreImg=(ImageView)moreview.findViewById(R.id.img);
		moreImg2=(ImageView)moreview.findViewById(R.id.img2);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		mListView=(PullToRefreshListView)this.findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView)findViewById(R.id.myGridView);
		mTopImageView=(ImageView)this.findViewById(R.id.btn_backtotop);
		
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		
		// A tap hides the button and shows the loading row, then loads the next page 2000 ms later
		// on the UI thread; the button comes back whether or not the load throws.
		morebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				morebutton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable(){  
					public void run() {
						try {
							if(ftype.equals("todo")){
								getMore1(OaUrl+weburl_todo, ftype);
							}
							else if(ftype.equals("over")){
								getMore1(OaUrl+weburl_over, ftype);
							}
							else{
								getMore2(OaUrl+weburl_agent, ftype);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				        morebutton.setVisibility(View.VISIBLE);
				        loadingLayout.setVisibility(View.GONE);
					}  
		        }, 2000);
			}
		}); 
		
		// Replaces the empty AnimationDrawable created above with the ImageView's own background
		// animation; stop() before start() makes the animation play from its first frame.
		anim=(AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		
		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics object above is not filled; density comes from the resources instead.
		density=getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Rebuilds the visible layout on every resume, and also when gridView() or listView() call it
	 * directly. The grid's pull-to-refresh runs a full reload (Getlist), while the list's runs an
	 * incremental refresh (GetDataTask). A full reload is always started at the end.
	 */
	protected void onResume() {
		super.onResume();
		if(isGridView==true){
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioGrid);
			mGridView.setBackToTopView(mTopImageView);
			actualGridView = mGridView.getRefreshableView();
			mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				public void onRefresh() {
					new Getlist().execute();
				}
			});
			
			 // Screen size is only logged here.
			 Display display = this.getWindowManager().getDefaultDisplay();
			  int screenWidth = display.getWidth();
			  int screenHeight = display.getHeight();

			 System.out.println("当前手机的屏幕大小为；；；；"+screenWidth+"X"+screenHeight);
		}
		else{
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);
			mListView.setBackToTopView(mTopImageView);
			actualListView = mListView.getRefreshableView();
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				public void onRefresh() {
					new GetDataTask().execute();
				}
			});
		}
		
		// Multiple choice mode is turned on only for the list; the click and scroll handlers are
		// the same for both layouts.
		if(isGridView==true){
			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener (this);
		}
		else{
			actualListView.setOnItemClickListener(new ClickEvent());
			actualListView.setOnScrollListener (this);
			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		new Getlist().execute();
	}
	
    /**
     * Click handler for the grid button: it saves the choice so later launches open in grid mode,
     * then re-runs onResume to swap views and reload.
     */
    public void gridView(View v){	//设置grid状态
    	isGridView=true;
    	Editor.putBoolean("IsGridView", isGridView);
		Editor.commit();
        onResume();
	}
    
    /**
     * Click handler for the list button; it mirrors gridView with the flag cleared.
     */
    public void listView(View v){	//设置list状态
    	isGridView=false;
    	Editor.putBoolean("IsGridView", isGridView);
		Editor.commit();
    	onResume();
	}
    
    /**
     * Turns the load-more-on-scroll behaviour back on; it is used when another list has reached
     * its end and had its listener removed.
     */
    public void ListorGrid_setOnScrollListener_this(){//对GridView or ListView设置滚动监听
    	if(isGridView==true){
    		actualGridView.setOnScrollListener(this);
    	}
    	else{
    		actualListView.setOnScrollListener(this);
    	}	
    }
    /**
     * Stops scroll-triggered paging once the server reports no more data, so reaching the footer
     * no longer sends requests.
     */
    public void ListorGrid_setOnScrollListener_null(){//对GridView or ListView取消滚动监听
    	if(isGridView==true){
    		actualGridView.setOnScrollListener(null);
    	}
    	else{
    		actualListView.setOnScrollListener(null);
    	}	
    }
    public void ListorGrid_setVisibility(int state){//根据GridView or ListView  设置可见性
    	if(isGridView==true){
    		actualGridView.setVisibility(state);
    	}
    	else{
    		actualListView.setVisibility(state);
    	}	
    }
    public void ListorGrid_setAdapter(BaseAdapter adapter){//根据GridView or ListView  设置适配器
    	if(isGridView==true){
    		actualGridView.setAdapter(adapter);
    	}
    	else{
    		actualListView.setAdapter(adapter);
    	}	
    }
    
    /**
     * Only the ListView gets a footer; in grid mode ListAdapter1 supplies the "more" cell itself
     * as an extra item.
     */
    public void ListorGrid_addView(View footerView){//根据GridView or ListView  加载更多
    	if(isGridView==true){
    		;
    	}
    	else if(hadMoreview==false) {
    		//以下两个语句需要调用一次，保证moreview不晚最后一行显示时，可以显示分割线，同时设置为false防止重复调用时，多显示分割线
    		actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview=true;
    	}	
    }

	public void getMore1(String weburl, String ftype) throws Exception {
		String result = null;
		if(ftype.equals("todo")){
			result=httprequest.getDataMore(weburl, Psession, "document_todo",String.valueOf(mListItems_todo.size()));
		}
		else{
			result = httprequest.getDataMore(weburl, Psession, "document_over",String.valueOf(mListItems_over.size()));
		}
 		if(result.equals("\"NOMOREDATA\"")){
			if(ftype.equals("todo")){
	 			ListorGrid_setOnScrollListener_null();//取消滚动监听
	 			moreview.setOnClickListener(null); 
	 			moretext.setText(R.string.all_been_loaded);
				todo_nomoredata = true;
			}
			else if(ftype.equals("over")){
	 			ListorGrid_setOnScrollListener_null();//取消滚动监听
	 			moreview.setOnClickListener(null); 
	 			moretext.setText(R.string.all_been_loaded);
				over_nomoredata = true;
			}
 		}
		JSONArray jsonarray=new  JSONArray(result);
		int length = jsonarray.length();
		for(int i = 0;i < length;i++)
    	{
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			String doc_title = jsonobj.getString("doc_title");
			String type=jsonobj.getString("type");
			String detail_url=jsonobj.getString("detail_url");
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("doc_title",doc_title);
			map.put("type", type);
			map.put("detail_url", detail_url);
			// optString keeps parsing going when an item has no thumbnail, unlike the getString
			// calls above.
			map.put("thumbnailUrl", jsonobj.optString("thumbnailUrl"));
			if(ftype.equals("todo")){
				mListItems_todo.add(map);
			}
			else{
				mListItems_over.add(map);
			}
    	}
		if(ftype.equals("todo")){
			this.todo_adapter.notifyDataSetChanged();
		}
		else{
			this.over_adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Agent version of getMore1. It uses the agent list's size as the offset, parses the sender,
	 * time, read and attachment fields, and notifies agent_adapter.
	 */
	public void getMore2(String weburl,String ftype) throws Exception{
		String result = httprequest.getDataMore(weburl, Psession, "document_agent",String.valueOf(mListItems_agent.size()));
 		if(result.equals("\"NOMOREDATA\"")){
 			ListorGrid_setOnScrollListener_null();//取消滚动监听
 			moreview.setOnClickListener(null); 
 			moretext.setText(R.string.all_been_loaded);
			agent_nomoredata = true;
 		}
		JSONArray jsonarray=new  JSONArray(result);
		int length = jsonarray.length();
		for(int i = 0;i < length;i++)
    	{
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			String read_flag=jsonobj.getString("read_flag");
			String subject=jsonobj.getString("subject");
			String send_time=jsonobj.getString("send_time");
			String from_name=jsonobj.getString("from_name");
			String has_attachment=jsonobj.getString("has_attachment");
			String subject_color=jsonobj.getString("subject_color");
			String from_user_id=jsonobj.getString("from_user_id");
			String detail_url=jsonobj.getString("detail_url");
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("subject_color", subject_color);
			map.put("from_user_id", from_user_id);
			map.put("detail_url", detail_url);
		    
			// The branch on ftype decides which cache gets the items, but only agent_adapter is
			// notified afterwards.
			if(ftype.equals("todo")){
				mListItems_todo.add(map);
			}
			else if(ftype.equals("over")){
				mListItems_over.add(map);
			}
			else{
				mListItems_agent.add(map);
			}
    	}
		agent_adapter.notifyDataSetChanged();
	}
	/**
	 * Asks the server for items newer than the first entry of the active list; its q_id is sent as
	 * the latest id. The list must be non-empty, because get(0) on an empty LinkedList throws. It
	 * runs on the GetDataTask worker thread, so the result is applied through prependOnUi.
	 */
	public void getRefresh1(String weburl) throws Exception{
		String LATEST_ID=null;
		if(ftype.equals("todo")){
			LATEST_ID = (String) mListItems_todo.get(0).get("q_id");
		}
		else{
			LATEST_ID=(String) mListItems_over.get(0).get("q_id");
		}
		System.out.println("documentlist---"+"getRefresh1---"+"LATEST_ID=="+LATEST_ID);
		String result=httprequest.getDataRefresh(weburl, Psession,"document", LATEST_ID);
		JSONArray jsonarray=new  JSONArray(result);
		final LinkedList<Map<String, Object>> fresh = new LinkedList<Map<String, Object>>();
		newsnum = jsonarray.length();
		// Example: for the array [A, B, C], C is added first, then B in front of it, then A, which
		// gives [A, B, C], the server's order.
		for(int i=newsnum-1;i+1>0;i--){    //使用逆向遍历实现增加在表头的顺序与jsonarray中相同
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			String doc_title = jsonobj.getString("doc_title");
			String type=jsonobj.getString("type");
			String detail_url=jsonobj.getString("detail_url");
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("doc_title",doc_title);
			map.put("type", type);
			map.put("detail_url", detail_url);
			map.put("thumbnailUrl", jsonobj.optString("thumbnailUrl"));
			fresh.addFirst(map);
    	}
		if(ftype.equals("todo")){
			prependOnUi(mListItems_todo, fresh, todo_adapter);
		}
		else{
			prependOnUi(mListItems_over, fresh, over_adapter);
		}
	}
	/**
	 * Posts the merge to the UI thread so the list the adapter reads is only changed there. The
	 * fresh items go in front of the existing ones, and the adapter is notified in the same
	 * runnable.
	 */
	private void prependOnUi(final LinkedList<Map<String, Object>> target, final LinkedList<Map<String, Object>> fresh, final BaseAdapter adapter){
		handler.post(new Runnable(){
			public void run() {
				target.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Incremental refresh for the agent list. It uses the "email" request type, reads the same
	 * fields as getMore2 and prepends through prependOnUi; the agent list must not be empty.
	 */
	public void getRefresh2(String weburl) throws Exception {
		String LATEST_ID=(String) mListItems_agent.get(0).get("q_id");
		String result=httprequest.getDataRefresh(weburl, Psession,"email", LATEST_ID);
		final LinkedList<Map<String, Object>> fresh = new LinkedList<Map<String, Object>>();
		JSONArray jsonarray=new  JSONArray(result);
		newsnum = jsonarray.length();
		for(int i=newsnum-1;i+1>0;i--){    //使用逆向遍历实现增加在表头的顺序与jsonarray中相同
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			// The local names here differ from their contents: doc_title holds read_flag and type
			// holds subject, and they are stored under those keys below.
			String doc_title = jsonobj.getString("read_flag");
			String type=jsonobj.getString("subject");
			String send_time=jsonobj.getString("send_time");
			String from_name=jsonobj.getString("from_name");
			String has_attachment=jsonobj.getString("has_attachment");
			String subject_color=jsonobj.getString("subject_color");
			String from_user_id=jsonobj.getString("from_user_id");
			String detail_url=jsonobj.getString("detail_url");
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", doc_title);
			map.put("subject", type);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("subject_color", subject_color);
			map.put("from_user_id", from_user_id);
			map.put("detail_url", detail_url);
			fresh.addFirst(map);
    	}
		prependOnUi(mListItems_agent, fresh, agent_adapter);
  }
	/**
	 * Shows how many items the last refresh added, in a custom toast pinned to the top and offset
	 * by 50dp. For example, with density 2.0 the offset is 100 px, and newsnum 3 shows "3"
	 * followed by the item_newdocumet text. newsnum is reset so a later toast does not repeat the
	 * count.
	 */
	public void showtoast(){
		View layout = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
	    TextView toastinfo=(TextView) layout.findViewById(R.id.toastinfo);
		if(newsnum==0){
			toastinfo.setText(this.getString(R.string.no_newdocument));
		    toastinfo.setTextColor(Color.WHITE);
		    toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0,(int)(50*density));
		    toast.show();
		}
		else{
			String newdocument=this.getString(R.string.item_newdocumet);
		    toastinfo.setText(String.valueOf(newsnum) +newdocument);
		    toastinfo.setTextColor(Color.WHITE);
		    toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0,(int)(50*density));
		    toast.show();
		}
		newsnum=0;
	}
	
	/**
	 * Full reload of the active list. The fetch runs in the background and replaces the cache
	 * field. onPostExecute stops the loading animation, ends any pull-to-refresh, and chooses
	 * between the no-data view, a short list without footer, or a full list with the footer and
	 * paging setup.
	 */
	private class Getlist extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// mCount is reset here but not read anywhere else.
			mCount=0;
			if(ftype.equals("todo")){
				// The cache is set to an empty list first, so if the fetch throws, onPostExecute
				// sees size 0 and shows the no-data view.
				mListItems_todo = new LinkedList<Map<String, Object>>();//清空原有数据，准备下次从服务器更新
				try {
					mListItems_todo=getJSONArray1(OaUrl+weburl_todo, ftype);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ftype.equals("over")){
				mListItems_over = new LinkedList<Map<String, Object>>();//清空原有数据，准备下次从服务器更新
				try {
					mListItems_over=getJSONArray1(OaUrl+weburl_over, ftype);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				mListItems_agent = new LinkedList<Map<String, Object>>();//清空原有数据，准备下次从服务器更新
				try {
					mListItems_agent=getJSONArray2(OaUrl+weburl_agent, ftype);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "OK";
		}
		@Override  
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			if(isGridView==true){
				mGridView.onRefreshComplete();
			}
			else{
				mListView.onRefreshComplete();
		    }
			try {
			// Three outcomes per list: 0 items shows the no-data layout; fewer than 10 shows the
			// list without the footer and hides back-to-top; 10 or more sets up the footer and
			// paging as decided below.
			if(ftype.equals("todo")){
				if(mListItems_todo.size() == 0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}
				else if(mListItems_todo.size() < 10){
					todo_adapter = new ListAdapter1(getApplicationContext(),mListItems_todo);
					ListorGrid_setAdapter(todo_adapter);
					mTopImageView.setVisibility(View.GONE);
				}
				else{
					// If another list hit its end, the shared scroll listener was removed and the
					// footer text changed, so both are restored for this list. If both other lists
					// already hold 10 or more items, the footer was added then and is left alone;
					// otherwise it is added now.
					if(over_nomoredata==true || agent_nomoredata==true){
						ListorGrid_setOnScrollListener_this();
						moretext.setText(R.string.lookmorecontent);
					}
					else if(mListItems_over.size() >= 10 && mListItems_agent.size() >= 10){
						;
					}
					else{
						ListorGrid_addView(moreview);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
					todo_adapter = new ListAdapter1(getApplicationContext(),mListItems_todo);
					ListorGrid_setAdapter(todo_adapter);
				}
			}
			else if(ftype.equals("over")){
				if(mListItems_over.size() == 0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}
				else if(mListItems_over.size() < 10){
					over_adapter = new ListAdapter1(getApplicationContext(),mListItems_over);
					ListorGrid_setAdapter(over_adapter);
					mTopImageView.setVisibility(View.GONE);
				}
				else{
					if(todo_nomoredata==true || agent_nomoredata==true){
						ListorGrid_setOnScrollListener_this();
						moretext.setText(R.string.lookmorecontent);
					}
					else if(mListItems_todo.size() >= 10 && mListItems_agent.size() >= 10){
						;
					}
					else{
						ListorGrid_addView(moreview);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
					over_adapter = new ListAdapter1(getApplicationContext(),mListItems_over);
					ListorGrid_setAdapter(over_adapter);
				}
			}
			else{
				if(mListItems_agent.size() == 0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}
				else if(mListItems_agent.size() < 10){
					agent_adapter = new ListAdapter2(getApplicationContext(),mListItems_agent);
					ListorGrid_setAdapter(agent_adapter);
					mTopImageView.setVisibility(View.GONE);
				}
				else{
					if(over_nomoredata==true || todo_nomoredata==true){
						ListorGrid_setOnScrollListener_this();
						moretext.setText(R.string.lookmorecontent);
					}
					else if(mListItems_over.size() >= 10 && mListItems_todo.size() >= 10){
						;
					}
					else{
						ListorGrid_addView(moreview);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
					agent_adapter = new ListAdapter2(getApplicationContext(),mListItems_agent);
					ListorGrid_setAdapter(agent_adapter);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Incremental refresh triggered by pull-to-refresh in list mode. The new items are merged
	 * through prependOnUi, and the adapter is notified again here before the refresh indicator is
	 * cleared and the count toast is shown.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override  
		protected String doInBackground(Void... params) {
			if(ftype.equals("todo")){
				try {
					getRefresh1(OaUrl+weburl_todo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ftype.equals("over")){
				try {
					getRefresh1(OaUrl+weburl_over);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					getRefresh2(OaUrl+weburl_agent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "OK";
		}
	
		@Override
		protected void onPostExecute(String result) {
			if(ftype.equals("todo")){
				todo_adapter.notifyDataSetChanged();
			}
			else if(ftype.equals("over")){
				over_adapter.notifyDataSetChanged();
			}
			else{
				agent_adapter.notifyDataSetChanged();
			}
			
			if(isGridView==true){
				mGridView.onRefreshComplete();
			}
			else{
				mListView.onRefreshComplete();
		    }
			
			showtoast(); //将新增公文数量以toast提醒方式显示出来
			
			super.onPostExecute(result);
		}
	}
			
	/**
	 * Records the index of the last visible row. For example, first 12 plus 9 visible gives 20.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Starts a delayed page load when the last visible index equals the active adapter's count. In
	 * list mode with 20 items, index 20 is the footer row, so the load starts once the footer is
	 * on screen. The loading row shows for 2000 ms, then getMore runs on the UI thread and the
	 * button is restored.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			//当滚动到最后一条的时候就需要加载数据了
			if(ftype.equals("todo") &&
				lastVisibleIndex == todo_adapter.getCount())
			{
				morebutton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
						
				handler.postDelayed(new Runnable(){  
					public void run() {
						try {
							getMore1(OaUrl+weburl_todo,ftype);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}  
		        }, 2000);
				} 
			else if(ftype.equals("over") &&
					lastVisibleIndex == over_adapter.getCount())
			{
				morebutton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
						
				handler.postDelayed(new Runnable(){  
					public void run() {
						try {
							getMore1(OaUrl+weburl_over,ftype);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}  
		        }, 2000);
			}
			else if(ftype.equals("agent") &&
					lastVisibleIndex == agent_adapter.getCount())
			{
				morebutton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
						
				handler.postDelayed(new Runnable(){  
					public void run() {
						try {
							getMore2(OaUrl+weburl_agent,ftype);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}  
		        }, 2000);
			}
	}
	
	/**
	 * Opening a row relies on the hidden detail_urlText view each row layout fills in. Its
	 * relative URL is prefixed with the address that HttpRequest derives from OaUrl, and the
	 * result is passed to documentview as "detail_url".
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View ItemView, int position,
				long id) {
			TextView detail_urlText=(TextView)ItemView.findViewById(R.id.detail_urlText);
			String detail_url=(String) detail_urlText.getText();
			String address=httprequest.getDetailAddress(OaUrl);
			detail_url=address+detail_url;
			Intent intent=new Intent(documentlist_draft.this,documentview.class);//创建Intent对象
		    intent.putExtra("detail_url", detail_url);
			startActivity(intent);
		}
	}
	
	public  LinkedList<Map<String, Object>> getJSONArray1(String weburl,String ftype) throws Exception {
		System.out.println("documentlist----------getJSONArray1");
		LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
		String result=httprequest.getDataList(weburl, Psession, "document",Uid);
		
		if(result.equals("") || result.startsWith("<!DOCTYPE html") || result.startsWith("<html")){
			System.out.println("用户无网络，或已掉线。----------------请检查网络连接");
			this.stopService(new Intent(this,useronlientask.class)); 
			this.stopService(new Intent(this,PushServer.class)); 
			Intent myintent=new Intent();
			myintent.putExtra("RELOGIN","TRUE");
			myintent.setClass(this, login.class);
			this.startActivity(myintent);
			this.finish();
		}
		if(result.equals("\"NODATA\"")){
    		return mListItems;
    	}
		JSONArray jsonarray=new  JSONArray(result);
		int length = jsonarray.length();
		for(int i = 0;i < length;i++)
    	{
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			String doc_title = jsonobj.getString("doc_title");
			String type=jsonobj.getString("type");
			String detail_url=jsonobj.getString("detail_url");
			// Here thumbnailUrl is required through getString, so an item without it throws and
			// the whole load fails.
			String thumbnailUrl=jsonobj.getString("thumbnailUrl");
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("doc_title", doc_title);
			map.put("type", type);
			map.put("detail_url", detail_url);
			map.put("thumbnailUrl", thumbnailUrl);
		    
			mListItems.add(map);
			
    	}
		return mListItems;
	}
	
	/**
	 * Agent version of getJSONArray1. It sends the same "document" request type and has no session
	 * check, returns an empty list for NODATA, and builds maps with the fields that ListAdapter2
	 * reads.
	 */
	public  LinkedList<Map<String, Object>> getJSONArray2(String weburl,String ftype) throws Exception {
		LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
		String result=httprequest.getDataList(weburl, Psession, "document",Uid);
 
		if(result.equals("\"NODATA\"")){
    		return mListItems;
    	}
		JSONArray jsonarray=new  JSONArray(result);
		int length = jsonarray.length();
		for(int i = 0;i < length;i++)
    	{
			JSONObject jsonobj = jsonarray.getJSONObject(i);
			String q_id = jsonobj.getString("q_id");
			String read_flag=jsonobj.getString("read_flag");
			String subject=jsonobj.getString("subject");
			String send_time=jsonobj.getString("send_time");
			String from_name=jsonobj.getString("from_name");
			String subject_color=jsonobj.getString("subject_color");
			String has_attachment=jsonobj.getString("has_attachment");
			String from_user_id=jsonobj.getString("from_user_id");
			String detail_url=jsonobj.getString("detail_url");
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("subject_color", subject_color);
			map.put("has_attachment", has_attachment);
			map.put("from_user_id", from_user_id);
			map.put("detail_url", detail_url);
		    
			mListItems.add(map);
			
    	}
		return mListItems;
	}
	
	public class ListAdapter1 extends BaseAdapter {
		private LayoutInflater inflater; // 动态布局映射
		private LinkedList<Map<String, Object>> list;

		public ListAdapter1(Context context, LinkedList<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			System.out.println("documentlist--Adapter--getCount()"+"return=="+list.size());
			if(isGridView){
				return list.size()+1;
			}
			else{
				return list.size();
			}
			
		}
		public Object getItem(int position) {
			System.out.println("documentlist--Adapter--getItem()"+"arg0=="+position);
			return list.get(position);
		}
		public long getItemId(int position) {
			System.out.println("documentlist--Adapter--getItemId()"+"arg0=="+position);
			return position;
		}
		/**
		 * Inflates a new row on each call, without reusing convertView. In grid mode it also
		 * starts a GetThumbnailBitmap per call, so scrolling back to a cell fetches its image
		 * again.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			System.out.println("documentlist--ListAdapter1--getView()--position=="+position);
			System.out.println("documentlist---"+"s==="+marker);
			
			if (position == list.size() ) {
				System.out.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;
			} else { 
				if(isGridView==false){
					moreImg.setVisibility(View.GONE);
					moreImg2.setVisibility(View.GONE);
				}
				final View rowView;
				if(isGridView){
					rowView = inflater.inflate(R.layout.document_grid_adapter, null);
				}
				else{
					rowView = inflater.inflate(R.layout.documentitem1, null);//不同定制的Row布局界面
				}
				final TextView typeText=(TextView) rowView.findViewById(R.id.typeText);
	    		final TextView doc_titleText = (TextView) rowView.findViewById(R.id.doc_titleText);
	    	    final TextView qidText=(TextView)rowView.findViewById(R.id.q_idText);
	            final TextView detail_urlText=(TextView)rowView.findViewById(R.id.detail_urlText);
	            if(isGridView){
		         	final ImageView img=(ImageView)rowView.findViewById(R.id.img);
		            new GetThumbnailBitmap(list, position, img).execute();
	            }
			    // The values are read from the item map by key; the hidden q_id and detail_url
			    // fields are what ClickEvent reads later.
			    qidText.setText((String) list.get(position).get("q_id"));         //查询动态数组中的Map
			    doc_titleText.setText((String) list.get(position).get("doc_title"));    //查询动态数组中的Map
			    typeText.setText((String) list.get(position).get("type"));
			    detail_urlText.setText((String) list.get(position).get("detail_url"));
				return rowView;
			}
		}
	}
		
	/**
	 * Row adapter for the agent list. It has no extra "more" item, and it marks rows with
	 * read_flag "0" with the readflag background and shows the attachment icon when has_attachment
	 * is "1".
	 */
	public class ListAdapter2 extends BaseAdapter {
	 		private LayoutInflater inflater; // 动态布局映射
	 		private LinkedList<Map<String, Object>> list;
	 			

	 		public ListAdapter2(Context context, LinkedList<Map<String, Object>> list) {
	 			inflater = LayoutInflater.from(context);
	 			this.list = list;
	 		}

	 		public int getCount() {
	 			return list.size();
	 		}
	 		public Object getItem(int position) {
	 			return list.get(position);
	 		}
	 		public long getItemId(int position) {
	 			return position;
	 		}
	 		public View getView(final int position, View convertView, final ViewGroup parent) {
	 				final View rowView;
	 				if(isGridView){
						rowView = inflater.inflate(R.layout.document_grid_adapter, null);
					}
					else{
						rowView = inflater.inflate(R.layout.documentitem2, null);
					}
	 				final TextView from_nameText=(TextView) rowView.findViewById(R.id.from_nameText);
	 		    	final TextView subjectText = (TextView) rowView.findViewById(R.id.subjectText);
	 		        final TextView send_timeText=(TextView)rowView.findViewById(R.id.send_timeText);
	 		        final TextView q_idText=(TextView)rowView.findViewById(R.id.q_idText);
	 		        final TextView subject_colorText=(TextView)rowView.findViewById(R.id.subject_colorText);
	 		        final TextView from_user_idText=(TextView)rowView.findViewById(R.id.from_user_idText);
	 		        final TextView detail_urlText=(TextView)rowView.findViewById(R.id.detail_urlText);
	 		        final ImageView attachView=(ImageView)rowView.findViewById(R.id.attachView);
	 		        if(isGridView){
	 		        	final ImageView img=(ImageView)rowView.findViewById(R.id.img);
	 		            new GetThumbnailBitmap(list, position, img).execute();
	 		            
	 		        }
	 		        
					from_nameText.setText((String) list.get(position).get("from_name"));         //查询动态数组中的Map
	 		    	subjectText.setText((String) list.get(position).get("subject"));    //查询动态数组中的Map
	 		        send_timeText.setText((String) list.get(position).get("send_time"));;
	 		        q_idText.setText((String) list.get(position).get("q_id"));
	 		        from_user_idText.setText((String) list.get(position).get("from_user_id"));
	 		        detail_urlText.setText((String) list.get(position).get("detail_url"));
	 		        
	 		        String read_flag=(String) list.get(position).get("read_flag");
	 		        String has_attachment=(String) list.get(position).get("has_attachment");
	 		        subject_colorText.setText((String) list.get(position).get("subject_color"));
	 		        // Rows are inflated fresh on each call, so a row that is not unread or has no
	 		        // attachment keeps the layout's defaults.
	 		        if(read_flag.equals("0")){
	 		        	rowView.setBackgroundResource(R.drawable.readflag);
	 		        }
	 		        
	 		        if(has_attachment.equals("1")){
	 		        	attachView.setVisibility(View.VISIBLE);
	 		        }
					return rowView;
	 		}
	 	}
	
	public void todo(View v){
		ftype = "todo";
		if(mListItems_todo.size()>0 && (over_nomoredata==false || agent_nomoredata == false)){
			ListorGrid_setVisibility(View.VISIBLE);
    		nodata_layout.setVisibility(View.GONE);
    		ListorGrid_setAdapter(todo_adapter);
    	}
    	else if(todo_nomoredata==true && (over_nomoredata==false || agent_nomoredata == false)){
    		new Getlist().execute();
    	}
    	else if(todo_nomoredata==true && (over_nomoredata==true || agent_nomoredata == true)){
    		ListorGrid_setAdapter(todo_adapter);
    	}
    	else{
    		new Getlist().execute();
    	}
	}
	
	/**
	 * Tab handler for over: it reloads when nothing is cached, otherwise it shows the cached
	 * adapter.
	 */
	public void over(View v){
		ftype = "over";
		if(mListItems_over==null || mListItems_over.size()==0){
			new Getlist().execute();
    	}
    	else{
    		ListorGrid_setVisibility(View.VISIBLE);
    		nodata_layout.setVisibility(View.GONE);
    		ListorGrid_setAdapter(over_adapter);
    	} 
	}
	
	/**
	 * Tab handler for agent, with the same logic as over, applied to the agent cache and
	 * ListAdapter2.
	 */
	public void agent(View v){
		ftype = "agent";
		if(mListItems_agent==null || mListItems_agent.size()==0){
			new Getlist().execute();
    	}
    	else{
    		ListorGrid_setVisibility(View.VISIBLE);
    		nodata_layout.setVisibility(View.GONE);
    		ListorGrid_setAdapter(agent_adapter); 
    	}	
	}
	
	public void OnBackToMain(View v){ 
		this.finish();
	}
	/**
	 * Reloads the active list whenever the activity comes back from being stopped.
	 */
	protected void onRestart() {
		new Getlist().execute();
		super.onRestart();
	}
	
	/**
	 * Fetches one grid cell's thumbnail. The item's relative thumbnailUrl is joined to OaUrl and
	 * requested with the session in the background, and the bitmap is set on the cell's ImageView
	 * in onPostExecute. It holds the list and position given at creation, so it reads the item at
	 * that index when it runs.
	 */
	public class GetThumbnailBitmap  extends AsyncTask<Void, Void, String>{
		 Bitmap bitmap;
		 int position;
		 private LinkedList<Map<String, Object>> list;
		 ImageView imageView;
		 
		public GetThumbnailBitmap(LinkedList<Map<String, Object>> list1, int position, ImageView imageView){
			this.position = position;
			this.list = list1;
			this.imageView  = imageView;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = (String) list.get(position).get("thumbnailUrl");
				bitmap=httprequest.GetImageBitmap(OaUrl+url,Psession);
				return "OK";
		}
		
		@Override
		protected void onPostExecute(String result) {
			imageView.setImageBitmap(bitmap);
			super.onPostExecute(result);
		}
	}

}
