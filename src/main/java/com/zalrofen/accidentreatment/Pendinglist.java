/*
 * Shows a pageable list of accident records for one review status, read as JSON from a server,
 * with pull-to-refresh, a load-more footer and a tap that opens a record. onCreate reads the
 * server base, session and user id from the "login" preferences, and Getlist then fills the static
 * mListItems and builds the adapter. GetDataTask replaces the rows on refresh, and loadMore with
 * getMore appends a page whose offset is the current row count. The adapter reads mListItems live,
 * so changes to it are posted to the UI thread through handler before notifyDataSetChanged.
 * onPause marks the list stale and onResume reloads it, and a "send_ok" broadcast closes the
 * screen.
 */
package com.zalrofen.accidentreatment;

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

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Pendinglist extends BaseActivity implements AbsListView.OnScrollListener{
	
	private PullToRefreshListView mlistview;
	private ListView actualListView;  
	/**
	 * Static, so it is shared by every instance of this activity; MyListAdapter reads it directly.
	 * Each row is a map with the keys accident_no, accident_id, form, accident_time and
	 * submit_user.
	 */
	private static LinkedList<Map<String, Object>> mListItems=new LinkedList<Map<String,Object>>(); 
	private String Psession;
	private HttpRequest httprequest;
	private ImageView mTopImageView;
	private LinearLayout layout;
	private AnimationDrawable anim;
	private ImageView loadinggif;
	private MyListAdapter adapter;
	private int lastVisibleIndex;
	private RelativeLayout morebutton;
	
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private View moreview;
	private Handler handler;

	/**
	 * Fetches the next page on a thread of its own, then brings the button back and tells the
	 * adapter on the UI thread. The more button and the scroll to the footer both post it.
	 */
	private final Runnable loadMore = new Runnable() {
		public void run() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						getMore(OaUrl+weburl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							morebutton.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	};
	private Button rightButton;
	private TextView title;
	/**
	 * Read from the intent in onCreate, sent with every list request and passed on to the detail
	 * screen.
	 */
	private String status="";
	private SharedPreferences Shared;
	String accident_no="";
	String id="";
	private String Uid;
	private String OaUrl;
	private LinearLayout nodata_layout;
	DataReceiver dataReceiver;
	/**
	 * Set by onPause and checked and cleared by onResume, so each return to this screen triggers
	 * exactly one reload.
	 */
	private Boolean isListChange=false;
	private String weburl;
	/**
	 * Cookie name under which NewWorkTask sends the session value.
	 */
	private static String phpsessidName="GOASESSID";
	/**
	 * Screen density, used to place the refresh toast 50 dp below the top.
	 */
	private float density;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowlist);
		// OaUrl is the server base that each request path from string resources is appended to;
		// Psession and UID travel with the requests.
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		weburl=getString(R.string.url_accident_list);
		rightButton=(Button)findViewById(R.id.imageButton1);
		rightButton.setVisibility(View.GONE);
		title=(TextView)findViewById(R.id.textView1);
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif= (ImageView) findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		// Inflated here but attached as the list footer only by Getlist, and only when the first
		// load returns seven or more rows.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
		mTopImageView=(ImageView) findViewById(R.id.btn_backtotop);
		httprequest=new HttpRequest();
		anim= new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler=new Handler();
		// The intent must carry "status"; "1", "2" and "3" each pick a title, and any other value
		// leaves the layout's own title.
		status=getIntent().getStringExtra("status");
		if(status.equals("1")){
			title.setText("待审核");
		}else if(status.equals("2")){
			title.setText("审核未通过");
		}else if(status.equals("3")){
			title.setText("审核通过");
		}
		mlistview.setBackToTopView(mTopImageView);
		
		actualListView = mlistview.getRefreshableView(); 
		// 下拉刷新
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		
		//加载更多按钮
		morebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				// The load starts 2000 ms later on a thread of its own, so the loading footer
				// stays visible for at least that long.
				handler.postDelayed(loadMore, 2000);//过两秒就执行操作
			}
		});
		
		
		//动画
		 
		anim = (AnimationDrawable) loadinggif.getBackground();
		// The loading image's background must be an AnimationDrawable or the cast throws; stop
		// then start restarts it from its first frame, and Getlist stops it when the first load
		// ends.
		anim.stop();
		anim.start();
		
		// First load; it hides the loading layout and either builds the adapter or shows the
		// no-data view.
		Getlist getlist = new Getlist();
		getlist.execute();
		
		density = this.getResources().getDisplayMetrics().density;

		//listview Item Click Event
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		dataReceiver=new DataReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("send_ok");
		registerReceiver(dataReceiver, filter);
		
		
	}
	/**
	 * On a "send_ok" broadcast it unregisters itself and closes the list, so it acts at most once
	 * per activity instance.
	 */
	private class DataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			unregisterReceiver(dataReceiver);
			finish();
		}
		
	}
	//联网获得数据
		private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>>{

			@Override
			protected LinkedList<Map<String, Object>> doInBackground(
					Void... params) {
				
				try {
					// The static list is replaced with the newly built one; on a lost session
					// getJSONArray also starts the login screen and finishes this one.
					mListItems = getJSONArray(OaUrl+weburl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the request or parse throws, mListItems is left as it was (empty on the very
				// first load).
				return mListItems;
			}

			@Override
			protected void onPostExecute(LinkedList<Map<String, Object>> result) {
				anim.stop();
				layout.setVisibility(View.GONE);
				
				try{
					// Empty result: hide the list and show the no-data view, leaving adapter null.
					// With 7 or more rows the load-more footer is added and footer dividers are
					// disabled.
					if(mListItems.size()==0){
						actualListView.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						mTopImageView.setVisibility(View.GONE);
					}else if(mListItems.size()<7){
						adapter = new MyListAdapter(getApplicationContext());  
						actualListView.setAdapter(adapter);
					}else{
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(false);
						adapter = new MyListAdapter(getApplicationContext());  
						actualListView.setAdapter(adapter);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
			
		}
		
		//加载更多数据
		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// Runs on every scroll-state change; when lastVisibleIndex equals the row count it
			// does what the more button does, showing the loading footer and posting loadMore
			// after 2000 ms.
			if (lastVisibleIndex == adapter.getCount()){
			
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				handler.postDelayed(loadMore, 2000);//过两秒就执行操作
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		//获得json数据
		public LinkedList<Map<String, Object>> getJSONArray(String urlpath) throws Exception{

			LinkedList<Map<String, Object>> mlistItems=new LinkedList<Map<String,Object>>();
			
			//状态值
			String resp=httprequest.getDataList(urlpath,Psession,status,Uid);
			// Only the exact body "NODATA" with its quotes counts as empty; it gives an empty list
			// without parsing.
			if(resp.equals("\"NODATA\"")){
				return mlistItems;
			}else if(resp.equals("IsLost")){
				// "IsLost" sends the user to login with RELOGIN=isLost and finishes this activity.
				Intent login = new Intent();
				login.putExtra("RELOGIN", "isLost");
				login.setClass(this, login.class);
				startActivity(login);
				finish();
			}
			JSONArray jarray= new JSONArray(resp);
			JSONObject postJson;
			
			int len = jarray.length();
			
			String accident_no,accident_id,form,accident_time,submit_user;
			for(int i=0;i<len;i++){
				postJson=jarray.getJSONObject(i);
				accident_no=postJson.getString("accident_no");
				accident_id=postJson.getString("accident_id");
				form=postJson.getString("form");
				accident_time=postJson.getString("accident_time");
				submit_user=postJson.getString("submit_user");
				
				Map<String,Object> map =new HashMap<String,Object>();
				map.put("accident_no", accident_no);
				map.put("accident_id", accident_id);
				map.put("form", form);
				map.put("accident_time", accident_time);
				map.put("submit_user", submit_user);
				mlistItems.add(map);

			}
			
			return mlistItems;
		}
		/**
		 * Needs at least one row in mListItems, because get(0) on an empty LinkedList throws. It
		 * edits mListItems in place on whichever thread calls it.
		 */
		public void getRefresh(String urlpath) throws Exception{
			// The first item's accident_id is the cursor for newer entries. New items are read from last
			// to first and each is pushed to the front, so server order [A,B] ends up at the top
			// as A,B.
			String q_id = (String) mListItems.get(0).get("accident_id");
			String resp=httprequest.getDataRefresh(urlpath,Psession,status,q_id);

			JSONArray jarray= new JSONArray(resp);
			JSONObject postJson;
		
			String accident_no,form,accident_time,submit_user;
			// i+1>0 is the same as i>=0; with three new items i runs 2, 1, 0.
			for(int i=jarray.length()-1;i+1>0;i--){
				postJson=jarray.getJSONObject(i);
				accident_no=postJson.getString("accident_no");
				q_id=postJson.getString("accident_id");
				form=postJson.getString("form");
				accident_time=postJson.getString("accident_time");
				submit_user=postJson.getString("submit_user");
				

				Map<String,Object> map =new HashMap<String,Object>();
				map.put("accident_no", accident_no);
				map.put("accident_id", q_id);
				map.put("form", form);
				map.put("accident_time", accident_time);
				map.put("submit_user", submit_user);
				mListItems.addFirst(map);

			}

			
		
		}

		public void getMore(String urlpath) throws Exception{
				// The number of rows already held is the offset: with 10 rows the server is sent
				// "10" and should answer with the rows after them.
				String array_length=String.valueOf(mListItems.size());
				String resp=httprequest.getDataMore(urlpath,Psession,status,array_length);
				if(resp.equals("\"NOMOREDATA\"")){
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Dropping the scroll listener stops onScrollStateChanged from
							// scheduling further loads, and the footer text reports that
							// everything is loaded.
							actualListView.setOnScrollListener(null);
							moreview.setOnClickListener(null);
							moretext.setText(R.string.all_been_loaded);
							moreview.setFadingEdgeLength(0);
						}
					});
				}
						
				// Rows are collected in a local list so that the background thread never touches
				// mListItems.
				final LinkedList<Map<String, Object>> more=new LinkedList<Map<String,Object>>();
				JSONArray jarray= new JSONArray(resp);
				JSONObject postJson;
				
				
				int len = jarray.length();
				
				String accident_no,accident_id,form,accident_time,submit_user;
				for(int i=0;i<len;i++){
					
					postJson=jarray.getJSONObject(i);
					accident_no=postJson.getString("accident_no");
					accident_id=postJson.getString("accident_id");
					form=postJson.getString("form");
					accident_time=postJson.getString("accident_time");
					submit_user=postJson.getString("submit_user");
					

					Map<String,Object> map =new HashMap<String,Object>();
					map.put("accident_no", accident_no);
					map.put("accident_id", accident_id);
					map.put("form", form);
					map.put("accident_time", accident_time);
					map.put("submit_user", submit_user);
					more.add(map);
				}
				
				// The shown list grows on the UI thread, where the adapter reads it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						mListItems.addAll(more);//更新数据
						adapter.notifyDataSetChanged();
					}
				});
		
				
		}
		
		/**
		 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and
		 * returns the bytes; an empty stream gives an empty array.
		 */
		public static byte[] readStream(InputStream inStream) throws Exception{
		    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		    byte[] buffer = new byte[1024];  
		    int len = 0;  
		    while ((len = inStream.read(buffer)) != -1) {  
		        outputStream.write(buffer, 0, len);  
		    }  
		    outputStream.close();  
		    inStream.close();  
		    return outputStream.toByteArray();  
		}
		/**
		 * Holds no copy of the rows: counts, items and views all come from mListItems, and the
		 * item id is just the position.
		 */
		public class MyListAdapter extends BaseAdapter{

			private LayoutInflater inflater;
			
			public MyListAdapter(Context context) {
				inflater= LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				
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
			public View getView(int position, View convertView, ViewGroup parent) {
	
				// A new row view is inflated on each call and convertView is ignored. accident_no
				// goes into create_userText, form, time and id into their fields, and
				// detail_urlText keeps the layout's text; ClickEvent reads the row back from these
				// views.
				View mView=inflater.inflate(R.layout.work_flowitem2, null);

				TextView create_user = (TextView) mView.findViewById(R.id.create_userText);
				TextView process_name = (TextView) mView.findViewById(R.id.process_nameText);
				TextView create_time = (TextView) mView.findViewById(R.id.create_timeText);
				TextView q_id = (TextView) mView.findViewById(R.id.q_idText);
				TextView detail_url = (TextView) mView.findViewById(R.id.detail_urlText);
				
				
				create_user.setText((String)mListItems.get(position).get("accident_no"));
				process_name.setText((String)mListItems.get(position).get("form"));
				create_time.setText((String)mListItems.get(position).get("accident_time"));
				q_id.setText((String)mListItems.get(position).get("accident_id"));
				
				return mView;
			}
			
		}
		//listview Event
		private class ClickEvent implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The record number and id are read from the clicked row's text views, not from
				// mListItems.
				TextView Url=(TextView) arg1.findViewById(R.id.detail_urlText);
				TextView accidentNo=(TextView) arg1.findViewById(R.id.create_userText);
				TextView qId=(TextView) arg1.findViewById(R.id.q_idText);
				String qidTextStr=(String) qId.getText();
				
				String UrlText=(String) Url.getText();
				
				String detailAddress = httprequest.getDetailAddress(OaUrl);
				String getURL=detailAddress+UrlText;
				
				// The detail screen receives the status, the accident number and the id.
				Intent accidenttreatment=new Intent(Pendinglist.this,AccidentShowView.class);
				accidenttreatment.putExtra("status", status);
				accidenttreatment.putExtra("accident_no", accidentNo.getText().toString());
				accidenttreatment.putExtra("id", qidTextStr);
				startActivity(accidenttreatment);			
			}
		}
		//显示刷新完毕
		public void showtoast(){
			// Uses a custom toast layout stretched across the width at the top; at density 2.0 the
			// 50 dp offset becomes 100 px.
			View view1 =getLayoutInflater().inflate(R.layout.toast, null);
			Toast toast = new Toast(getApplicationContext());			
			toast.setView(view1);
			TextView toast_text = (TextView) view1.findViewById(R.id.toastinfo);
			toast_text.setText("刷新完毕");
			toast_text.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
			toast.show();
		}
		
		/**
		 * Builds a fresh list off the UI thread and posts the swap before doInBackground returns,
		 * so on the main looper the swap runs ahead of onPostExecute.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, String> {
			
			protected String doInBackground(Void... params) {
				
				final LinkedList<Map<String, Object>> reloaded=new LinkedList<Map<String,Object>>();
				try {
					reloaded.addAll(getJSONArray(OaUrl+weburl));
				} catch (Exception e) {
					e.printStackTrace();
					return "OK";
				}
				// The shown list is replaced on the UI thread, where the adapter reads it, and the
				// adapter is told at once. If the reload throws, the shown rows stay.
				handler.post(new Runnable() {

					@Override
					public void run() {
						mListItems.clear();
						mListItems.addAll(reloaded);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
				});
				return "OK";
			}

			@Override
			protected void onPostExecute(String result) {
				
				// The refresh indicator ends and the toast shows whether or not the reload
				// succeeded.
				if(adapter!=null){
			    	adapter.notifyDataSetChanged();
			    }
				 mlistview.onRefreshComplete();
				 showtoast();
				 // An empty result switches to the no-data view, which onResume checks to choose
				 // between Getlist and GetDataTask.
				 if(mListItems.size()==0){
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
		
		public void NewWork(View view){
			
		}
		/**
		 * Posts an empty form to the accident-number URL with the session cookie and reads the
		 * body line by line. A JSON object there sets the accident_no and id fields, which
		 * onPostExecute passes to NewAccidentTreatment.
		 */
		private class NewWorkTask extends AsyncTask<Void, Void, String>{

			@Override
			protected String doInBackground(Void... params) {
				String accidentNoUrl=OaUrl+getString(R.string.url_accident_no);
				HttpPost httppost=new HttpPost(accidentNoUrl);
				httppost.setHeader("Cookie", phpsessidName+"="+Psession);
				List<NameValuePair> nvps= new ArrayList<NameValuePair>();
			
				try {
				    httppost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
					HttpClient httpclient=new DefaultHttpClient();
					HttpResponse response=httpclient.execute(httppost);
					 
					StringBuilder str = new StringBuilder();  

					// Only a 200 response is read; any other status leaves accident_no and id with
					// their earlier values.
					if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						
						 BufferedReader reader = new BufferedReader( new InputStreamReader(response.getEntity() .getContent()));
						String line = reader.readLine();
              
						while( line != null ){
							
							str.append(line);
							
							line = reader.readLine();
							
						}
						String json=str.toString();
						// An HTML page instead of JSON is taken as a lost session and sends the
						// user to login.
						if(json.startsWith("<!DOCTYPE html")||json.startsWith("<html")){
							Intent login = new Intent();
							login.putExtra("RELOGIN", "isLost");
							login.setClass(Pendinglist.this, login.class);
							startActivity(login);
							finish();
						}
						JSONObject jsonObject = new JSONObject(str.toString());
						accident_no=jsonObject.getString("accident_no");
						id=jsonObject.getString("id");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A refused connection is also sent to the login screen with RELOGIN=isLost.
					if(e instanceof HttpHostConnectException){
						Intent login = new Intent();
						login.putExtra("RELOGIN", "isLost");
						login.setClass(Pendinglist.this, login.class);
						startActivity(login);
						finish();
					}
				}
				return accident_no;
			}

			@Override
			protected void onPostExecute(String result) {
				Intent intent=new Intent(Pendinglist.this,NewAccidentTreatment.class);
				intent.putExtra("accident_no",result);
				intent.putExtra("id",id);
				startActivity(intent);
				LoadingHide();
				
				super.onPostExecute(result);
			}
			
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Any pause, including the one caused by opening a record, marks the list for
			// reloading.
			isListChange=true;
			
		}
		@Override
		protected void onResume() {
			super.onResume();
			if(isListChange){
				// If the no-data view is showing, the list view is restored and Getlist rebuilds
				// the adapter from scratch; otherwise GetDataTask refreshes the existing adapter.
				if(nodata_layout.getVisibility()==View.VISIBLE){
					nodata_layout.setVisibility(View.GONE);
					actualListView.setVisibility(View.VISIBLE);
					Getlist getlist = new Getlist();
					getlist.execute();
				}else{
					GetDataTask getDataTask = new GetDataTask();
					getDataTask.execute();
				}
				isListChange=false;
			}
			
			
		}
		public void OnBackToMain(View v){
			finish();
		}
}
