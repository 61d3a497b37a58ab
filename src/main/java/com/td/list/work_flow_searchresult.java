/*
 * Shows the results of a workflow search in a paged list, and opens a detail screen when a row is
 * tapped. onCreate takes the search criteria from the intent and the server address and session
 * from the "login" preferences, then starts SearchAsync, which POSTs the criteria and fills the
 * static mListItems. MyListAdapter draws rows straight from mListItems. getMore appends further
 * pages, sending the current row count as the offset, and is triggered either by the footer button
 * or by stopping a scroll at the list's end. Parsed rows are added to mListItems and the adapter
 * is notified through the main-thread handler.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshListView;
import com.td.view.work_flowview2;
import com.td.view.work_flowview_done;

import java.io.BufferedReader;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class work_flow_searchresult extends BaseActivity 
implements AbsListView.OnScrollListener{
	/**
	 * run_id, run_name, fType, type and id come from the intent extras, and OaUrl, Psession and
	 * Uid from the "login" preferences. weburl is the path appended to OaUrl for every request.
	 */
	private String OaUrl,Psession,weburl,Uid,run_id,run_name,fType,type,id;
	private SharedPreferences Shared;
	private PullToRefreshListView mlistview;
	/**
	 * SearchAsync replaces this list wholesale, and getMore appends to it. The adapter reads it on
	 * every call, and its size is the paging offset sent to the server. Because the field is
	 * static, it outlives this activity instance.
	 */
	private static LinkedList<Map<String,Object>> mListItems;
	private MyListAdapter adapter;
	/**
	 * Cookie name read from resources; it is joined with Psession as "name=value" in each
	 * request's Cookie header.
	 */
	private static String  phpsessidName;
	private Button imageButton1;
	private HttpRequest httprequest;
	private RelativeLayout loadingLayout;
	private Handler handler;
	private LinearLayout layout,datanull;
	private ImageView loadinggif,mTopImageView;
	private AnimationDrawable anim;
	/**
	 * Footer view holding the "more" button (morebutton) and a loading row (loadingLayout); the
	 * code shows exactly one of the two at a time while a page is loading.
	 */
	private View moreview;
	private TextView moretext,textView1;
	private RelativeLayout morebutton;
	private ListView actualListView;
	private int  lastVisibleIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowlist);
		textView1=(TextView)findViewById(R.id.textView1);
		textView1.setText("查询结果");
		imageButton1=(Button)findViewById(R.id.imageButton1);
		imageButton1.setVisibility(View.GONE);
		//获取intent传入的查询条件
		Intent intent=getIntent();
		run_id=intent.getStringExtra("run_id");
		run_name=intent.getStringExtra("run_name");
		fType=intent.getStringExtra("FTYPE");
		type=intent.getStringExtra("type");
		id=intent.getStringExtra("id");
		//获取配置数据SharedPreferences文件
		Shared=getSharedPreferences("login",MODE_PRIVATE);		
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		phpsessidName=getString(R.string.sessid_name);
		if("splitApp".equals(type)){
			if("todo".equals(fType)){
				weburl="/mobile/custom/index/id/"+id+"/action/index";
			}else if("over".equals(fType)){
				weburl="/mobile/custom/index/id/"+id+"/action/over";
			}
		}else{
			weburl=getString(R.string.url_work_flow);//工作流的网络连接
		}
		layout=(LinearLayout)findViewById(R.id.linearLayout1); //加载动画的linearLayout
		loadinggif=(ImageView)findViewById(R.id.imageView2); //加载动画
		datanull=(LinearLayout)findViewById(R.id.nodata_layout);//数据为null的linearlayout

		// Inflated without a parent; it is attached to the list only when the first page has at
		// least 10 rows.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview=(PullToRefreshListView)findViewById(R.id.work_flowlist);
		mTopImageView=(ImageView) findViewById(R.id.btn_backtotop);
		httprequest=new HttpRequest();
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler=new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView=mlistview.getRefreshableView();
		// The footer click waits 2000 ms, then runs getMore on a new thread. getMore posts its
		// parsing to the handler before this thread posts the footer reset, so the main thread
		// appends the rows first and then restores the button.
		morebutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				// The runnable runs on the thread that created the handler, which is the main
				// thread in onCreate. The request runs on a worker thread, and the footer views are
				// changed back on the main thread.
				handler.postDelayed(new Runnable(){
					public void run(){
						new Thread(){
							public void run(){
						try {
							//添加更多数据
							getMore(OaUrl+weburl);
						} catch (Exception e) {
							e.printStackTrace();
						};
						handler.post(new Runnable(){
							public void run(){
						morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
							}
						});
							}
						}.start();
					}

				}, 2000);
			}

		});
		//启动加载动画
		anim=(AnimationDrawable)loadinggif.getBackground();
		// The background is cast to an AnimationDrawable; stopping it first makes start() run the
		// animation again from its first frame.
		anim.stop();
		anim.start();
		//异步加载数据
		new SearchAsync().execute();
		// Item taps go to ClickEvent, and scroll events reach this activity's onScroll and
		// onScrollStateChanged, which drive automatic paging.
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);  
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  

	} 
	/**
	 * Sends A=getMore, RUN_ID, RUN_NAME and CURRITERMS, unlike the first search, which sends FTYPE
	 * and no offset. CURRITERMS is the current row count, so with 10 rows loaded it sends "10".
	 * The network call runs on the caller's thread, while parsing and appending are posted to the
	 * handler. Exceptions are printed and swallowed.
	 */
	public void getMore(String url) throws Exception{
		HttpPost httpPost=new HttpPost(url);
		httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("A","getMore"));
		pairs.add(new BasicNameValuePair("RUN_ID",run_id));
		pairs.add(new BasicNameValuePair("RUN_NAME",run_name));
		pairs.add(new BasicNameValuePair("CURRITERMS",String.valueOf(mListItems.size())));
		try{
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpClient httpClient=new DefaultHttpClient();
			HttpResponse response=httpClient.execute(httpPost);
			StringBuilder builder=new StringBuilder();
			// Only an HTTP 200 response is read; any other status leaves the list and footer
			// unchanged.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()));
				// readLine drops the line breaks, so a multi-line body is joined without
				// separators before JSON parsing.
				for(String s=bufferedReader.readLine();s!=null;s=bufferedReader.readLine()){

					builder.append(s);
				}
				final String result=builder.toString();
				System.out.println("getMore()---------"+"result===="+result);
				// Posted to the handler so that mListItems and the adapter change on the main
				// thread, the same thread that reads them in getView.
				handler.post(new Runnable(){
					public void run(){
						try{
				// Either end marker turns off scroll loading and shows the all-loaded text.
				// Parsing still runs afterwards. "[]" gives zero rows. "\"NOMOREDATA\"" is not a
				// JSON array, so the JSONArray constructor throws and the catch below absorbs it.
				if(result.equals("\"NOMOREDATA\"")||result.equals("[]")){
					actualListView.setOnScrollListener(null);
					moreview.setOnClickListener(null);
					moretext.setText(getString(R.string.all_been_loaded));
					moreview.setFadingEdgeLength(0);
				}
				JSONArray jSONArray=new JSONArray(result);
				int len=jSONArray.length();
				for(int i=0;i<len;i++){
					JSONObject jsonObject=jSONArray.getJSONObject(i);
					String q_id=jsonObject.getString("q_id");
					String process_name=jsonObject.getString("process_name");
					String create_time=jsonObject.getString("create_time");
					String create_user=jsonObject.getString("create_user");
					String detail_url=jsonObject.getString("detail_url");
					/**	将取到JSONObject转换成Map集合*/
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("q_id", q_id);
					map.put("process_name", process_name);
					map.put("create_user", create_user);
					map.put("create_time", create_time);
					map.put("detail_url", detail_url);
					mListItems.add(map);
				}
				adapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**解析Json字符串*/
	private LinkedList<Map<String,Object>> getJSONArray(String url)throws Exception{
		LinkedList<Map<String,Object>> list=new LinkedList<Map<String,Object>>();
		String result=httprequest.getDataList(url, Psession, "index", Uid);//访问PHP  获取json
		if(result.equals("\"NODATA\"")){
			return list;
		}
		JSONArray jSONArray=new JSONArray(result);
		int len=jSONArray.length();
		for(int i=0;i<len;i++){
			JSONObject jsonObject=jSONArray.getJSONObject(i);
			String q_id=jsonObject.getString("q_id");
			String process_name=jsonObject.getString("process_name");
			String create_time=jsonObject.getString("create_time");
			String create_user=jsonObject.getString("create_user");
			String detail_url=jsonObject.getString("detail_url");
			/**	将取到JSONObject转换成Map集合*/
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("q_id", q_id);
			map.put("process_name", process_name);
			map.put("create_user", create_user);
			map.put("create_time", create_time);
			map.put("detail_url", detail_url);
			list.add(map);
		}
		return list;
	}
	/**
	 * POSTs RUN_ID, RUN_NAME and FTYPE to OaUrl+weburl. A non-200 status returns an empty list. An
	 * error part-way through parsing is caught here, so the rows already added are still returned.
	 */
	public LinkedList<Map<String,Object>> getSearchResultList(String currItems) throws Exception{
		LinkedList<Map<String,Object>> items=new LinkedList<Map<String,Object>>();
		HttpPost httpPost=new HttpPost(OaUrl+weburl);
		httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> pairs=new ArrayList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("RUN_ID",run_id));
		pairs.add(new BasicNameValuePair("RUN_NAME",run_name));
		pairs.add(new BasicNameValuePair("FTYPE",fType));

		try{
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpClient httpClient=new DefaultHttpClient();
			HttpResponse response=httpClient.execute(httpPost);
			StringBuilder builder=new StringBuilder();
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				for(String s=bufferedReader.readLine();s!=null;s=bufferedReader.readLine()){
					builder.append(s);
				}
				String result=builder.toString();
				System.out.println("getSearchResultList------"+"result======"+result);
				JSONArray jSONArray=new JSONArray(result);
				int len=jSONArray.length();
				for(int i=0;i<len;i++){
					JSONObject jsonObject=jSONArray.getJSONObject(i);
					String q_id=jsonObject.getString("q_id");
					String process_name=jsonObject.getString("process_name");
					String create_time=jsonObject.getString("create_time");
					String create_user=jsonObject.getString("create_user");
					String detail_url=jsonObject.getString("detail_url");
					/**	将取到JSONObject转换成Map集合*/
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("q_id", q_id);
					map.put("process_name", process_name);
					map.put("create_user", create_user);
					map.put("create_time", create_time);
					map.put("detail_url", detail_url);
					items.add(map);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return items;

	}
	//ListView的点击事件
	private class ClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer row is skipped here because its loading is handled by morebutton's own
			// listener.
			if(view==moreview){
				return;
			}
			// The URL and id are read back from the row's TextViews rather than from mListItems;
			// getText returns a CharSequence that is cast to String.
			String url=(String)((TextView)view.findViewById(R.id.detail_urlText)).getText();
			String q_id=(String)((TextView)view.findViewById(R.id.q_idText)).getText();
			// The last path segment picks the screen: for example, ".../action/index" gives
			// "index" and opens work_flowview2, while "over" or any other segment opens
			// work_flowview_done.
			String detailtype=url.substring(url.lastIndexOf("/")+1);//获取链接最后字符串  用于判断是哪级的链接
			Intent intent;
			System.out.println("ClickEvent-------"+"type"+"==="+detailtype);
			// The stored detail_url is relative; it is prefixed with the detail address that
			// HttpRequest derives from OaUrl before being passed on.
			url=httprequest.getDetailAddress(OaUrl)+url;
			if (detailtype.equals("index")){
				intent=new Intent(work_flow_searchresult.this,work_flowview2.class);
			}else{
				intent=new Intent(work_flow_searchresult.this,work_flowview_done.class);
			}
			intent.putExtra("detail_url", url);
			intent.putExtra("q_id", q_id);
			startActivity(intent);
		}

	}
	//自定义的 适配器
	public class  MyListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MyListAdapter(Context context){
			this.inflater=LayoutInflater.from(context);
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
			// A new row view is inflated on every call instead of reusing convertView, so each row
			// is built from scratch.
			convertView=inflater.inflate(R.layout.work_flowitem2, null);
			TextView create_userText=(TextView)convertView.findViewById(R.id.create_userText);
			TextView process_nameText=(TextView)convertView.findViewById(R.id.process_nameText);
			TextView create_timeText=(TextView)convertView.findViewById(R.id.create_timeText);
			TextView q_idText=(TextView)convertView.findViewById(R.id.q_idText);
			TextView detail_urlText=(TextView)convertView.findViewById(R.id.detail_urlText);
			create_userText.setText((String)mListItems.get(position).get("create_user"));
			process_nameText.setText((String)mListItems.get(position).get("process_name"));
			create_timeText.setText((String)mListItems.get(position).get("create_time"));
			q_idText.setText((String)mListItems.get(position).get("q_id"));
			detail_urlText.setText((String)mListItems.get(position).get("detail_url"));
			return convertView;
		}
	}
	//异步任务，用于访问网络
	private class SearchAsync extends AsyncTask<Void, Void, LinkedList<Map<String,Object>>>{
		@Override
		protected LinkedList<Map<String,Object>>  doInBackground(Void... params) {
			try {
				System.out.println("run_id===="+run_id+",run_name===="+run_name);
				// Runs off the main thread and replaces the shared list. getSearchResultList
				// catches its own network and parse errors, so an error normally shows up here as
				// an empty or partial list.
				mListItems=getSearchResultList("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);//gone掉加载动画所在的linearlayout

			try{
				// With no rows, the list and the back-to-top button are hidden and the empty-data
				// layout is shown instead.
				if(mListItems.size()==0){//没有数据的情况
					actualListView.setVisibility(View.GONE);
					datanull.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else{
					// For example, a first page of 7 rows gets no footer, while 10 or more rows
					// add the "more" footer.
					if(mListItems.size()<10){//数据不满10条不要加载更多
						adapter=new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					}else{
						// The footer is added before setAdapter because older ListView versions
						// accept footers only before an adapter is set.
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(false);
						adapter=new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter); //设置adapter
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 5 with 6 visible items gives 10. These
		// positions count header and footer views as well as data rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount -1; 
	}
	
	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// Loading starts only when scrolling comes to rest and the last visible position equals
		// the row count. With no header before the rows, 10 rows put the footer at position 10, so
		// showing it fully triggers the load.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()){ 
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
			// This runnable runs on the main thread after 1000 ms. getMore posts its parsing as a
			// later message, so the footer is restored here before the new rows are appended.
			handler.postDelayed(new Runnable(){
				public void run(){
					try {
						//添加更多数据
						getMore(OaUrl+weburl);
					} catch (Exception e) {
						e.printStackTrace();
					};
					morebutton.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

			}, 1000);
		}           
	}

	//点击头上 关闭当前页面
	public  void OnBackToMain(View view){ 
		// Closes this screen; the View parameter gives the signature Android requires for a method
		// named in a layout's android:onClick attribute.
		finish();
	}
}
