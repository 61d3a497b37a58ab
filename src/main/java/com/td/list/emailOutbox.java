/*
 * Shows the user's sent mail from the OA server in a pull-to-refresh list. Getlist loads the first
 * page into the static mListItems and creates the adapter. A pull-down (GetDataTask and
 * getRefresh) puts newer mail at the front. The footer button or an idle scroll at the bottom
 * (MoreTask and toJson) adds older mail at the end. Long press, the row delete button and the
 * detail screen's result can delete an item or mark it read, both through PUT requests under
 * OaUrl, and then patch the same list. Every adapter notification assumes Getlist has already
 * finished, because that is where the adapter is created.
 */
package com.td.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.newemail;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.emailOutboxview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外网_发件箱
 * 界面：emailoutbox.xml  
 * ListView：emaillist 
 * ListItem：emailitem.xml
 */
public class emailOutbox extends BaseActivity implements AbsListView.OnScrollListener{
	
	/**
	 * Number of items the last pull-down returned. getRefresh sets it on the worker thread, and
	 * showtoast reads it and resets it to 0.
	 */
	private static int newsnum;
	/**
	 * Backing list shared by the adapter, every task and every handler, newest mail first, so an
	 * index here is a row position. Each map holds the same eleven string keys taken from the
	 * server JSON. Being static, it outlives one activity instance.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private Handler handler;
	/**
	 * OaUrl is the server base that every request path is appended to, and Psession is sent with
	 * every request. Both come from the "login" preferences.
	 */
	private String OaUrl;
	private String Psession;
	private String Uid;
	private SharedPreferences Shared;
	private HttpRequest httprequest;
	private MyListAdapter adapter;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private ImageView loadinggif,mTopImageView;
	private AnimationDrawable anim;
	private LinearLayout layout,nodata_layout;
	private RelativeLayout morebutton,loadingLayout;
	private View moreview;	
	/**
	 * Relative list endpoint from a string resource. OaUrl + weburl is used for the first load,
	 * the refresh and load-more.
	 */
	private String weburl;
	private TextView moretext;
	private Button btnDel;
	/**
	 * Screen density used to turn the toast's 50 dp top offset into pixels.
	 */
	private float density;
	private boolean isClick = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailoutbox);
		// Missing preference keys fall back to empty strings rather than null.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		weburl =getString(R.string.url_email_outbox);
	    layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// Footer row inflated once here; Getlist attaches it only when the first page has 7 or
		// more items.
		moreview = this.getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);				
		loadingLayout = (RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop); // 返回顶部
		
		//实例化一个HttpRequest对象
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler =new Handler();
		
		//加载返回顶部的图片
		mlistview.setBackToTopView(mTopImageView);
		// 获取实际的ListView
		actualListView = mlistview.getRefreshableView();
		//下拉刷新
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// showtoast runs once the task has finished and reads the newsnum it set.
				new GetDataTask() {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						showtoast();
					}
				}.execute();
			}
		});
		
		//点击更多事件 
		morebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the flag first stops an idle scroll at the bottom from starting a second
				// MoreTask while this one runs; MoreTask.onPostExecute clears it.
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
		
	    // Uses the ImageView's own background animation instead of the empty one created above;
	    // stop() before start() makes it restart from the first frame, since start() does nothing
	    // while already running.
	    anim = (AnimationDrawable)loadinggif.getBackground();
	    anim.stop();
		anim.start();
		
		// First page load. The adapter only exists after this task's onPostExecute, so refresh and
		// load-more depend on it having finished.
		Getlist getlist = new Getlist();
		getlist.execute();
		

		new DisplayMetrics();
		// For example, a density of 2.0 puts the toast 100 px below the top.
		density = getResources().getDisplayMetrics().density;
		
		//actualListView单击、长按及滚动事件
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnItemLongClickListener(listViewLongClickListener);
		actualListView.setOnScrollListener(this);
		// Lets the list hold several checked rows at once.
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}
	
	/** 解析后续邮件数据并追加到列表 */
	private void toJson(String dataMore) throws JSONException {
		  // The back-to-top button appears once more than 14 items were held before this page is
		  // added, e.g. 15 items → visible.
		  if(mListItems.size()>14){
			  mTopImageView.setVisibility(View.VISIBLE);
		  }
		  // The server marks the end with the quoted JSON string "NOMOREDATA". Removing the scroll
		  // listener stops bottom scrolls from loading again, and the footer text changes. Parsing
		  // that string as an array then throws JSONException, which MoreTask catches, so nothing
		  // is added.
		  if(dataMore.equals("\"NOMOREDATA\"")){
			  actualListView.setOnScrollListener(null);				
			  moreview.setOnClickListener(null);
			  moretext.setText(R.string.all_been_loaded);	
			  moreview.setFadingEdgeLength(0);
		  }
		  // Each element needs all ten keys read with getString, or a JSONException stops the loop
		  // with earlier elements already added. attachment_id is optional and becomes an empty
		  // string when absent.
		  JSONArray jsonArray = new JSONArray(dataMore);// 解析jsonArray
	      int n = jsonArray.length();
	      System.out.println("\u83b7\u53d6\u66f4\u591a\u90ae\u4ef6\u7684\u6570\u91cf\u4e3a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+n);
	      String q_id="";
	      String read_flag="";
	      String subject="";
	      String send_time="";
	      String to_name="";
	      String has_attachment="";	      
	      String important_desc="";
	      String to_user_id="";
	      String detail_url="";
	      String content="";
	      String attachment_id = "";
		for (int i=0; i<n; i++) {
	    	JSONObject jsonObject = jsonArray.getJSONObject(i); 
	    	q_id=jsonObject.getString("q_id");
	    	read_flag=jsonObject.getString("read_flag");
	        subject=jsonObject.getString("subject");
	        send_time=jsonObject.getString("send_time");	 
	        to_name=jsonObject.getString("to_name");
	        has_attachment=jsonObject.getString("has_attachment");
	        important_desc=jsonObject.getString("important_desc");
	        to_user_id = jsonObject.getString("to_user_id");
	        detail_url = jsonObject.getString("detail_url");
	        content=jsonObject.getString("content");
	        attachment_id=jsonObject.optString("attachment_id");
		  	Map<String, Object> map =new HashMap<String, Object>();
	    	map.put("q_id",q_id);			
	    	map.put("read_flag",read_flag);
	    	map.put("subject",subject);
	    	map.put("send_time",send_time);
	    	map.put("to_name",to_name);
	    	map.put("has_attachment",has_attachment); 
	    	map.put("important_desc",important_desc);
	    	map.put("to_user_id",to_user_id);
	    	map.put("detail_url",detail_url); 
	    	map.put("content",content); 
	    	map.put("attachment_id",attachment_id);
	    	// Added at the end because load-more returns mail older than anything already listed.
	    	mListItems.add(map);
	      }
		  adapter.notifyDataSetChanged();
		  
    }
	
	
	/**
	 * Returns false, so touches are never consumed and the view's normal handling continues.
	 */
	private View.OnTouchListener listViewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			
			
			return result;
		}
	};
	
	
	/**
	 * 长按 添加长按事件
	 */
	private AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			System.out.println("\u90ae\u4ef6\u88ab\u957f\u6309\uff0c\u5e94\u5f39\u51fa\u64cd\u4f5c\u83dc\u5355\u3002----");
			
			// The menu dialog gets the item's map. Once it closes, its isDelete and isRead flags
			// decide what happens, and both actions can run for the same dismissal.
			final emailItemMenuDialog dialog = new emailItemMenuDialog(emailOutbox.this,mListItems.get(position));
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog1) {
					if(dialog.isDelete()){
						deleteEmailDialog(position);//删除邮件
					}
					if(dialog.isRead()){
						new ChangeReadStatesTask(position).execute();
					}
					
				}
			});
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	/** 下拉刷新 */
	public void listViewRefresh() {
		// Same refresh as the pull-down listener but without the toast.
		new GetDataTask().execute();
	}
	
	public void deleteEmailDialog(final int position){
		// Asks for confirmation before DeleteEmailTask runs; the negative button only closes the
		// dialog.
		AlertDialog mDialog= new AlertDialog.Builder(emailOutbox.this)
		.setTitle("\u5220\u9664\u63d0\u793a!")
		.setIcon(android.R.drawable.ic_menu_delete)
		.setMessage("\u786e\u8ba4\u5220\u9664\u6b64\u90ae\u4ef6\u5417\uff1f")
		.setPositiveButton("\u786e\u8ba4",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DeleteEmailTask(position).execute();
			}
		})
		.setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		mDialog.show();
	}
	
	/** 删除邮件 */
	public void deleteEmail(int i){
		System.out.println("------------\u6b63\u5728\u6267\u884c\u6807\u8bb0\u5df2\u8bfb\u90ae\u4ef6   isRead() ------------");
    	// Runs the network call on the calling thread and only logs the reply; the list is not
    	// changed here, unlike DeleteEmailTask.
    	String q_id=(String) mListItems.get(i).get("q_id");
    	String s = httprequest.putRequest(OaUrl+"/mobile/email/deleteoutbox/id/"+q_id, Psession);
    	if(s.equals("OK")){/*删除成功返回OK*/
    		System.out.println("\u5220\u9664\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");		
		}
	}
	
	/** 标记已读邮件 */
	public void isRead(int i) {
		/***将已读邮件的q_id传到服务端中***/
		System.out.println("------------\u6b63\u5728\u6267\u884c\u6807\u8bb0\u5df2\u8bfb\u90ae\u4ef6   isRead() ------------");
    	// Synchronous like deleteEmail: the reply is only logged and read_flag in the list stays
    	// as it was.
    	String q_id=(String) mListItems.get(i).get("q_id");
    	String s = httprequest.putRequest(OaUrl+"/mobile/email/changeflag/id/"+q_id, Psession);
    	if(s.equals("OK")){/*标记已读返回OK*/
    		System.out.println("\u6807\u8bb0\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
		}
	}
	
	/** actualListView 的单击事件 */
	public void itemClickEvent(View v,int arg2){
		// Most values are read back from the row's hidden TextViews, which getView filled from the
		// list. Only attachment_id comes straight from mListItems by arg2.
		TextView qIdText = (TextView) v.findViewById(R.id.q_idText);
		TextView fromNameText = (TextView) v.findViewById(R.id.from_nameText);
		TextView sendTimeText = (TextView) v.findViewById(R.id.send_timeText);
		TextView subjectText = (TextView) v.findViewById(R.id.subjectText);
		TextView importantText = (TextView) v.findViewById(R.id.importantText);
		TextView fromUserIdText = (TextView) v.findViewById(R.id.from_user_idText);
		TextView detailUrlText = (TextView) v.findViewById(R.id.detail_urlText);
		
		
		String q_id = (String)qIdText.getText();
		String fromName = (String)fromNameText.getText();
		String sendTime = (String)sendTimeText.getText();
		String subject = (String)subjectText.getText();
		String important = (String)importantText.getText();
		String fromUserId = (String)fromUserIdText.getText();
		String detailUrl = (String)detailUrlText.getText();
		// The stored detail_url is relative; getDetailAddress(OaUrl) supplies the prefix.
		detailUrl = httprequest.getDetailAddress(OaUrl)+detailUrl;
		
		 Intent intent=new Intent(this,
		 emailOutboxview.class);
		 intent.putExtra("q_id", q_id);
		 intent.putExtra("position", arg2);
		 intent.putExtra("to_name", fromName);
		 intent.putExtra("send_time", sendTime);
		 intent.putExtra("subject", subject);
		 intent.putExtra("important_desc", important);
		 intent.putExtra("to_user_id", fromUserId);
		 intent.putExtra("detail_url", detailUrl);
		 intent.putExtra("attachment_id", (String)mListItems.get(arg2).get("attachment_id"));
		 // Request code 10 is the one onActivityResult checks.
		 startActivityForResult(intent,10);
	}
	
	/** 标记已读邮件 */
	private void markRead(int i) {
		// Clamps an out-of-range index to the last item, e.g. size 5 and i = 7 → 4. An empty list
		// would still fail at get(-1).
		if(i>=mListItems.size()){
        	i = mListItems.size() - 1;
        } 
		// Only unread ("0") items change. The map is swapped for a copy with read_flag "1" instead
		// of being edited in place.
		if(mListItems.get(i).get("read_flag").equals("0")){
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("q_id", mListItems.get(i).get("q_id"));
			map.put("subject", mListItems.get(i).get("subject"));
			map.put("send_time", mListItems.get(i).get("send_time"));
	        map.put("to_name", mListItems.get(i).get("to_name"));
	        map.put("has_attachment", mListItems.get(i).get("has_attachment"));
	        map.put("important_desc", mListItems.get(i).get("important_desc"));
	        map.put("read_flag", "1");
	        map.put("to_user_id", mListItems.get(i).get("to_user_id"));
	        map.put("detail_url", mListItems.get(i).get("detail_url"));
	        map.put("content", mListItems.get(i).get("content"));
	        map.put("attachment_id", mListItems.get(i).get("attachment_id"));
	        mListItems.set(i, map);
		}
	}
	
	/** 初始化生成items数据 */
	public LinkedList<Map<String, Object>> getJSONArray(
			String url) throws Exception {
		LinkedList<Map<String, Object>> mItems = new LinkedList<Map<String, Object>>();
		// "email" and Uid go with the session to the list endpoint.
		String dataList = httprequest.getDataList(url, Psession, "email",Uid);
		// The quoted "NODATA" reply means no sent mail and gives an empty list.
		if (dataList.equals("\"NODATA\"")) {
			return mItems;
		}
		else if (dataList.equals("IsLost")) {
	
			// "IsLost" means the session expired: the login screen opens with RELOGIN and this
			// activity finishes. Parsing still goes on, so new JSONArray("IsLost") throws, and
			// Getlist catches it and leaves mListItems as it was.
			Intent intent=new Intent();
	
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(emailOutbox.this, login.class);
			startActivity(intent);
			finish();
	
			}
		JSONArray jsonArray = new JSONArray(dataList);// 解析jsonArray
	    int n = jsonArray.length();
		System.out.println("\u83b7\u53d6\u6240\u6709\u90ae\u4ef6\u7684\u6570\u91cf\u4e3a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+n);
		String q_id="";
	    String read_flag="";
	    String subject="";
	    String send_time="";
	    String to_name="";
	    String has_attachment="";	      
	    String important_desc="";
	    String to_user_id="";
	    String detail_url="";
	    String content="";
	    String attachment_id = "";
	    for (int i = 0; i < n; i++) {
	    	JSONObject jsonObject = jsonArray.getJSONObject(i); 
	    	q_id=jsonObject.getString("q_id");
	    	read_flag=jsonObject.getString("read_flag");
	        subject=jsonObject.getString("subject");
	        send_time=jsonObject.getString("send_time");	 
	        to_name=jsonObject.getString("to_name");
	        has_attachment=jsonObject.getString("has_attachment");
	        important_desc=jsonObject.getString("important_desc");
	        to_user_id = jsonObject.getString("to_user_id");
	        detail_url = jsonObject.getString("detail_url");
	        content=jsonObject.getString("content");
	        attachment_id= jsonObject.optString("attachment_id");
	        System.out.println("content=\n"+content);
	        System.out.println("has_attachment==="+has_attachment);
		  	Map<String, Object> map =new HashMap<String, Object>();
	    	map.put("q_id",q_id);			
	    	map.put("read_flag",read_flag);
	    	map.put("subject",subject);
	    	map.put("send_time",send_time);
	    	map.put("to_name",to_name);
	    	map.put("has_attachment",has_attachment);  
	    	map.put("important_desc",important_desc);
	    	map.put("to_user_id",to_user_id);
	    	map.put("detail_url",detail_url); 
	    	map.put("content",content); 
	    	map.put("attachment_id",attachment_id); 
	    	mItems.add(map);
	    }
	    return mItems;
	}

	/** 刷新获取新邮件 */
	public void getRefresh(String url) throws Exception {
		// The front item is the newest, so its q_id tells the server where new mail starts. An
		// empty list makes get(0) throw, which GetDataTask catches, so newsnum is not updated.
		String LAST_ID=(String) mListItems.get(0).get("q_id");
		System.out.println("LAST_ID================================="+LAST_ID);
		String dataRefresh = httprequest.getDataRefresh(url, Psession, "email", LAST_ID);
		JSONArray jsonArray = new JSONArray(dataRefresh);// 解析jsonArray
		newsnum = jsonArray.length();
        System.out.println("\u5237\u65b0\u90ae\u4ef6\u4e2a\u6570\u4e3a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+newsnum);
        String q_id="";
        String read_flag="";
        String subject="";
        String send_time="";
        String to_name="";
        String has_attachment="";	      
        String important_desc="";
        String to_user_id="";
        String detail_url="";
        String content="";
        String attachment_id = "";
        final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
        // The loop runs from the last element down to index 0 (i + 1 > 0 is i >= 0), and addFirst
        // keeps the server order. For [A,B,C]: C → [C], then B → [B,C], then A → [A,B,C].
        for (int i = newsnum - 1; i + 1> 0; i--) {
	    	JSONObject jsonObject = jsonArray.getJSONObject(i); 
	    	q_id=jsonObject.getString("q_id");
	    	read_flag=jsonObject.getString("read_flag");
	        subject=jsonObject.getString("subject");
	        send_time=jsonObject.getString("send_time");	 
	        to_name=jsonObject.getString("to_name");
	        has_attachment=jsonObject.getString("has_attachment");
	        important_desc=jsonObject.getString("important_desc");
	        to_user_id = jsonObject.getString("to_user_id");
	        detail_url = jsonObject.getString("detail_url");
	        content=jsonObject.getString("content");
	        attachment_id= jsonObject.optString("attachment_id");
		  	Map<String, Object> map =new HashMap<String, Object>();
	    	map.put("q_id",q_id);			
	    	map.put("read_flag",read_flag);
	    	map.put("subject",subject);
	    	map.put("send_time",send_time);
	    	map.put("to_name",to_name);
	    	map.put("has_attachment",has_attachment);      
	    	map.put("important_desc",important_desc);
	    	map.put("to_user_id",to_user_id);
	    	map.put("detail_url",detail_url); 
	    	map.put("content",content); 
	    	map.put("attachment_id",attachment_id);
	    	newItems.addFirst(map);
	      }
        // The insert is posted to the main-thread handler so the adapter's list changes only on
        // the UI thread. It is queued during doInBackground, so it runs before onPostExecute calls
        // notifyDataSetChanged.
        handler.post(new Runnable() {
			@Override
			public void run() {
				mListItems.addAll(0, newItems);
			}
		});
    }
		
		/** 获取后续邮件 */
		public void getMore(String url) throws Exception {
			// The current list size is the offset for the next page, e.g. 20 items held asks for
			// mail after the first 20. This method also changes views and notifies the adapter, so
			// it must run on the main thread.
			String dataMore = httprequest.getDataMore(url, Psession,"email", String.valueOf(mListItems.size()));
			System.out.println("`~~~~~~~~~~~~~~~~`"+String.valueOf(mListItems.size()));
			
					  if(mListItems.size()>14){
						  mTopImageView.setVisibility(View.VISIBLE);
					  }
					  if(dataMore.equals("\"NOMOREDATA\"")){
						  actualListView.setOnScrollListener(null);				
						  moreview.setOnClickListener(null);
						  moretext.setText(R.string.all_been_loaded);	
						  moreview.setFadingEdgeLength(0);
					  }
					  JSONArray jsonArray = new JSONArray(dataMore);// 解析jsonArray
				      int n = jsonArray.length();
				      System.out.println("\u83b7\u53d6\u66f4\u591a\u90ae\u4ef6\u7684\u6570\u91cf\u4e3a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+n);
				      String q_id="";
				      String read_flag="";
				      String subject="";
				      String send_time="";
				      String to_name="";
				      String has_attachment="";	      
				      String important_desc="";
				      String to_user_id="";
				      String detail_url="";
				      String content="";
				      String attachment_id = "";
					for (int i=0; i<n; i++) {
				    	JSONObject jsonObject = jsonArray.getJSONObject(i); 
				    	q_id=jsonObject.getString("q_id");
				    	read_flag=jsonObject.getString("read_flag");
				        subject=jsonObject.getString("subject");
				        send_time=jsonObject.getString("send_time");	 
				        to_name=jsonObject.getString("to_name");
				        has_attachment=jsonObject.getString("has_attachment");
				        important_desc=jsonObject.getString("important_desc");
				        to_user_id = jsonObject.getString("to_user_id");
				        detail_url = jsonObject.getString("detail_url");
				        content=jsonObject.getString("content");
				        attachment_id= jsonObject.optString("attachment_id");
					  	Map<String, Object> map =new HashMap<String, Object>();
				    	map.put("q_id",q_id);			
				    	map.put("read_flag",read_flag);
				    	map.put("subject",subject);
				    	map.put("send_time",send_time);
				    	map.put("to_name",to_name);
				    	map.put("has_attachment",has_attachment); 
				    	map.put("important_desc",important_desc);
				    	map.put("to_user_id",to_user_id);
				    	map.put("detail_url",detail_url); 
				    	map.put("content",content);
				    	map.put("attachment_id",attachment_id);
				    	mListItems.add(map);
				      }
					adapter.notifyDataSetChanged();
		}

	/** 将输入流转化成字节数组 */
	public static byte[] readStream(InputStream in) throws Exception {
		// Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes both
		// streams. An empty stream gives an empty array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		in.close();
		return outStream.toByteArray();
	}

	/** ListView中的每项子项布局 */
	public final class ViewHolder {
		public TextView to_nameText;
		public TextView send_timeText;
		public TextView q_idText;
		public TextView subjectText;
		public TextView subject_colorText;
		public TextView click_count;
		public ImageView attachView;
		public TextView importantText;
	}

	/** Override控制子项 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private float x,ux;
		
		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is read live from the static list, so any change must be followed by
			// notifyDataSetChanged.
			return mListItems.size();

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored. Each row therefore
			// starts from the layout's defaults, which the visibility changes below rely on, since
			// they only ever show views.
			final View view = inflater.inflate(R.layout.emailitem, null);
			Button btndel = (Button)view.findViewById(R.id.btnDelete);
			// The delete button keeps the position of this binding and goes through the same
			// confirmation as the long-press menu.
			btndel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("\u70b9\u51fb\u4e86\u5f39\u51fa\u6765\u7684\u5220\u9664\u6309\u94ae-----------position===="+position);
					deleteEmailDialog(position);
					
				}
			});
			ImageView unread_flag = (ImageView) view.findViewById(R.id.unread_flag);
			TextView fromNameText = (TextView) view.findViewById(R.id.from_nameText);
			TextView subjectText = (TextView) view.findViewById(R.id.subjectText);
			TextView sendTimeText = (TextView) view.findViewById(R.id.send_timeText);
			TextView qIdText = (TextView) view.findViewById(R.id.q_idText);
			TextView importantText = (TextView) view.findViewById(R.id.importantText);
			TextView fromUserIdText = (TextView) view.findViewById(R.id.from_user_idText);
			TextView detailUrlText = (TextView) view.findViewById(R.id.detail_urlText);
			ImageView attachView = (ImageView) view.findViewById(R.id.attachView);
			TextView contentText = (TextView) view.findViewById(R.id.contentText);
			
			// The recipient's name and id go into the from_* TextViews; itemClickEvent reads them
			// back from there and sends them as to_name and to_user_id.
			fromNameText.setText((String)mListItems.get(position).get("to_name"));
			subjectText.setText((String)mListItems.get(position).get("subject"));
			sendTimeText.setText((String)mListItems.get(position).get("send_time"));
			qIdText.setText((String)mListItems.get(position).get("q_id"));
			fromUserIdText.setText((String)mListItems.get(position).get("to_user_id"));
			detailUrlText.setText((String)mListItems.get(position).get("detail_url"));
			contentText.setText((String)mListItems.get(position).get("content"));
			
			String read_flag=(String) mListItems.get(position).get("read_flag"); 
			String has_attachment=(String) mListItems.get(position).get("has_attachment");
			String important_desc=(String) mListItems.get(position).get("important_desc");
			 // "1" and "2" select the two importance labels in red; any other value leaves the
			 // label as the layout defines it.
			 if(important_desc.equals("1")){//重要
				 importantText.setVisibility(View.VISIBLE);
				 importantText.setText(getString(R.string.important));
				 importantText.setTextColor(Color.RED);
		    }
		    if(important_desc.equals("2")){//非常重要
		    	importantText.setVisibility(View.VISIBLE);
		    	importantText.setText(getString(R.string.verymuchimportant));
		    	importantText.setTextColor(Color.RED);
		    }
		    // read_flag "0" means unread and shows the unread marker.
		    if(read_flag.equals("0")){//判断是否已读
		    	unread_flag.setVisibility(View.VISIBLE);
			 }
			 if(has_attachment.equals("1")){//判断是否有附件
		    	attachView.setVisibility(View.VISIBLE);
			 }
			
			return view;
		}
	}
	
	/** 下拉刷新 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {


		@Override
		protected String doInBackground(Void... params) {
			// Exceptions are only printed and "OK" is always returned, so onPostExecute always
			// stops the refresh spinner even when nothing was fetched.
			try {
				getRefresh(OaUrl + weburl);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";
		}

		
		@Override
		protected void onPostExecute(String result) {
			// By this point the handler-posted insert from getRefresh has run, so the new items
			// show.
			adapter.notifyDataSetChanged();
	
			mlistview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/** 初始化子项线程 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {

			try {
				// If loading throws, mListItems keeps its previous value, which can be null or an
				// earlier activity's list because the field is static.
				mListItems = getJSONArray(OaUrl + weburl);
			}
			 catch (Exception e) {
				e.printStackTrace();
			}

			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> listitem) {
			// The first load has finished, so the loading animation stops and its layout is
			// hidden.
			anim.stop();
	    	layout.setVisibility(View.GONE);	 
			try {
					if (mListItems == null) {
						mListItems = new LinkedList<Map<String, Object>>();
					}
					// With no items, the empty-state layout is shown instead of the list.
					if (mListItems.size() == 0) {//如果没有邮件
						// All three branches create the adapter, so later notifications have one
						// to call.
						actualListView.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						mTopImageView.setVisibility(View.GONE);
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					} else if(mListItems.size()<7){             
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					}else{
						System.out.println("actualListView\u7684\u5927\u5c0f====="+actualListView.getCount());
						actualListView.addFooterView(moreview);//添加  查看更多  布局	
						actualListView.setFooterDividersEnabled(false);//去掉分隔符
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					}	
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(listitem);
		}
     }	
	
	/** actualListView的单击事件类 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v,
				int arg2, long arg3) {
			// arg2 is the row position used to index mListItems in itemClickEvent.
			itemClickEvent(v,arg2);
		}
	}
	
	
	private class DeleteEmailTask extends AsyncTask<Void, Void, String> { 	
		 /**
		  * The position is fixed when the task is created; doInBackground reads that index's q_id
		  * on the worker thread.
		  */
		 private int position;
		 public DeleteEmailTask(int pos) {
			 this.position = pos;
		 }
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 mpDialog.setMessage(getString(R.string.dialog_msg_deleting_text));
			 mpDialog.show();
		 }
		 @Override     
		 protected String doInBackground(Void... params) {
			 String q_id=(String) mListItems.get(position).get("q_id");
             String s = httprequest.putRequest(OaUrl+"/mobile/email/deleteoutbox/id/"+q_id, Psession);
             return s;
		 }          
		 @Override
		 protected void onPostExecute(String result) {    	 
			 super.onPostExecute(result);
			 mpDialog.dismiss();
			 // Only an exact "OK" reply removes the item locally. Later items move up one index,
			 // so any positions held elsewhere after that point are off by one.
			 if("OK".equals(result)){/*删除成功返回OK*/    		
	        		System.out.println("\u5220\u9664\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
  			 	 	mListItems.remove(position);
	        		adapter.notifyDataSetChanged();	        		
		     }
		 }     
}     
	
	private class ChangeReadStatesTask extends AsyncTask<Void,Void,String>{
		
		private int position;
		public ChangeReadStatesTask(int pos){
			this.position = pos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.setMessage(getString(R.string.dialog_msg_change_read_states));
			mpDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Uses the same changeflag request as isRead, but runs it off the main thread and
			// updates the list.
			String q_id=(String) mListItems.get(position).get("q_id");
			String s = httprequest.putRequest(OaUrl+"/mobile/email/changeflag/id/"+q_id, Psession);
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			// Unlike the delete task, the reply is matched case-insensitively. The item is swapped
			// for a copy with read_flag "1" so the unread marker disappears.
			if("OK".equalsIgnoreCase(result)){/*标记已读返回OK*/
        		System.out.println("\u6807\u8bb0\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
        		Map<String, Object> map =mListItems.get(position);
				Map<String, Object> newmap =new HashMap<String, Object>();
				newmap.put("q_id", map.get("q_id"));
				newmap.put("read_flag", "1");
				newmap.put("subject", map.get("subject"));
				newmap.put("send_time", map.get("send_time"));
		        newmap.put("to_name", map.get("to_name"));
		        newmap.put("has_attachment", map.get("has_attachment"));
		        newmap.put("important_desc", map.get("important_desc"));
		        newmap.put("to_user_id", map.get("to_user_id"));
		        newmap.put("detail_url", map.get("detail_url"));
		        newmap.put("content",map.get("content"));
		        newmap.put("attachment_id", map.get("attachment_id"));
		        mListItems.set(position, newmap);
        		adapter.notifyDataSetChanged();					
	           }
			
		}
	}
	
	
	
	public void showtoast() {
		// Builds a toast from a custom layout, shown across the top 50 dp below the edge. With
		// newsnum 3, for example, the text is "3" followed by the item_newemail string.
		View v = getLayoutInflater().inflate(R.layout.toast, null);
		Toast mtoast = new Toast(getApplicationContext());
		mtoast.setView(v);
		
		TextView mtv = (TextView) v.findViewById(R.id.toastinfo);
		String newitem = "";
		if (newsnum == 0) {
			newitem = getString(R.string.no_newemail);
			mtv.setText(newitem);

			mtv.setTextColor(Color.WHITE);
			mtoast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(50*density) );
			mtoast.show();
		} else {
			newitem = getString(R.string.item_newemail);
			mtv.setText(String.valueOf(newsnum) + newitem);
			mtv.setTextColor(Color.WHITE);
			mtoast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(50*density) );
			mtoast.show();
		}

		// The reset keeps a later refresh with nothing new from reporting the old count.
		newsnum = 0;

	}

	/**
	 * The View parameter matches the signature Android uses for XML onClick handlers.
	 */
	public void OnBackToMain(View v){
		finish();
	}
	 private boolean isLoadingMore = false; 
	 private int lastVisibleIndex;
	 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, e.g. first 5 and 8 visible → 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount -1 ;
		System.out.println("\u8ddd\u79bb\u6700\u4e0a\u7aef---onScroll--"+mlistview.getScrollY());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts when the last visible index equals adapter.getCount(), one past the last
		// data index, where the footer sits, and only once scrolling has stopped and no load is
		// running. With 20 items, the trigger index is 20.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			// MoreTask starts 500 ms later on the main thread, as AsyncTask.execute needs.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						new MoreTask().execute();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);			
		}
	}	
	
	//后续加载任务线程
	class MoreTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The footer shows the loading row in place of the more button until onPostExecute
			// swaps them back.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			// The current size is the offset, as in getMore.
			String dataMore = httprequest.getDataMore(OaUrl+weburl, Psession,"email", String.valueOf(mListItems.size()));
			return dataMore;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The flag is cleared before parsing, so a parse failure or the end-of-data reply
			// still lets later scrolls trigger.
			isLoadingMore = false;
			try {
				toJson(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);			
			adapter.notifyDataSetChanged();
		}
		
	}

	
	
	//点击 写信 按钮
	public void OnNewEmail(View v){
		// Opens the compose screen without waiting for a result, so this list is not refreshed
		// when it returns.
		Intent intent=new Intent();
		intent.setClass(emailOutbox.this,newemail.class);
		startActivity(intent);		
	}
	
	@Override
	protected void onResume() {
		System.out.println("    emailOutbox---- onResume\u65b9\u6cd5\u88ab\u8c03\u7528\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		super.onResume();
	}
	@Override
	protected void onRestart() {
		System.out.println("    emailOutbox---- onRestart\u65b9\u6cd5\u88ab\u8c03\u7528\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		super.onRestart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("emailOutbox  onActivityResult ");
			// 10 is the request code used by itemClickEvent. Result 5 marks the returned positions
			// read. Result 4 does the same and then removes deletedPosition (0 if absent). Marking
			// happens before removal, so the positions are taken as indexes from before the
			// deletion.
			if(requestCode==10){//邮件详情返回，请求码为10
				if(resultCode==5){//标记已读
					ArrayList<Integer> readPositionList=data.getIntegerArrayListExtra("readPositionList");
					System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---"+readPositionList);
					for(int i=0;i<readPositionList.size();i++){
						markRead(readPositionList.get(i));
					}
					adapter.notifyDataSetChanged();
				}else if(resultCode==4){//删除
					ArrayList<Integer> readPositionList=data.getIntegerArrayListExtra("readPositionList");
					System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---"+readPositionList);
					for(int i=0;i<readPositionList.size();i++){
						markRead(readPositionList.get(i));
					}
					int deletedPosition = data.getIntExtra("deletedPosition", 0);
					mListItems.remove(deletedPosition);
					adapter.notifyDataSetChanged();
				}
				
			}

	}
}
