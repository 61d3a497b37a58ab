/*
 * Shows the signed-in user's conversations (one row per person or group) as a pull-to-refresh
 * list, loaded from the server by form POSTs that carry the saved session as a cookie. The first
 * load (Getlist) fills the static mListItems, which MyListAdapter reads directly. Later the list
 * is rebuilt in place by GetDataTask, which is started by a pull, by each resume after that first
 * load, and by a push broadcast. Next pages come from getMore, which is started by the footer
 * button or by scrolling onto the footer. Rows are only changed on the UI thread through handler,
 * and count tracks how many "user" rows have been loaded so the server knows where the next page
 * starts.
 */
package com.td.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.exitdialog;
import com.android.TongDagov.login;
import com.android.TongDagov.sendmessage;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.AsyncImageLoader;
import com.td.lib.BaseActivity;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.GroupMessageview;
import com.td.view.messageview;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as its own scroll listener, so it can tell when the more footer has scrolled into
 * view.
 */
public class messagelist extends BaseActivity implements AbsListView.OnScrollListener {
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private MyListAdapter adapter;
	/**
	 * Each row is a map with the keys q_id, read_flag, q_name, send_time, avatar, content, t,
	 * online and isfromme, all holding String values. It is static and shared by the adapter, both
	 * tasks, getMore and the click handler.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	public static final float[] IMG_NOTONLINE = {0.338F, 0.339F, 0.332F, 0.0F, 0.0F, 0.338F, 0.339F, 0.332F, 0.0F, 0.0F,
			0.338F, 0.339F, 0.332F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
	
	/**
	 * Set from the last full load or more call; getJSONArray tolerates a missing key, while in
	 * getMore a missing key aborts the page.
	 */
	private String update_time;
	/**
	 * Read once in onCreate from the "login" preferences; OaUrl is the server base that weburl and
	 * every avatar path are appended to, and Psession is sent as the cookie value named
	 * phpsessidName.
	 */
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private String phpsessidName;
	private String weburl;
	/**
	 * Parts of the morebar footer, which is attached to the list only when the first load returns
	 * 15 or more rows.
	 */
	private RelativeLayout morebutton;
	private View moreview;
	private View mask;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it from a worker thread
	 * runs on the UI thread.
	 */
	private Handler handler;

