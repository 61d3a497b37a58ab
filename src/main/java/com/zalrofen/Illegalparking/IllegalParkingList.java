/*
 * Shows a pull-to-refresh list of illegal-parking records that it fetches as JSON from a server
 * address built from the saved login settings. onCreate wires up the views and starts Getlist,
 * which loads the first page in the background into the static mListItems. MyListAdapter reads
 * that field directly, so any replacement or append followed by notifyDataSetChanged changes what
 * is shown. Pulling down runs GetDataTask to reload the first page. The footer button, or
 * scrolling onto the footer, calls loadMore, which fetches rows from an offset equal to the
 * current row count and passes the JSON to applyMore on the main thread.
 */
package com.zalrofen.Illegalparking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *违停申报 列表
 *
 *
 *
 */
public class IllegalParkingList extends BaseActivity  implements AbsListView.OnScrollListener{
	String the_no="";
	String id="";
	private ListView actualListView;  
	private ImageView mTopImageView;
	private PullToRefreshListView mlistview;	//下拉刷新列表
	private float density;	//屏幕密度
	private String OaUrl;	//根域名
	private SharedPreferences Shared;	//读取参数
	private String Psession;	//psession
	private AnimationDrawable anim;	//加载动画
	private ImageView loadinggif;	//加载动画
	private RelativeLayout morebutton;	//加载更多按钮
	private int lastVisibleIndex;	//最下显示Item的最大index
	private String Uid;	//用户id
	/**
	 * Static and shared by the adapter and every task; Getlist and GetDataTask replace the whole
	 * list, while applyMore and getRefresh change it in place.
	 */
	private static LinkedList<Map<String, Object>> mListItems;	//数据集合模型
    private MyListAdapter adapter;	//适配器
	private HttpRequest httprequest;//网络处理类  
	private String weburl;	//web参数
	private TextView moretext;	//底部加载 文字
	private RelativeLayout loadingLayout;	//底部加载 动画
	private View moreview;	//底部加载 动画
	private LinearLayout layout;	//加载动画 布局
	private Button rightButton;	//新增按钮
	private LinearLayout nodata_layout;	//无数据
    private Handler handler;			//更新界面
	private TextView title;	//标题
	/**
	 * Set in onPause so that the next onResume reloads the data; it stays false through the first
	 * onResume after onCreate, so the screen does not load twice on start.
	 */
	private Boolean isListChange=false;
    DataReceiver dataReceiver;
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_flowlist);
        // Server root, session and user id come from the "login" preferences, and each defaults to
        // an empty string when it was never stored.
        Shared=getSharedPreferences("login", MODE_PRIVATE);
	     /*获取参数*/
    	OaUrl=Shared.getString("OaUrl", "");
    	Psession =Shared.getString("Psession", "");
    	Uid=Shared.getString("UID", "");
    	weburl=this.getString(R.string.url_illegal_getlist);
    	rightButton= (Button) this.findViewById(R.id.imageButton1);
    	layout=(LinearLayout) this.findViewById(R.id.linearLayout1);
    	loadinggif=(ImageView) this.findViewById(R.id.imageView2);
    	nodata_layout=(LinearLayout) findViewById(R.id.nodata_layout);
    	moreview=getLayoutInflater().inflate(R.layout.morebar,null);//加载更多按钮
		morebutton=(RelativeLayout) moreview.findViewById(R.id.relativeLayout2);	//加载更多按钮
    	loadingLayout=(RelativeLayout) moreview.findViewById(R.id.relativeLayout1);	//底部加载 动画
		moretext=(TextView) moreview.findViewById(R.id.textView1);	//底部加载 文字
    	mlistview = (PullToRefreshListView) this.findViewById(R.id.work_flowlist);            
		mTopImageView = (ImageView) this.findViewById(R.id.btn_backtotop);
		 /*初始化网络处理类*/
	     httprequest=new HttpRequest();
	     anim=new AnimationDrawable();
		 loadinggif.setVisibility(View.VISIBLE);	
         // Created on the main thread with no Looper argument, so every Runnable posted to it,
         // including loadMore and the view updates inside it, runs on the UI thread.
         handler = new Handler();//更新界面
         title=(TextView) findViewById(R.id.textView1);	
    	 title.setText(this.getIntent().getStringExtra("title"));
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();  
		// A pull-down reloads the first page from scratch rather than asking only for newer rows.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {	//下拉刷新
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		morebutton.setOnClickListener(new View.OnClickListener()	//点击获取更多按钮
		{

			@Override
			public void onClick(View v) {
				// The spinner is shown and the button hidden at once, and the fetch starts 2000 ms
				// later; loadMore shows the button again when the response arrives.
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				handler.postDelayed(new Runnable(){
			 		      public void run(){
			 		    	  loadMore();
			                }
			             },2000);
			}
			
		});
		// The loading animation is the ImageView's background drawable; stop before start makes it
		// play again from its first frame.
		anim=(AnimationDrawable)loadinggif.getBackground();//获取动画
		anim.stop(); 
		anim.start(); 
		// Listeners are attached after the task is started, but onPostExecute also runs on the
		// main thread, so it cannot run before onCreate returns.
		new Getlist().execute();
		density  = this.getResources().getDisplayMetrics().density;   
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
		dataReceiver =new DataReceiver();
		IntentFilter filter1 =new IntentFilter();
		filter1.addAction("send_ok");
		// The receiver stays registered until a "send_ok" broadcast arrives, and then it
		// unregisters itself.
		registerReceiver(dataReceiver, filter1);
        }
	
    public class MyListAdapter extends BaseAdapter {	//继承BaseAdapter适配器
        private LayoutInflater inflater;
        public MyListAdapter(Context context) {									// 定义一个适配器，可以让ListView导入数据使用新的xml显示数据
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {													// 返回项数
            // Reads the static list each time, so the adapter always follows whichever list
            // instance mListItems points to now.
            return mListItems.size();
        }
        @Override
        public Object getItem(int position) {									// 返回项
            return mListItems.get(position);
        }
        @Override
        public long getItemId(int position) {									// 返回id
            return position;
        }
        @Override   
        public View getView(int position, View convertView, ViewGroup parent) {	//定义LISTVIEW要显示的样式     
            // A new row is inflated on every call and the recycled convertView is ignored; the
            // hidden q_idText holds the record id that ClickEvent reads back.
            convertView = inflater.inflate(R.layout.work_flowitem2, null);							//LISTVIEW使用的自定义的XML
        	 TextView CreateUser=(TextView)convertView.findViewById(R.id.create_userText);		//显示编号
        	 TextView ProcessName=(TextView)convertView.findViewById(R.id.process_nameText); 	//显示违停地点
        	 TextView CreateTime=(TextView)convertView.findViewById(R.id.create_timeText);		//显示违停时间		
        	 TextView QidText=(TextView)convertView.findViewById(R.id.q_idText);				//显示记录id
        	 TextView DetailurlText=(TextView)convertView.findViewById(R.id.detail_urlText);
        	 CreateUser.setText((String)mListItems.get(position).get("the_no"));
        	 ProcessName.setText((String)mListItems.get(position).get("illegal_location"));
        	 QidText.setText((String)mListItems.get(position).get("id"));
        	 CreateTime.setText((String)mListItems.get(position).get("illegal_time"));        	
             return convertView;
        }
     }
    /**
     * 获取首次加载数据
     * @param url 根域名
     * @return 数据集合模型
     * @throws Exception 异常
     */
    public LinkedList<Map<String, Object>> getJSONArray(String url) throws Exception{
    	LinkedList<Map<String, Object>> linkedList = new LinkedList<Map<String, Object>>();
		String json = httprequest.getDataList(url, Psession,"",Uid);
		// The server sends the quoted JSON string "NODATA" for an empty result, and this is
		// returned as an empty list rather than parsed.
		if(json.equals("\"NODATA\"")){
			return linkedList;
		}
		// A lost session opens the login screen with RELOGIN=isLost and finishes this activity.
		if(json.equals("IsLost")){		//判断是否失效
			Intent intent=new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(IllegalParkingList.this, login.class);
			startActivity(intent);
			this.finish();
		}
		// Each element must have the keys id, the_no, illegal_location and illegal_time; org.json
		// getString throws if any is missing, and the exception reaches the calling task.
		JSONArray arr = new JSONArray(json);
		int len=arr.length();
		for (int i=0; i<len; i++) {
			JSONObject jobj = arr.getJSONObject(i);
			String id= jobj.getString("id");
			String the_no= jobj.getString("the_no");
			String illegal_location=jobj.getString("illegal_location");
			String illegal_time= jobj.getString("illegal_time");
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("the_no", the_no);
			item.put("illegal_time", illegal_time);
			item.put("id", id);
			item.put("illegal_location", illegal_location);
			linkedList.add(item);
		}
		return linkedList;
	}
    /**
     * 下拉获取新数据
     * @param url 	根域名
     * @throws Exception 异常
     */
    public void getRefresh(String url) throws Exception{
		// Uses the id of the first row as the reference point for the refresh request, so the list
		// must not be empty here.
		String Q_id=(String)mListItems.get(0).get("id");
		String json = httprequest.getDataRefresh(url, Psession, "", Q_id);
		JSONArray arr = new JSONArray(json);
		int len=arr.length();
		// Walks backwards, so after addFirst the new rows keep the server order ahead of the old
		// ones: for [A,B,C] in front of [X], the list goes [C,X], then [B,C,X], then [A,B,C,X].
		for (int i=len-1; i+1>0; i--) {
			JSONObject jobj = arr.getJSONObject(i);
			String id= jobj.getString("id");
			String the_no= jobj.getString("the_no");
			String illegal_location=jobj.getString("illegal_location");
			String illegal_time= jobj.getString("illegal_time");
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("the_no", the_no);
			item.put("illegal_time", illegal_time);
			item.put("id", id);
			item.put("illegal_location", illegal_location);
			mListItems.addFirst(item);
		}
    }
    /**
     * 上拉加载更多
     * @param url 根域名
     * @throws Exception 异常
     */
    public void getMore(String url) throws Exception{
		// The offset is the number of rows already held, so a list of 7 rows asks for rows from
		// offset 7 onward.
		String json = httprequest.getDataMore(url, Psession, "", String.valueOf(mListItems.size()));
		applyMore(json);
    }
    private void applyMore(String json) throws Exception{
		// On "NOMOREDATA" paging is switched off by removing the scroll listener and the footer's
		// click listener, and the footer text says everything has been loaded.
		if(json.equals("\"NOMOREDATA\"")){
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray arr = new JSONArray(json);
		int len=arr.length();
		for (int i=0; i<len; i++) {
			JSONObject jobj = arr.getJSONObject(i);
			String id= jobj.getString("id");
			String the_no= jobj.getString("the_no");
			String illegal_location=jobj.getString("illegal_location");
			String illegal_time= jobj.getString("illegal_time");
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("the_no", the_no);
			item.put("illegal_time", illegal_time);
			item.put("id", id);
			item.put("illegal_location", illegal_location);
			mListItems.add(item);
		}
		// The refresh is needed because rows were appended to the list object the adapter reads.
		adapter.notifyDataSetChanged(); 
    }
    /**
     * 获取流数据
     * @param inStream	流
     * @return 数据片段
     * @throws Exception 异常
     */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream, then closes
		// both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
			}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
		}
	/*异步加载列表*/
    private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {	//异步加载列表

        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {			//后台工作
        	try {
        		// On success the static list is replaced with a new instance; on failure a
        		// previous list is kept, or an empty one is created so that onPostExecute can call
        		// size().
        		mListItems=getJSONArray(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
				if(mListItems==null)
					mListItems=new LinkedList<Map<String, Object>>();
			}
            return mListItems;
        }
        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> result) {				//后期处理
        	anim.stop();
        	layout.setVisibility(View.GONE);
        	try{
	        	// Zero rows hides the list and back-to-top button and shows the no-data layout;
	        	// fewer than 7 rows gets an adapter but no load-more footer.
	        	if(mListItems.size()==0){
	        		actualListView.setVisibility(View.GONE);
	        		nodata_layout.setVisibility(View.VISIBLE);
	        		mTopImageView.setVisibility(View.GONE);
	        	}else if(mListItems.size()<7){
	        		adapter=new MyListAdapter(getApplicationContext());
		            actualListView.setAdapter(adapter);
	        	}else{
	        		// With 7 or more rows the load-more footer is added and footer dividers are
	        		// turned off.
	        		actualListView.addFooterView(moreview);
	        		actualListView.setFooterDividersEnabled(false);
	        		adapter=new MyListAdapter(getApplicationContext());
	        		actualListView.setAdapter(adapter);
	        	}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
            super.onPostExecute(result);
        }
    }
    // 下拉刷新
 	private class GetDataTask extends AsyncTask<Void, Void, String> {

 		private LinkedList<Map<String, Object>> fresh;

 		@Override
 		protected String doInBackground(Void... params) {
 			try {
				// If the request fails, fresh stays null and the old rows are kept on screen.
				fresh = getJSONArray(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			} 
 			return "OK";
 		}

 		@Override
 		protected void onPostExecute(String result) {
 			if(fresh!=null){
				mListItems.clear();
				// The old list is cleared and then replaced by the new instance; the adapter sees
				// the change because it reads the static field.
				mListItems = fresh;
 			}
 			if(adapter!=null)
 			adapter.notifyDataSetChanged();
 			// Ends the pull-to-refresh header state whether the reload succeeded or not.
 			mlistview.onRefreshComplete();
 			showtoast();
 			if(mListItems.size()==0){
        		actualListView.setVisibility(View.GONE);
        		nodata_layout.setVisibility(View.VISIBLE);
        		mTopImageView.setVisibility(View.GONE);
        	}
 			super.onPostExecute(result);
 		}
 	}
 	/**
 	 * 刷新时显示的Toast
 	 */
	public void showtoast() {
		View layout = getLayoutInflater().inflate(R.layout.toast, null);
		 Toast toast = new Toast(this.getApplicationContext());
		toast.setView(layout);
		//通过layout的findViewById()来获取组件。
		TextView info = (TextView)layout.findViewById(R.id.toastinfo);
		 info.setText("刷新完毕");
		info.setTextColor(Color.WHITE);
		 //通过Toast的setGravity()方法来定义显示的位置。
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
		toast.show();
	}
	
	//开始新工作流程
	public void NewWork(View v)
	{
		Intent intent = new Intent(IllegalParkingList.this, IIlegalParkingView.class);
    	startActivity(intent);
	}
    private class ClickEvent implements AdapterView.OnItemClickListener {

	 	@Override
	 	public void onItemClick(AdapterView<?> arg0, View view, int arg2,
	 			long arg3) {
	 		TextView DetailaddressText=(TextView)view.findViewById(R.id.detail_urlText);
	 		TextView Create_user = (TextView) view.findViewById(R.id.create_userText);
	 		TextView q_id = (TextView) view.findViewById(R.id.q_idText);
	 		// The record id comes from the row's hidden text view filled by getView, and it is the
	 		// only extra passed to the detail screen.
	 		String recordId=(String)q_id.getText();
	 		Intent intent=new Intent();
	 		String DetailAddress=httprequest.getDetailAddress(OaUrl)+(String)DetailaddressText.getText();
	 		intent.putExtra("id",recordId);
	 		intent.setClass(IllegalParkingList.this, IllegalParkingShowView.class);
	 		startActivity(intent);
	 	}
	 	
	 }

	/** 返回*/
	public void OnBackToMain(View v)
	{
		this.finish();
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible position, e.g. first 3 with 5 visible gives 7.
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
        // Positions count from 0, so equality means the position just past the adapter's data rows
        // is on screen when the scroll state changes.
        if(lastVisibleIndex == adapter.getCount()){	
       		loadingLayout.setVisibility(View.VISIBLE);
       		morebutton.setVisibility(View.GONE);
        	// The handler was created on the main thread, so after the 2000 ms delay the request
        	// runs on a worker thread and the view updates run back there.
        	handler.postDelayed(new Runnable(){
		 		 public void run(){
		 		    loadMore();
		        }
		    },2000);
       	}
	}
	private boolean loadingMore=false;	//一次只取一页，免得两次取到同一偏移
	private void loadMore(){
		// Guards against a second fetch while one is still running; the flag is read and written
		// only on the main thread.
		if(loadingMore)
			return;
		loadingMore=true;
		final String url=OaUrl+weburl;
		// Offset and URL are captured on the main thread before the worker thread starts.
		final String offset=String.valueOf(mListItems.size());
		new Thread(new Runnable(){
			public void run(){
				String json=null;
				try {
					// On failure json stays null, and that null is passed to applyMore.
					json=httprequest.getDataMore(url, Psession, "", offset);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result=json;
				handler.post(new Runnable(){
					public void run(){
						// Cleared before applyMore so that a failing parse does not block later
						// loads.
						loadingMore=false;
						try {
							applyMore(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The button comes back and the spinner hides even when the load failed.
						morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	private class DataReceiver extends BroadcastReceiver{	//接受广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters before finishing, so each registration handles at most one broadcast.
			unregisterReceiver(dataReceiver);//取消接收
			IllegalParkingList.this.finish();
		}
	}
	  @Override
		protected void onPause() {
			super.onPause();
			isListChange=true;
		}
		@Override
		protected void onResume() {
			super.onResume();
			if(isListChange){
				// Returning to an empty screen runs the full first load again, which can add the
				// footer; otherwise the first page is reloaded into the existing adapter.
				if(nodata_layout.getVisibility()==View.VISIBLE){
					nodata_layout.setVisibility(View.GONE);
					actualListView.setVisibility(View.VISIBLE);
					new Getlist().execute();
				}else{
					
					new GetDataTask().execute();
				}
				isListChange=false;
			}
		}
}
