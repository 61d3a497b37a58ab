/*
 * Shows the user's to-do documents, fetched from the server page by page, either as a
 * pull-to-refresh list or as a grid, and remembers the choice in the "login" preferences. onCreate
 * reads the session values, wires the active view through ListorGrid_Creat and starts Getlist,
 * which loads the first page in the background and installs a fresh ListAdapter1 over mListItems.
 * Pulling the list runs GetDataTask to put newer rows on top, while pulling the grid reloads the
 * first page. Reaching the end or tapping the footer runs MoreTask to append the next page through
 * toJson. mListItems is the state the adapter reads, and Getlist, GetDataTask and MoreTask all
 * change it on the UI thread before the views redraw.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.ebensz.utils.latest.Log;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.view.documentview2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the scroll listener of whichever of the two views is active, and uses it to
 * detect the end of the rows.
 */
public class documentlist_todo extends BaseActivity implements AbsListView.OnScrollListener{
	/**
	 * Built in onCreate on the UI thread, so runnables posted to it from getRefresh1 on a
	 * background thread run on the UI thread.
	 */
	private Handler handler;// 延迟执行加载更多
	private RelativeLayout morebutton,loadingLayout;
	private ListAdapter1 adapter;
	private AnimationDrawable anim;
	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	private ImageView loadinggif,moreImg,moreImg2;
	private ListView actualListView;
	private GridView actualGridView;
	private LinearLayout layout,nodata_layout;
	/**
	 * Rows shown by the adapter, each a map with q_id, doc_title, type, detail_url and
	 * thumbnailUrl; rows added by getJSONArray1, toJson and getRefresh1 also carry tabconfig,
	 * urgent_level and urgent_level_color. Getlist replaces the whole object rather than filling
	 * it.
	 */
	private LinkedList<Map<String, Object>> mListItems=new LinkedList<Map<String,Object>>();
	/**
	 * Set once the footer is added to the list view, so later list fills do not add it a second
	 * time; grid mode never sets it.
	 */
	private boolean hadMoreview = false;//moreview已经添加
	private SharedPreferences Shared;
	private HttpRequest httprequest;
	private  String Uid;
	private String weburl,Psession;
	private View moreview;
	private TextView titleText,moretext;
	private ImageView mTopImageView;
	/**
	 * Static, so it is shared by every instance; getRefresh1 sets it to the number of new rows and
	 * showtoast reads it and resets it to 0.
	 */
	private static int newsnum=0;
	private RadioGroup radioGroup;
	/**
	 * Mirrors the "IsGridView" preference and decides which view every ListorGrid_ helper and the
	 * adapter act on.
	 */
	private boolean isGridView;
	/**
	 * When true, each row must contain a "tabconfig" array; getJSONArray throws JSONException if
	 * it is missing, and parsing stops there.
	 */
	private boolean isMoreThan1102;
	private SharedPreferences.Editor Editor;
	private MySDcardFile mySDcardFile;
	private String OaUrl;
	private float density;//密度
	private  String webVersion;//web版本号
	private String tag=getClass().getSimpleName();//打印log用的类名 
	/**
	 * Position of the last visible item as reported by onScroll; onScrollStateChanged compares it
	 * with the adapter's count to detect the end.
	 */
	private int lastVisibleIndex;
	/**
	 * Keeps a second MoreTask from being scheduled while one is pending; set when one is scheduled
	 * and cleared in MoreTask.onPostExecute.
	 */
	private boolean isLoadingMore=false;
	/**
	 * Values saved at login are read first, with empty strings when absent. Every view must be
	 * found before ListorGrid_Creat, which uses radioGroup, both pull views and mTopImageView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentlist);
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		Editor= Shared.edit();
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		webVersion=Shared.getString("Web_version", "");
		isGridView=Shared.getBoolean("IsGridView", false);
		isMoreThan1102=Shared.getBoolean("isMoreThan1102", false);
		// Logs only whether a session value is present, not the value itself.
		Log.i("-----------"+tag+"-----Psession:------", TextUtils.isEmpty(Psession) ? "empty" : "set");
		weburl=getString(R.string.url_document_todo);
		mySDcardFile = new MySDcardFile();
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup2);
		titleText=(TextView)findViewById(R.id.titleView);
		titleText.setText("待办");
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout =(LinearLayout)findViewById(R.id.nodata_layout);
		// Inflated once and reused: it is the list footer in list mode and the extra last cell the
		// adapter returns in grid mode.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreImg=(ImageView)moreview.findViewById(R.id.img);
		moreImg2=(ImageView)moreview.findViewById(R.id.img2);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		mListView=(PullToRefreshListView)findViewById(R.id.documentlist);
		mGridView=(PullToRefreshGridView)findViewById(R.id.myGridView);
		mTopImageView=(ImageView)findViewById(R.id.btn_backtotop);
		httprequest=new HttpRequest();
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		// Must run before Getlist, because Getlist's onPostExecute uses actualListView or
		// actualGridView, which are set here.
		ListorGrid_Creat();
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore=true;
				new MoreTask().execute();
			}
		});
		// Replaces the empty drawable made above with the gif's background, which must be an
		// AnimationDrawable; stop then start restarts it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// Getlist stops this animation and hides the loading layout when the first page arrives.
		new Getlist().execute();//执行获取数据的异步任务
		DisplayMetrics dm = new DisplayMetrics();  
		// Used to turn 50 dp into pixels for the toast offset, e.g. density 2.0 gives 100 px.
		density = getResources().getDisplayMetrics().density; 
	}
	/**
	 * 解析获取下一页的返回json
	 * @param result
	 * @throws JSONException
	 */
	private void toJson(String result) throws JSONException{
		// The end of the data arrives as a quoted JSON string, not an array; detaching the scroll
		// listener stops the end-of-list check from scheduling further MoreTasks.
		if (result.equals("\"NOMOREDATA\"")) {
			ListorGrid_setOnScrollListener_null();
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
		}else {
			// Otherwise the text must be a JSON array of rows; a missing required field throws
			// JSONException, and the rows parsed before it stay in mListItems.
			JSONArray jsonArray = new JSONArray(result);
			int length=jsonArray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String q_id = jsonObj.getString("q_id");
				String doc_title = jsonObj.getString("doc_title");
				String type = jsonObj.getString("type");
				String detail_url = jsonObj.getString("detail_url");
				String thumbnailUrl = jsonObj.getString("thumbnailUrl");
				List<DocTabConfigInfo> tabconfigList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					JSONArray tabconfigArray = jsonObj.getJSONArray("tabconfig");
					for (int j = 0; j < tabconfigArray.length(); j++) {
						DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
						JSONObject obj = tabconfigArray.getJSONObject(j);
						String key = obj.getString("key");
						String value = obj.getString("value");
						docTabConfigInfo.setKey(key);
						docTabConfigInfo.setValue(value);
						tabconfigList.add(docTabConfigInfo);
					}
				}
				// optString yields an empty string when the key is absent, which getView treats as
				// no urgency.
				String urgent_level = jsonObj.optString("urgent_level");
				String urgent_level_color = jsonObj.optString("urgent_level_color");
				Map<String, Object> map=new HashMap<String,Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				map.put("tabconfig", tabconfigList);
				map.put("urgent_level", urgent_level);
				map.put("urgent_level_color", urgent_level_color);
				mListItems.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Has the View-parameter signature used by layout onClick handlers; it stores the grid choice,
	 * resets the footer text that toJson may have changed, rewires the views and reloads the first
	 * page.
	 */
	public void gridView(View v){
		isGridView=true;
		Editor.putBoolean("IsGridView", true);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		// Must run before Getlist so the helpers and the new adapter target the grid that is now
		// visible.
		ListorGrid_Creat();
		new Getlist().execute();//执行获取数据的异步任务
	}
	/**
	 * Same steps as gridView, with the list chosen instead.
	 */
	public void listView(View v){
		isGridView=false;
		Editor.putBoolean("IsGridView", false);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();//执行获取数据的异步任务
	}

	/**
	 * Shows one of the two pull views, checks the matching radio button and attaches refresh,
	 * click and scroll listeners. Reattaching the scroll listener undoes an earlier end-of-data
	 * detach.
	 */
	private void ListorGrid_Creat(){
		if(isGridView){
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioGrid);
			mGridView.setBackToTopView(mTopImageView);
			actualGridView=mGridView.getRefreshableView();
			// In grid mode a pull reloads the whole first page instead of fetching only newer
			// rows.
			mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new Getlist().execute();//执行获取数据的异步任务
				}
			});
			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener(this);
		}else{
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);
			mListView.setBackToTopView(mTopImageView);
			actualListView=mListView.getRefreshableView();
			// In list mode a pull asks only for rows newer than the top one and puts them above
			// the current rows.
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTask().execute();//执行刷新的异步任务
				}
			});
			actualListView.setOnItemClickListener(new ClickEvent());
			actualListView.setOnScrollListener(this);
			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选模式
		}
	}
	
	/**
	 * Reattaches this activity as scroll listener on the view chosen by isGridView.
	 */
	private void ListorGrid_setOnScrollListener_this(){
		if(isGridView){
			actualGridView.setOnScrollListener(this);
		}else{
			actualListView.setOnScrollListener(this);
		}
	}
	
	/**
	 * Detaches the scroll listener so reaching the end no longer schedules MoreTask.
	 */
	private void ListorGrid_setOnScrollListener_null(){
		if(isGridView){
			actualGridView.setOnScrollListener(null);
		}else{
			actualListView.setOnScrollListener(null);
		}
	}

	private void ListorGrid_setVisibility(int visibility){
		if(isGridView){
			actualGridView.setVisibility(visibility);
		}else{
			actualListView.setVisibility(visibility);
		}
	}
	private void ListorGrid_setAdapter(BaseAdapter adapter){
		if(isGridView){
			actualGridView.setAdapter(adapter);
		}else{
			actualListView.setAdapter(adapter);
		}
	}
	/**
	 * The footer is added only in list mode and only once; in grid mode moreview appears as the
	 * adapter's extra cell instead.
	 */
	private void ListorGrid_addMoreView(){
		if (isGridView||hadMoreview) {
			
		}else{
			actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview=true;
		}
	}
	/**
	 * 获取下一页的数据
	 * @param weburl
	 * @throws Exception
	 */
	public void getMore1(String weburl) throws Exception{
		String result=httprequest.getDataMore(weburl,Psession , "document_todo", String.valueOf(mListItems.size()));
		System.out.println("getMore1-----------result==="+result);
		if(result.equals("\"NOMOREDATA\"")){
			ListorGrid_setOnScrollListener_null();
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
		}else {
			JSONArray jsonArray = new JSONArray(result);
			int length=jsonArray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String q_id = jsonObj.getString("q_id");
				String doc_title = jsonObj.getString("doc_title");
				String type = jsonObj.getString("type");
				String detail_url = jsonObj.getString("detail_url");
				String thumbnailUrl = jsonObj.getString("thumbnailUrl");
				Map<String, Object> map=new HashMap<String,Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				mListItems.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Key whose value in the top row marks where the server should start returning newer rows.
	 */
	private static final String LATEST_ID="q_id";
	/**
	 * Requires at least one row: get(0) throws on an empty list, and GetDataTask catches that,
	 * leaving newsnum unchanged. The top row's q_id is sent so the response holds only newer rows.
	 */
	public void getRefresh1(String weburl) throws Exception{
		String LATEST_ID_value=(String) mListItems.get(0).get(LATEST_ID);//取第一行的q_id值
		System.out.println("documentlist---getRefresh1---LATEST_ID=="+LATEST_ID_value);
		String result=httprequest.getDataRefresh(weburl,Psession , "document", LATEST_ID_value);
		JSONArray jsonArray = new JSONArray(result);
		// Stored before the rows are parsed, so showtoast reports the array length even if a later
		// row fails to parse.
		newsnum=jsonArray.length();
		final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
		for(int i=0;i<newsnum;i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			String q_id = jsonObj.getString("q_id");
			String doc_title = jsonObj.getString("doc_title");
			String type = jsonObj.getString("type");
			String detail_url = jsonObj.getString("detail_url");
			String thumbnailUrl = jsonObj.getString("thumbnailUrl");
			List<DocTabConfigInfo> tabconfigList = new ArrayList<DocTabConfigInfo>();
			if (isMoreThan1102) {
				JSONArray tabconfigArray = jsonObj.getJSONArray("tabconfig");
				for (int j = 0; j < tabconfigArray.length(); j++) {
					DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
					JSONObject obj = tabconfigArray.getJSONObject(j);
					String key = obj.getString("key");
					String value = obj.getString("value");
					docTabConfigInfo.setKey(key);
					docTabConfigInfo.setValue(value);
					tabconfigList.add(docTabConfigInfo);
				}
			}
			String urgent_level = jsonObj.optString("urgent_level");
			String urgent_level_color = jsonObj.optString("urgent_level_color");
			Map<String, Object> map=new HashMap<String,Object>();
			map.put("q_id", q_id);
			map.put("doc_title", doc_title);
			map.put("type", type);
			map.put("detail_url", detail_url);
			map.put("thumbnailUrl", thumbnailUrl);
			map.put("tabconfig", tabconfigList);
			map.put("urgent_level", urgent_level);
			map.put("urgent_level_color", urgent_level_color);
			// addFirst reverses the order, e.g. server rows A, B, C become C, B, A in newItems.
			newItems.addFirst(map);// 将刷新出来的内容添加至列表的顶部
		}
		// The shown list changes on the UI thread, before GetDataTask notifies the adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Inserting at index 0 keeps the block's order, so C, B, A sit above the rows
				// already shown.
				mListItems.addAll(0, newItems);
			}
		});
	}
	//显示toast new infomation
	public void showtoast(){
		LayoutInflater inflater=getLayoutInflater();
		View view=inflater.inflate(R.layout.toast, null);
		Toast toast=new Toast(getApplicationContext());
		toast.setView(view);
		TextView textview=(TextView)view.findViewById(R.id.toastinfo);
		if (newsnum==0) {
			String no_new=getString(R.string.no_newdocument);
			textview.setText(no_new);
			textview.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
			toast.show();
		}else{
			String item_news=getString(R.string.item_newdocumet);
			String news=String.valueOf(newsnum)+item_news;
			textview.setText(news);
			textview.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
			toast.show();
		}
		// Reset so the next refresh starts counting from zero.
		newsnum=0;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// E.g. first visible 5 with 6 visible items gives index 10.
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops and an item one past the adapter's last row is
				// visible, such as the footer; e.g. with 20 rows lastVisibleIndex must be 20.
				// Setting isLoadingMore first keeps repeated idle events from scheduling another
				// MoreTask.
				if (lastVisibleIndex==adapter.getCount()&&!isLoadingMore&&scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isLoadingMore=true;
					// MoreTask starts 500 ms later, on the UI thread, as AsyncTask.execute
					// requires.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								new MoreTask().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
	}

	/**
	 * Fetches and parses the first page synchronously into a new list, leaving mListItems
	 * untouched; "NODATA" gives an empty list.
	 */
	public LinkedList<Map<String,Object>> getJSONArray1(String weburl)throws Exception{
		LinkedList<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
		
		String result=httprequest.getDataList(weburl, Psession, "document",Uid);
		Log.i("-----------"+tag+"-----result:------", result);
		
		if (result.equals("\"NODATA\"")) {
			
		}else {
			// On "IsLost" the login screen is started and this activity finishes; parsing then
			// continues, and the JSONArray constructor throws on that text, so the caller's catch
			// path runs.
			if(result.equals("IsLost")){
				Intent intent=new Intent();
				intent.putExtra("RELOGIN", "isLost");//用这个Intent来记录数据
				intent.setClass(documentlist_todo.this,login.class); //putExtra这个方法用一个String的key来确定一组数据，第二个参数为data
				startActivity(intent);
				finish();
			}
			JSONArray jsonArray = new JSONArray(result);
			int length=jsonArray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String q_id = jsonObj.getString("q_id");
				String doc_title = jsonObj.getString("doc_title");
				String type = jsonObj.getString("type");
				String detail_url = jsonObj.getString("detail_url");
				String thumbnailUrl = jsonObj.getString("thumbnailUrl");
				List<DocTabConfigInfo> tabconfigList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					JSONArray tabconfigArray = jsonObj.getJSONArray("tabconfig");
					for (int j = 0; j < tabconfigArray.length(); j++) {
						DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
						JSONObject obj = tabconfigArray.getJSONObject(j);
						String key = obj.getString("key");
						String value = obj.getString("value");
						docTabConfigInfo.setKey(key);
						docTabConfigInfo.setValue(value);
						tabconfigList.add(docTabConfigInfo);
					}
				}
				String urgent_level = jsonObj.optString("urgent_level");
				String urgent_level_color = jsonObj.optString("urgent_level_color");
				Map<String, Object> map=new HashMap<String,Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				map.put("tabconfig", tabconfigList);
				map.put("urgent_level", urgent_level);
				map.put("urgent_level_color", urgent_level_color);
				list.add(map);
			}
		}
		return list;
	}
	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * Fetches the first page again each time the activity returns to the foreground, e.g. after
	 * documentview2 closes.
	 */
	@Override
	protected void onRestart() {
		new Getlist().execute();//执行获取数据的异步任务
		super.onRestart();
	}
	/**
	 * Builds the first page off the UI thread and swaps it in on the UI thread; a failure leaves
	 * items empty and shows the no-data view.
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		private LinkedList<Map<String, Object>> items=new LinkedList<Map<String,Object>>();

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The new list replaces the shown one in onPostExecute, on the UI thread, where
				// the adapter is set. On any failure it is empty, so the no-data view is shown
				// instead of stale rows.
				items=getJSONArray1(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
				items.clear();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// Replacing the reference drops rows added by MoreTask or refresh, so the list starts
			// again from the first page.
			mListItems=items;
			anim.stop();
			layout.setVisibility(View.GONE);
			if(isGridView){
				mGridView.onRefreshComplete();
			}else{
				mListView.onRefreshComplete();
			}
			try {
				if(mListItems.size()==0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else{
					// Fewer than 10 rows gets no footer and no back-to-top button, e.g. 7 rows; 10
					// or more adds the list footer, which then stays for later fills. A new
					// adapter is built either way so the view rebinds to the new list.
					if (mListItems.size() < 10) {
						mTopImageView.setVisibility(View.GONE);
						adapter=new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					} else {
						ListorGrid_addMoreView();
						adapter=new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads mListItems directly. In grid mode getCount is one more than the rows so the last cell
	 * is moreview; in list mode the footer is a ListView footer instead.
	 */
	public class ListAdapter1 extends BaseAdapter {
	   private LayoutInflater inflater;
	   public ListAdapter1(Context context) {
	        inflater = LayoutInflater.from(context);
	    }
		@Override
		public int getCount() {
			if(isGridView){
				return mListItems.size()+1;
			}else {
				return mListItems.size();
			}
		}
		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reached only in grid mode, since only there does getCount exceed the rows; the same
			// moreview instance is returned with both arrow images shown.
			if(position==mListItems.size()){
				System.out.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;
			}else{
				// In list mode the footer's arrow images stay hidden.
				if(!isGridView){
					moreImg.setVisibility(View.GONE);
					moreImg2.setVisibility(View.GONE);
				}
				if (convertView == null) {
					if(isGridView){
						convertView = inflater.inflate(R.layout.document_grid_adapter, null);
					}else {
						convertView = inflater.inflate(R.layout.documentitem1, null);
					}
				}else {
					// A recycled view without doc_titleText is moreview, so a fresh row is
					// inflated rather than reusing it.
					if (convertView.findViewById(R.id.doc_titleText)==null) {
						if(isGridView){
							convertView = inflater.inflate(R.layout.document_grid_adapter, null);
						}else {
							convertView = inflater.inflate(R.layout.documentitem1, null);
						}
					}
				}
				TextView typeText=(TextView) convertView.findViewById(R.id.typeText);
				TextView titleText=(TextView) convertView.findViewById(R.id.doc_titleText);
				TextView urgent_tv=(TextView) convertView.findViewById(R.id.urgent_tv);
				TextView qidtext=(TextView)convertView.findViewById(R.id.q_idText);
				TextView detailurltext=(TextView)convertView.findViewById(R.id.detail_urlText);
				//gridview添加图片
				if(isGridView){
					// Each bind shows a loading animation and starts a new DownloadBitmapTask for
					// the thumbnail; it also reassigns the anim field that onCreate used for the
					// page's loading gif.
					ImageView img=(ImageView)convertView.findViewById(R.id.img);
					String thumbnailUrl=(String) mListItems.get(position).get("thumbnailUrl");
					img.setImageResource(R.drawable.loading);
					anim = (AnimationDrawable) img.getDrawable();
					anim.stop();
					anim.start();
					DownloadBitmapTask downloadBitmapTask=new DownloadBitmapTask(OaUrl+thumbnailUrl, Psession, img, true, mySDcardFile);
					downloadBitmapTask.execute();
				}
				// q_id and detail_url are stored in the row's own text views, from which
				// ClickEvent reads them back on a tap.
				qidtext.setText((String) mListItems.get(position).get("q_id"));
				titleText.setText((String) mListItems.get(position).get("doc_title"));
				typeText.setText((String) mListItems.get(position).get("type"));
				detailurltext.setText((String) mListItems.get(position).get("detail_url"));
				
				String urgent_level = (String) mListItems.get(position).get("urgent_level");
				String urgent_level_color = (String) mListItems.get(position).get("urgent_level_color");
				// Skips empty, absent and the literal "null" text, which optString gives for a
				// JSON null; rows from getMore1 have no key, so get returns null and they are
				// skipped.
				if (!TextUtils.isEmpty(urgent_level)&&!"null".equals(urgent_level)) {
					urgent_tv.setText("【"+(String) mListItems.get(position).get("urgent_level")+"】");
				}
				// Color.parseColor accepts forms such as "#FF0000" and throws
				// IllegalArgumentException on text it cannot read.
				if (!TextUtils.isEmpty(urgent_level_color)&&!"null".equals(urgent_level_color)) {
					urgent_tv.setTextColor(Color.parseColor(urgent_level_color));
				}
				return convertView;
			}
		}
	}
	private class ClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView detail_url=(TextView) view.findViewById(R.id.detail_urlText);
			TextView qid=(TextView)view.findViewById(R.id.q_idText);
			String Q_ID=(String) qid.getText();
			TextView doc_title=(TextView) view.findViewById(R.id.doc_titleText);
			String title=doc_title.getText().toString();
			String detailurl=(String) detail_url.getText();
			String detailAddress=httprequest.getDetailAddress(OaUrl);
			String detailUrl=detailAddress+detailurl;
			Intent it=new Intent(documentlist_todo.this,documentview2.class);
			it.putExtra("detail_url", detailUrl);
			it.putExtra("q_id", Q_ID);
			it.putExtra("ftype", "todo");
			it.putExtra("title", title);//把标题传到documentview2
			// Taken from mListItems by position; rows without a tabconfig entry pass null.
			it.putExtra("tabconfig", (Serializable)mListItems.get(position).get("tabconfig"));
			startActivity(it);
		}
	}
	/**
	 * Runs getRefresh1 in the background; any exception is printed and ignored, so the toast and
	 * refresh-complete steps still run.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				getRefresh1(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			// The rows posted by getRefresh1 are queued on the UI thread ahead of this callback,
			// so they are in mListItems when the adapter is notified.
			adapter.notifyDataSetChanged();
			if(isGridView){
				mGridView.onRefreshComplete();
			}else{
				mListView.onRefreshComplete();
			}
			showtoast();
			super.onPostExecute(result);
		}
	}
 	/**
 	 * Loads the next page, offset by the current row count, and appends it through toJson on the
 	 * UI thread.
 	 */
 	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				// The footer shows its loading row in place of the button while the request runs.
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			return httprequest.getDataMore(OaUrl+weburl,Psession , "document_todo",String.valueOf(mListItems.size()));
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a JSONException does not stop later end-of-list checks
			// from loading again.
			isLoadingMore=false;
			try {
				toJson(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Restores the footer button whether parsing succeeded or not.
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}


}