	/**
	 * Fetches the next page on a thread of its own, then brings the button back and tells the
	 * adapter on the UI thread. The more button and the scroll to the footer both post it.
	 */
	private final Runnable loadMore = new Runnable() {
		public void run() {
			new Thread(){
				public void run(){
					try {
						getMore(OaUrl+weburl);//调用getMore函数
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.post(new Runnable(){
						@Override
						public void run() {
							morebutton.setVisibility(View.VISIBLE);
							moreprogress.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
	};
	private ProgressBar moreprogress;
	private TextView moretext;
	private TextView loadingText;
	private LinearLayout operation_btn;
    /**
     * Adapter position of the last visible row as of the latest onScroll; it can equal
     * adapter.getCount() only when the footer is the last thing on screen.
     */
    private int lastVisibleIndex;
    DataReceiver dataReceiver;
    /**
     * Grows by one for each row with t equal to "user" loaded by getJSONArray or getMore.
     * GetDataTask counts its reloaded rows afresh. getMore sends it as CURRITERMS.
     */
    private int count=0;
    private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private LinearLayout nodata_layout;
	private static final int EXIT_DIALOG = 1;
    private static final int ADD_HUMEN_CODE = 2;  //返回选人代码
	/**
	 * Becomes 1 when the first Getlist finishes, so the onResume that follows onCreate does not
	 * start a second download while the first is still running.
	 */
	private int firstload=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.messagelist);
		mask=findViewById(R.id.mask);
		
		phpsessidName=this.getString(R.string.sessid_name);
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl=this.getString(R.string.url_message);
		// Both fall back to an empty string when no login has been stored.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");  
		// Inflated without a parent; it only becomes part of the list through addFooterView in
		// Getlist.
		moreview=getLayoutInflater().inflate(R.layout.morebar,  null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreprogress=(ProgressBar)moreview.findViewById(R.id.pg);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		loadingText=(TextView)moreview.findViewById(R.id.loadingText);	
		
		layout=(LinearLayout)findViewById(R.id.linearLayout1);	
		operation_btn=(LinearLayout)findViewById(R.id.operation_btn);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		// A placeholder: it is replaced below by the ImageView's own background animation before
		// being started.
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		
		
		// 设置一个广播接收者
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pushmsg_list");
		// The handler must exist before the receiver is registered, because a broadcast starts
		// GetDataTask, which posts to it.
		handler=new Handler();
		// 由于实例的是内部类，故直接传入实例即可。注册广播
		this.registerReceiver(dataReceiver, filter); 	
		mlistview = (PullToRefreshListView) findViewById(R.id.messagelist);
		
		actualListView = mlistview.getRefreshableView();

		// A pull reloads the whole list from the first page.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				 new GetDataTask().execute();
			}

		});
		morebutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				moreprogress.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				loadingText.setVisibility(View.VISIBLE);
				// getMore runs two seconds later on a background thread. The footer controls are
				// restored on the UI thread after it returns, even if it threw.
				handler.postDelayed(loadMore, 2000);
			}
			
		});

		
		// Stopping first makes start() restart the frames from the beginning.
		anim=(AnimationDrawable)loadinggif.getBackground();
		//加载动画
		anim.stop();
		anim.start();
		// The first load; the loading animation and layout stay visible until its onPostExecute.
		new Getlist().execute();
		// 注册OnItemClickListener(ListView的单击事件)
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		// Tapping the dim mask closes the new-chat menu opened by Operation and resets its toggle.
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		mask.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				operation_btn.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				hasClickOptation=false;
			}			
		});
		
		
	}
	// 网络获取								
	public LinkedList<Map<String, Object>> getJSONArray(String JasonURL) throws Exception {
		 // Posts ATYPE=refreshList and A=loadList and turns the JSON reply's data array into row
		 // maps in server order. Any exception, from the network or from parsing, is caught, so
		 // callers get the rows built so far: an empty list if nothing parsed.
		 LinkedList<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
		// 1.创建HttpPost対象,传递一个http地址
		HttpPost httpPost = new HttpPost(JasonURL);
		// The session travels only as this cookie; without it the server answers with a page
		// rather than JSON.
		httpPost.addHeader("Cookie", phpsessidName+"="+Psession);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ATYPE", "refreshList"));
		params.add(new BasicNameValuePair("A", "loadList"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			// 2. 执行POST请求
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			// Any status other than 200 skips parsing and returns the empty list.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without separators, which leaves a JSON body intact but removes
				// its line breaks.
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String JsonString = builder.toString();
				// A reply that begins with NODATA means there are no conversations, and the empty
				// list is returned before any JSON parsing.
				if(JsonString.startsWith("NODATA"))
				{
					if(JsonString.substring(6).length()>=0)
					return data;
				}
				// An HTML page instead of JSON is taken as an expired session: the login screen
				// opens with RELOGIN=isLost and this screen closes. The JSON parse below then
				// throws on the HTML and is caught, so the empty list comes back.
				if((JsonString.startsWith("<!DOCTYPE html"))||(JsonString.startsWith("<html")))
				{
					Intent intent=new Intent();
					intent.putExtra("RELOGIN", "isLost");
					intent.setClass(messagelist.this, login.class);
					startActivity(intent);
					finish();
				}
				// Expects an object whose "data" holds the rows as a JSON array, or as a string
				// containing one; rows of type "user" and "group" share the same fields.
				org.json.JSONObject jsonObject = new org.json.JSONObject(JsonString);
				update_time = jsonObject.optString("update_time");
				String datas = jsonObject.getString("data");
				JSONArray jsonArray = new JSONArray(datas);
				JSONObject itemObject;
				String q_id;
				String q_fromme;
				String q_content;
				String q_sendTime;
				String q_readFlag;
				String q_t;
				String q_name;
				String q_online;
				String q_avatar;

				for (int i = 0; i < jsonArray.length(); i++) {
					itemObject = jsonArray.getJSONObject(i);
					q_id = itemObject.getString("user_uid");
					q_readFlag = itemObject.getString("read_flag");
					q_name = itemObject.getString("user_name");
					q_sendTime = itemObject.getString("time");
					q_avatar = itemObject.getString("avatar");
					q_content = itemObject.getString("msg");
					q_t=itemObject.getString("t");
					// For example rows with t of user, group, user raise count by 2.
					if(q_t.equals("user")){
						count=count+1;
					}
					q_online=itemObject.getString("online");
					q_fromme=itemObject.getString("last_timestamps");
					Map<String, Object> temp = new HashMap<String, Object>();
					temp.put("q_id", q_id);
					temp.put("read_flag", q_readFlag);
					temp.put("q_name", q_name);
					temp.put("send_time", q_sendTime);
					temp.put("avatar", q_avatar);
					temp.put("content", q_content);
					temp.put("t", q_t);
					temp.put("online", q_online);
					temp.put("isfromme", q_fromme);

					// Rows keep the server's order, which is the order they are shown.
					data.add(temp);
					System.out.println("getJSONArray--------read_flag=======" + q_readFlag);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1, then
	 * closes the stream. A 2500-byte body, for example, typically arrives as 1024, 1024 and 452
	 * bytes.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			 bout.write(buffer, 0, len);
		}
		 bout.close();
		inputStream.close();
		 return bout.toByteArray();
	}
	
	// 返回
	public void OnBackToMain(View view) {
		 // Takes a View so it matches the signature of a layout click handler.
		 finish();
	}
	
	/**
	 * Opens the one-to-one compose screen; no result is expected back.
	 */
	public void OnNewMessage(){
		// 进入新的活动
		Intent intent = new Intent();
		intent.setClass(messagelist.this, sendmessage.class);
		startActivity(intent);
	}
	/**
	 * Opens the people picker for a group chat, with request 3 and type "message";
	 * onActivityResult below acts only on EXIT_DIALOG.
	 */
	public void OnNewGroup(){
		Intent intent = new Intent();
		intent.putExtra("request", 3);//选人模块种类
		intent.putExtra("type", "message");
		intent.setClass(messagelist.this,Tree_Structure_Activity.class);
		startActivityForResult(intent, ADD_HUMEN_CODE);
	}
	
	/**
	 * Renders mListItems directly, so any change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private AsyncImageLoader asyncImageLoader;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader();
			asyncImageLoader.setPsession(Psession);
			
		}

		/**
		 * The count excludes the footer, so the footer sits at position getCount() in the
		 * ListView.
		 */
		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		/**
		 * The row's position doubles as its id because rows have no numeric key of their own.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A fresh row is inflated on every call and convertView is not reused, so the image
			// callback below only ever searches this one row.
			View	 itemview=inflater.inflate(R.layout.messageitem, null);
			holder.q_nameText = (TextView) itemview.findViewById(R.id.q_nameText);
			holder.contentText = (TextView) itemview.findViewById(R.id.contentText);
			holder.send_timeText = (TextView) itemview.findViewById(R.id.send_timeText);
			holder.q_idText = (TextView) itemview.findViewById(R.id.q_idText);
			holder.unread_numText = (ImageView) itemview.findViewById(R.id.unread_numText);
			holder.attachView=(ImageView) itemview.findViewById(R.id.chatavatar);

			holder.q_nameText.setText((String) mListItems.get(position).get("q_name"));
			holder.contentText.setText(Html.fromHtml((String) mListItems.get(position).get("content")));
			holder.send_timeText.setText((String) mListItems.get(position).get("send_time"));
			holder.q_idText.setText((String) mListItems.get(position).get("q_id"));
			String readFlag = (String)mListItems.get(position).get("read_flag");			
			final String Avatar=(String)mListItems.get(position).get("avatar");
			String online = (String)mListItems.get(position).get("online");
			holder.contentText.setTextColor(Color.GRAY);
			String avatarurl=OaUrl+Avatar;
			// The full avatar URL is the tag, which lets the callback find this ImageView by that
			// URL once the download ends.
			holder.attachView.setTag(avatarurl);
			System.out.println("MyListAdapter-----用户头像：avatarurl======"+avatarurl);
			// The loader returns a drawable at once when it has the image already, otherwise null,
			// and calls back later with the downloaded image.
			Drawable cachedImage = asyncImageLoader.loadDrawable(avatarurl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) itemview.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// Until the download arrives, the built-in default avatar is shown.
			if (cachedImage == null) { 
				holder.attachView.setImageResource(R.mipmap.avatar0);
			}
			else {   
				holder.attachView.setImageDrawable(cachedImage);
			}

			if(online.equals("0"))
			{
				//目前没有对不在线的头像进行处理
			}

			// read_flag "1" marks the conversation unread and shows the unread marker; any other
			// value hides it.
			if(readFlag.equals("1"))
			holder.unread_numText.setVisibility(View.VISIBLE);
			else
			holder.unread_numText.setVisibility(View.GONE);

			return itemview;
		}
	}
	/**
	 * Runs the first load off the UI thread and then chooses between the empty view, a plain list
	 * and a list with the more footer.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>>{		
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// The static list is replaced outright here; getJSONArray never returns null, so
				// the size checks below are safe after a failed load.
				mListItems=getJSONArray(OaUrl+weburl);
			} catch (Exception e) {			
				e.printStackTrace();
			}
			return mListItems;
		}	
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result){
			// The loading animation and its layout are hidden whatever the outcome.
			anim.stop();
			layout.setVisibility(View.GONE);

			try {
				// 构造ListView的adapter（适配器）
				adapter = new MyListAdapter(getApplicationContext());
				// With no rows the adapter is built but not attached; GetDataTask attaches it
				// later when a reload succeeds.
				if(mListItems.size()==0){
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					
				}else if(mListItems.size()<15){
					// Fewer than 15 rows is taken as a single page, so no footer is added and
					// scrolling cannot trigger getMore.
					actualListView.setAdapter(adapter);
				}
				else{
					// The footer is added before setAdapter, which older Android versions require.
					// For example, 14 rows get no footer and 15 rows get one.
					actualListView.addFooterView(moreview);					
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when the load failed, so later resumes still retry through GetDataTask.
			firstload=1;
				super.onPostExecute(result);
		}
	}

	/**
	 * Opens a conversation: rows with t equal to "group" go to the group chat screen, all others
	 * to the one-to-one chat screen.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView id_text = (TextView) view.findViewById(R.id.q_idText);
			TextView name_text = (TextView) view.findViewById(R.id.q_nameText);
			// The more bar at the foot of the list is no row and opens nothing.
			if (id_text == null || name_text == null) {
				return;
			}
			// The list has no header view, so the click position indexes mListItems directly.
			if(((String) mListItems.get(position).get("t")).equals("group")){
				String q_id = (String) id_text.getText();   
			    String q_name = (String) name_text.getText();  
				Intent intent = new Intent(messagelist.this,GroupMessageview.class);			
				intent.putExtra("q_id", q_id);
				intent.putExtra("q_name", q_name);
				startActivity(intent);
			}
			else{

				String q_id = (String) id_text.getText();   
				String q_name = (String) name_text.getText();  
			
				Intent intent = new Intent(messagelist.this,messageview.class);				
				intent.putExtra("q_id", q_id);
				intent.putExtra("q_name", q_name);
				startActivity(intent);
			}
			// An opened unread row is marked read locally so its marker disappears at once,
			// without waiting for a reload.
			if(((String) mListItems.get(position).get("read_flag")).equals("1"))
			{           
				// A new map with read_flag "0" replaces the row rather than editing the shared map
				// in place.
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("q_id", (String) mListItems.get(position).get("q_id"));
				temp.put("q_name", (String) mListItems.get(position).get("q_name"));
				temp.put("send_time", (String) mListItems.get(position).get("send_time"));
				temp.put("avatar", (String) mListItems.get(position).get("avatar"));
				temp.put("online", (String) mListItems.get(position).get("online"));
				temp.put("content", (String) mListItems.get(position).get("content"));
				temp.put("t", (String) mListItems.get(position).get("t"));
				temp.put("isfromme", (String) mListItems.get(position).get("isfromme"));
				temp.put("read_flag", "0");
				mListItems.set(position, temp);
			}           
			// Redraws the list so the cleared unread marker shows.
			adapter.notifyDataSetChanged();		
		}
	}

	//下拉刷新：重新加载列表
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Reloads the first page like getJSONArray, but builds the new rows in a separate list and
		 * swaps them into mListItems on the UI thread. It returns 1 for success or a non-200 reply
		 * (which leaves the list as it was) and 0 for NODATA or any exception.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {		
 		System.out.println("-----------GetDataTask----------");
		HttpPost httpPost = new HttpPost(OaUrl+weburl);	
		httpPost.addHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ATYPE", "refreshList"));
		params.add(new BasicNameValuePair("A", "loadList"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			// 2. 执行POST请求
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			// On a non-200 reply nothing changes and the task still reports 1.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String JsonString = builder.toString();
				// NODATA reports 0, which shows the empty state.
				if(JsonString.startsWith("NODATA"))
				{
					if(JsonString.substring(6).length()>=0)
					return 0;
				}
				// Replaced only after the NODATA check, so a NODATA reply leaves the previous rows
				// in memory while the empty state is shown.
				final LinkedList<Map<String, Object>> items = new LinkedList<Map<String, Object>>();
				org.json.JSONObject jsonObject = new org.json.JSONObject(JsonString);
				String datas = jsonObject.getString("data");
				JSONArray jsonArray = new JSONArray(datas);
				JSONObject itemObject;
				 String q_id;
				 String q_fromme;
				 String q_content;
				 String q_sendTime;
				 String q_readFlag;
				 String q_t;
				 String q_name;
				 String q_online;
				 String q_avatar;

				// Reset before counting, so a later getMore asks for rows after the reloaded page,
				// not after everything loaded before.
				count=0;
				for (int i = 0; i < jsonArray.length(); i++) {
					itemObject = jsonArray.getJSONObject(i);
					q_id = itemObject.getString("user_uid");
					q_readFlag = itemObject.getString("read_flag");
					q_name = itemObject.getString("user_name");
					q_sendTime = itemObject.getString("time");
					q_avatar = itemObject.getString("avatar");
					q_content = itemObject.getString("msg");
					q_t=itemObject.getString("t");
					if(q_t.equals("user")){
						count=count+1;
					}
					q_online=itemObject.getString("online");
					q_fromme=itemObject.getString("last_timestamps");			
					Map<String, Object> temp = new HashMap<String, Object>();
					temp.put("q_id", q_id);
					temp.put("read_flag", q_readFlag);
					temp.put("q_name", q_name);
					temp.put("send_time", q_sendTime);
					temp.put("avatar", q_avatar);
					temp.put("content", q_content);
					temp.put("t", q_t);
					temp.put("online", q_online);
					temp.put("isfromme", q_fromme);
					items.add(temp);
					}					
				// The shown list changes on the UI thread, and the adapter is told at once.
				handler.post(new Runnable(){
					@Override
					public void run() {
						mListItems.clear();
						mListItems.addAll(items);
						adapter.notifyDataSetChanged();
					}
				});
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}	
     		// The swap was posted before this return, so it runs on the UI thread ahead of
     		// onPostExecute.
     		return 1;
		}
		
		@Override
		protected void onPostExecute(Integer mResult) {
			super.onPostExecute(mResult);
			// Ends the pull indicator on every outcome.
			mlistview.onRefreshComplete();
			// The adapter is attached again because the first load may have found no rows and
			// never attached it.
			if(mResult==1){
				actualListView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				actualListView.setAdapter(adapter);
			}else if(mResult==0){
				// Both NODATA and failures hide the list and show the empty state.
				actualListView.setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
			}
			
	}
	}
	// 监听广播的内部类   刷新列表用
	private class DataReceiver extends BroadcastReceiver {
		/**
		 * Registered in onCreate for the "pushmsg_list" action; it reloads only when the msgdata
		 * extra starts with "n^message" and ignores every other push.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String datas = intent.getStringExtra("msgdata");
           System.out.println("messagelist----DataReceiver----data===="+datas);
		if(datas.startsWith("n^message"))
		{
			new GetDataTask().execute();			
		}
		}
	} 
	/**
	 * True while the new-chat menu and its mask are shown; Operation toggles it, and the mask and
	 * both menu items clear it.
	 */
	boolean hasClickOptation=false;
	@Override
	protected void onResume() {
		// Each return to this screen after the first load reloads the list, for example after a
		// chat is read in another screen.
		if(firstload==1){
			new GetDataTask().execute();
		}
		super.onResume();
	}
	
	/**
	 * Holds a row's views while getView fills them in.
	 */
	public final class ViewHolder {
		public TextView q_nameText;
		public TextView contentText;
		public TextView send_timeText;
		public TextView q_idText;
		public TextView read_flagText;
		public ImageView attachView;
		public ImageView unread_numText;
		public TextView click_count;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, pressed without repeat, opens the exit dialog instead of closing the screen;
		// repeats from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {				
			Intent it = new Intent(messagelist.this, exitdialog.class);
			startActivityForResult(it, EXIT_DIALOG);					
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EXIT_DIALOG) {
			// A missing extra counts as 0, so only an explicit exit=1 ends the app.
			if (data != null && data.getIntExtra("exit", 0) == 1) {
				finish();
				// Ends the whole process, not only this screen.
				System.exit(0);
			}
		}
	}
	/**
	 * Toggles the new-chat menu. Each time it opens, the group and single chat entries get fresh
	 * listeners, each of which starts its screen and closes the menu.
	 */
	public void Operation(View v){
		if(hasClickOptation){
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation=false;}
		else{
			// The mask is shown together with the menu so a tap outside the menu closes it.
			hasClickOptation=true;
			mask.setVisibility(View.VISIBLE);
			operation_btn.setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.group_chat)).setOnClickListener(new  View.OnClickListener(){
				@Override
				public void onClick(View v) {
					OnNewGroup();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation=false;
				}
			});
			((RelativeLayout)findViewById(R.id.single_chat)).setOnClickListener(new  View.OnClickListener(){
				@Override
				public void onClick(View v) {
					OnNewMessage();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation=false;
				}
			});
		} 
		
	}
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example firstVisibleItem 10 with 6 visible rows gives 15.
		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Before the first load finishes the adapter is null, and scroll events are ignored.
		if (adapter != null) {  
		        // 最后一行已经展示到列表里面
		        if((lastVisibleIndex == adapter.getCount()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
					// Only reached when the footer is on screen: with 15 rows, the footer's
					// position 15 equals getCount(). Without a footer the last position is at most
					// getCount() minus 1, so this never fires.
					moreprogress.setVisibility(View.VISIBLE);
					morebutton.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					// Scrolling waits one second before loading, the button two.
					handler.postDelayed(loadMore, 1000);
		        }
			 
			 }
	}

	// 网络获取								
	public LinkedList<Map<String, Object>> getMore(String JasonURL) throws Exception {
		// Asks for the next page by sending the number of "user" rows held so far as CURRITERMS,
		// counts new "user" rows into count, and appends the parsed rows to mListItems on the UI
		// thread. Unlike getJSONArray it has no NODATA or login-page check, so such replies fail
		// to parse and are caught, and nothing is appended.
		LinkedList<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
		// 1.创建HttpPost対象,传递一个http地址
		HttpPost httpPost = new HttpPost(JasonURL);
		httpPost.addHeader("Cookie", phpsessidName+"="+Psession);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("A", "getmore"));
	    // For example after a first page holding 12 user rows and 3 group rows the server is sent
	    // 12.
	    params.add(new BasicNameValuePair("CURRITERMS", String.valueOf(count)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			// 2. 执行POST请求
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String JsonString = builder.toString();
				org.json.JSONObject jsonObject = new org.json.JSONObject(JsonString);
				// getString throws when update_time is missing, which aborts the whole page
				// through the catch below.
				update_time = jsonObject.getString("update_time");
				String datas = jsonObject.getString("data");
				JSONArray jsonArray = new JSONArray(datas);
				JSONObject itemObject;
				 String q_id;
				 String q_fromme;
				 String q_content;
				 String q_sendTime;
				 String q_readFlag;
				 String q_t;
				 String q_name;
				 String q_online;
				 String q_avatar;
				for (int i = 0; i < jsonArray.length(); i++) {
					itemObject = jsonArray.getJSONObject(i);
					q_id = itemObject.getString("user_uid");
					q_readFlag = itemObject.getString("read_flag");
					q_name = itemObject.getString("user_name");
					q_sendTime = itemObject.getString("time");
					q_avatar = itemObject.getString("avatar");
					q_content = itemObject.getString("msg");
					q_t=itemObject.getString("t");
					if(q_t.equals("user")){
						count=count+1;
					}
					q_online=itemObject.getString("online");
					q_fromme=itemObject.getString("last_timestamps");
					Map<String, Object> temp = new HashMap<String, Object>();
					temp.put("q_id", q_id);
					temp.put("read_flag", q_readFlag);
					temp.put("q_name", q_name);
					temp.put("send_time", q_sendTime);
					temp.put("avatar", q_avatar);
					temp.put("content", q_content);
					temp.put("t", q_t);
					temp.put("online", q_online);
					temp.put("isfromme", q_fromme);
					data.add(temp);
				}
				// The shown list grows on the UI thread, and the adapter is told at once.
				handler.post(new Runnable(){
					@Override
					public void run() {
						mListItems.addAll(data);
						adapter.notifyDataSetChanged();
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// loadMore ignores this return value; the rows reach the screen only through the posted
		// append above.
		return data;
	}
}
