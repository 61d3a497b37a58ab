/*
 * Shows a paged, pull-to-refresh list of news items fetched as JSON from the server address saved
 * at login. onCreate wires the views and starts Getlist, which loads the first page in the
 * background and only then creates the adapter and decides whether a "more" footer is needed.
 * Pulling down runs GetDataTask, which asks for items newer than the first row's q_id and puts
 * them on top. Tapping the footer or scrolling onto it runs MoreTask, which asks for items after
 * the current count and appends them. Every item is a map of string fields held in the shared
 * mListItems, which the adapter reads for each row.
 */
package com.td.list;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.td.view.newsview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own scroll listener, so that reaching the foot of the list can start the next
 * page.
 */
public class newslist extends BaseActivity implements AbsListView.OnScrollListener {
	private MyListAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate starts it empty and
	 * Getlist replaces it with the first page. Each map holds q_id, read_flag, subject, send_time,
	 * from_name, has_attachment, click_count, subject_color, detail_url and top.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private PullToRefreshListView mlistview;
	/**
	 * Count of items the last refresh brought; showtoast reports it and then sets it back to 0.
	 */
	private static int newsnum;
	private LinearLayout layout;
	private AnimationDrawable anim;
	private ImageView loadinggif;
	private RelativeLayout morebutton,loadingLayout;
	private TextView title,moretext;
	private HttpRequest httprequest;
	private float density;
	private ImageView mTopImageView;
	private ListView actualListView;
	private View moreview;
	private SharedPreferences Shared;
	private String OaUrl,Uid,Psession,weburl;
	private LinearLayout nodata_layout;
	/**
	 * Position of the last visible row, updated on every scroll and compared against the item
	 * count when scrolling stops.
	 */
	private int lastVisibleIndex;
	/**
	 * Set when a MoreTask is started and cleared in its onPostExecute; the scroll trigger checks
	 * it so that it does not start a second load while one runs.
	 */
	private boolean isLoadingMore =false;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		// Path appended to OaUrl for every list request made by the tasks below.
		weburl=getString(R.string.url_news);
		// Session values saved at login are read here, with "" when missing.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl","");
		Psession =Shared.getString("Psession","");
		Uid =Shared.getString("UID","");
		mListItems = new LinkedList<Map<String, Object>>();
		title=(TextView)findViewById(R.id.textView1);
		Intent intent=getIntent();
		String sectitle=intent.getStringExtra("title");
		title.setText(sectitle);
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		
		LayoutInflater inflater = getLayoutInflater();
		// The footer is inflated once here, but Getlist only attaches it when the first page has 7
		// or more items.
		moreview = inflater.inflate(R.layout.morebar, null);
		
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.newslist);
		mTopImageView = (ImageView)findViewById(R.id.btn_backtotop);
		httprequest=new HttpRequest();
		handler = new Handler();
		
		mlistview.setBackToTopView(mTopImageView);

		actualListView = mlistview.getRefreshableView();
		
		//下拉刷新事件

		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The network call runs off the UI thread, and the task calls onRefreshComplete
				// when it finishes.
				new GetDataTask().execute();
			}

		});

		//更多按钮的点击事件
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//设置正在加载更多

				isLoadingMore=true;
				new MoreTask().execute();
			}});
		
		//设置加载图片
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The animation used is the ImageView's background drawable, which replaces the one just
		// created.
		anim=(AnimationDrawable)loadinggif.getBackground();
		// start() does nothing on an AnimationDrawable that is already running, so stopping first
		// makes the start take effect.
		anim.stop();
		anim.start();
		
		// The adapter is only created when this task finishes, and the refresh and more paths
		// notify that adapter.
		new Getlist().execute();
		
		DisplayMetrics dm = new DisplayMetrics();
		// Screen density scales the toast's top offset in showtoast.
		density = getResources().getDisplayMetrics().density;
		
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	//为控制更多按钮的显示和消失，解析json
	private void toJson(String data) throws JSONException{
		// The whole response is compared, quotes included; on the quoted NOMOREDATA marker the
		// scroll trigger is removed and the footer text says everything has been loaded.
		if(data.equals("\"NOMOREDATA\""))
		{
			//返回NOMOREDATA则没有更多数据可加载了
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		// Each element becomes one map appended to the end of mListItems, so earlier pages stay
		// above later ones; top is read with optString, so a missing key gives "".
		JSONArray jsonarray=new JSONArray(data);
		int len=jsonarray.length();
		for(int i=0;i<len;i++){
			JSONObject IssueObj=jsonarray.getJSONObject(i);
			String q_id = IssueObj.getString("q_id");
			String read_flag= IssueObj.getString("read_flag");
			String subject= IssueObj.getString("subject");	
			String send_time= IssueObj.getString("send_time");
			String from_name= IssueObj.getString("from_name");
			String has_attachment= IssueObj.getString("has_attachment");
			String click_count= IssueObj.getString("click_count");
			String subject_color= IssueObj.getString("subject_color");
			String detail_url= IssueObj.getString("detail_url");
			String top= IssueObj.optString("top");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("click_count", click_count);
			map.put("subject_color", subject_color);
			map.put("detail_url", detail_url);
			map.put("top", top);
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Fetches the first page synchronously, so it has to run off the UI thread, as Getlist does. A
	 * quoted NODATA reply returns an empty list; an IsLost reply opens the login screen with
	 * RELOGIN set to isLost and finishes this one.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url)
			throws Exception {
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		String dataList = httprequest.getDataList(url, Psession, "news", Uid);
		if (dataList.equals("\"NODATA\"")) {
			return list;
		}
		if (dataList.equals("IsLost")){	
			Intent intent=new Intent();	
			intent.putExtra("RELOGIN", "isLost");			
			intent.setClass(this, login.class);
			startActivity(intent);				
			finish();
		}
		// A missing key other than top makes getString throw, which abandons the whole page and
		// leaves mListItems as Getlist had it.
		JSONArray jsonarray = new JSONArray(dataList);
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			JSONObject IssueObj = jsonarray.getJSONObject(i);
			String q_id = IssueObj.getString("q_id");
			String read_flag = IssueObj.getString("read_flag");
			String subject = IssueObj.getString("subject");
			String send_time = IssueObj.getString("send_time");
			String from_name = IssueObj.getString("from_name");
			String has_attachment = IssueObj.getString("has_attachment");
			String click_count = IssueObj.getString("click_count");
			String subject_color = IssueObj.getString("subject_color");
			String detail_url = IssueObj.getString("detail_url");
			String top = IssueObj.optString("top");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("click_count", click_count);
			map.put("subject_color", subject_color);
			map.put("detail_url", detail_url);
			map.put("top", top);
			list.add(map);
		}
		return list;

	}
	/**
	 * Runs on GetDataTask's background thread and anchors the request on the first shown item's
	 * q_id. On an empty list, get(0) throws IndexOutOfBoundsException, which GetDataTask catches,
	 * so nothing is added and newsnum stays 0.
	 */
	public void getRefresh(String url)throws Exception {
		Map<String, Object> mapID=mListItems.get(0);
		String qid=(String) mapID.get("q_id");
		String data = httprequest.getDataRefresh(url, Psession, "news",qid);
		JSONArray jsonarray = new JSONArray(data);
        // Set before any item is parsed; showtoast reads it after the task ends.
        newsnum=jsonarray.length();
		final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
		// Walks the array backwards with addFirst, so newItems keeps the array order: for [A, B,
		// C], i=2 gives [C], i=1 gives [B, C] and i=0 gives [A, B, C]. The test i + 1 > 0 means i
		// >= 0.
		for (int i = newsnum-1; i + 1 > 0; i--) {		
			JSONObject IssueObj = jsonarray.getJSONObject(i);
			String q_id = IssueObj.getString("q_id");
			String read_flag = IssueObj.getString("read_flag");
			String subject = IssueObj.getString("subject");
			String send_time = IssueObj.getString("send_time");
			String from_name = IssueObj.getString("from_name");
			String has_attachment = IssueObj.getString("has_attachment");
			String click_count = IssueObj.getString("click_count");
			String subject_color = IssueObj.getString("subject_color");
			String detail_url = IssueObj.getString("detail_url");
			String top = IssueObj.optString("top");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("click_count", click_count);
			map.put("subject_color", subject_color);
			map.put("detail_url", detail_url);
			map.put("top", top);
			newItems.addFirst(map);
		}
		// The shown list changes on the UI thread, and the adapter is told at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Inserting at index 0 puts the whole batch above the existing rows in one change.
				mListItems.addAll(0, newItems);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Sends the current item count as the offset; with 20 items loaded, the request carries "20".
	 * It parses and appends like toJson but fetches the data itself, and it compares the marker
	 * without quotes.
	 */
	public void getMore(String url)throws Exception {
		String data=httprequest.getDataMore(url, Psession, "news", String.valueOf(mListItems.size()));
		if (data.equals("NOMOREDATA")) {
			// status为NOMOREDATA则没有更多数据可加载了
			String str = getString(R.string.all_been_loaded);
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(str);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray jsonarray = new JSONArray(data);
		int len = jsonarray.length();
		for (int i = 0; i < len; i++) {
			JSONObject IssueObj = jsonarray.getJSONObject(i);
			String q_id = IssueObj.getString("q_id");
			String read_flag = IssueObj.getString("read_flag");
			String subject = IssueObj.getString("subject");
			String send_time = IssueObj.getString("send_time");
			String from_name = IssueObj.getString("from_name");
			String has_attachment = IssueObj.getString("has_attachment");
			String click_count = IssueObj.getString("click_count");
			String subject_color = IssueObj.getString("subject_color");
			String detail_url = IssueObj.getString("detail_url");
			String top = IssueObj.optString("top");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("from_name", from_name);
			map.put("has_attachment", has_attachment);
			map.put("click_count", click_count);
			map.put("subject_color", subject_color);
			map.put("detail_url", detail_url);
			map.put("top", top);
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1, then closes
	 * both streams, including the one the caller passed in.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}


	/**
	 * Shows a custom toast 50 dp below the top edge; with density 2.0 the offset is 100 px.
	 */
	public void showtoast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		TextView toastinfo = (TextView) layout.findViewById(R.id.toastinfo);
		if(newsnum==0){
			String newsitem = getString(R.string.no_newnews);
			toastinfo.setText(newsitem);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}else{
			String newsitem = getString(R.string.item_newnews);
			// The count is written before the resource text, for example 3 followed by the
			// item_newnews string.
			toastinfo.setText(newsnum + newsitem);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		// Because of this reset, a later refresh that fails before parsing reports no new items.
		newsnum=0;		
	}

    /**
     * Closes this screen; the View argument is not read.
     */
    public void OnBackToMain(View v){
    	
    	finish();
    	
    }
	/**
	 * For example, if rows 10 to 14 are visible, firstVisibleItem is 10, visibleItemCount is 5 and
	 * lastVisibleIndex is 14.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//在这里获取底部显示的点的位置，也就是最后一项显示的item位置
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}
	/**
	 * Fires when scrolling stops with the last visible position equal to getCount(), one past the
	 * last data index, where the footer sits; with 20 items that is position 20. isLoadingMore is
	 * set at once, so later scroll events in the 500 ms wait do not schedule another task.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果拉到最底部的更多按钮，自动加载更多
			if(lastVisibleIndex == adapter.getCount()&&!isLoadingMore)
			//如果滑动到了最底端并且停止滚动
			if(scrollState == SCROLL_STATE_IDLE){
				//设置正在加载更多
				isLoadingMore=true;
				// The Handler was created on the UI thread, so the delayed execute also runs
				// there, as AsyncTask requires.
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
	
	//更多按钮点击异步任务
	
	class MoreTask extends AsyncTask<Void, Void, String> {
		/**
		 * Swaps the footer's button for its loading row while the request runs; onPostExecute
		 * swaps them back.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		} 
		@Override
		protected String doInBackground(Void... params) {
			// The current size is the offset for the next page, and the raw response text is
			// passed on to toJson.
			String url = httprequest.getDataMore(OaUrl+weburl, Psession,"news",String.valueOf(mListItems.size()));
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//设置加载更多结束
			isLoadingMore=false;
			try {
				toJson(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//更新
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
	//下拉刷新异步任务
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				getRefresh(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> mListItems) {
			adapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			mlistview.onRefreshComplete();
			// The toast shows the newsnum set by getRefresh and then zeroes it.
			showtoast();
		
			super.onPostExecute(mListItems);

		}
	}
	// 事件监听 
	private class ClickEvent implements AdapterView.OnItemClickListener {
		/**
		 * Opens the detail screen for the tapped row, marking it read first.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {		
			TextView detailtext = (TextView)view.findViewById(R.id.detail_urlText); 			   
			// The more bar at the foot of the list is no row and opens nothing.
			if (detailtext == null) {
				return;
			}
			// An unread row is replaced by a copy with read_flag "1", so getView drops the unread
			// background. The copy has no top key, and getView's null check then leaves the top
			// marker hidden.
			if(mListItems.get(position).get("read_flag").equals("0")){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", mListItems.get(position).get("q_id"));
				map.put("subject", mListItems.get(position).get("subject"));
				map.put("send_time", mListItems.get(position).get(
						"send_time"));
				map.put("from_name", mListItems.get(position).get("from_name"));
				map.put("has_attachment", mListItems.get(position).get("has_attachment"));
				map.put("click_count", mListItems.get(position).get("click_count"));
				map.put("subject_color", mListItems.get(position).get("subject_color"));
				map.put("read_flag", "1");
				map.put("detail_url", mListItems.get(position).get("detail_url"));
				mListItems.set(position, map);	
			}
			adapter.notifyDataSetChanged();		
			String url=detailtext.getText().toString();
			// The detail URL is the row's hidden detail_url text, prefixed by the address that
			// HttpRequest derives from OaUrl.
			String urls=httprequest.getDetailAddress(OaUrl)+url;	
			Intent intent=new Intent(newslist.this,newsview.class);
			intent.putExtra("detail_url", urls);			  
			startActivity(intent);
		}
	}

	public final class ViewHolder {
		public TextView send_timeText;
		public TextView subjectText;
		public TextView q_idText;
		public TextView from_nameText,click_count,subject_colorText;
		public ImageView attachView;
	}

	/**
	 * Adapter over the shared mListItems: count and items come straight from it, and each id is
	 * the position.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			String countText = getString(R.string.hit_count);
			// A fresh row is inflated on every call and convertView is not reused, so the top,
			// attachment and unread markers start from the layout's defaults and need no
			// resetting.
			convertView = inflater.inflate(R.layout.newsitem, null);
			TextView detail_urlText = (TextView) convertView.findViewById(R.id.detail_urlText);
			TextView from_nameText = (TextView) convertView.findViewById(R.id.from_nameText);
			TextView subjectText = (TextView) convertView.findViewById(R.id.subjectText);
			TextView send_timeText = (TextView) convertView.findViewById(R.id.send_timeText);
			TextView q_idText= (TextView) convertView.findViewById(R.id.q_idText);
			TextView imgtop= (TextView) convertView.findViewById(R.id.imgtop);
			TextView click_countText= (TextView) convertView.findViewById(R.id.click_countText);
			ImageView attach = (ImageView) convertView.findViewById(R.id.attachView);
			TextView subject_color = (TextView) convertView.findViewById(R.id.subject_colorText);
			from_nameText.setText((String) mListItems.get(position).get("from_name"));
			subjectText.setText((String) mListItems.get(position).get("subject"));
			send_timeText.setText((String) mListItems.get(position).get("send_time"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			// The hit-count label is placed before the number.
			click_countText.setText(countText+(String) mListItems.get(position).get("click_count"));
			String readflag = (String) mListItems.get(position).get("read_flag");
			String subjectcolor = (String) mListItems.get(position).get("subject_color");
			String attachflag = (String) mListItems.get(position).get("has_attachment");
			String topFlag =(String) mListItems.get(position).get("top");
			subject_color.setText(subjectcolor);
			if(readflag.equals("0")){
				convertView.setBackgroundResource(R.drawable.readflag);
			}
			if(topFlag!=null){
				if(topFlag.equals("1")){
					imgtop.setVisibility(View.VISIBLE);
				}	
			}		
			// Reads subject_color as six hex digits with an optional leading '#': "#ff8000"
			// tokenizes to "ff8000" and gives r=255, g=128, b=0. An empty value keeps the layout's
			// color.
			if (!subjectcolor.equals(""))
			{	
				StringTokenizer st = new StringTokenizer(subjectcolor, "#");
				subjectcolor = st.nextToken();
				String redHex = subjectcolor.substring(0, 2);
				String greenHex = subjectcolor.substring(2, 4);
				String blueHex = subjectcolor.substring(4, 6);
				int r = Integer.valueOf(redHex, 16);
				int g = Integer.valueOf(greenHex, 16);
				int b = Integer.valueOf(blueHex, 16);
				subjectText.setTextColor(Color.rgb(r, g, b));
			}
			if(attachflag.equals("1")){
				attach.setVisibility(View.VISIBLE);
			}		
			return convertView;
		}
	}
	
	/**
	 * Loads the first page in the background, then builds the adapter on the UI thread.
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// On failure the exception is printed, and mListItems keeps the empty list from
				// onCreate, which leads to the no-data view.
				mListItems=getJSONArray(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return "OK";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The loading animation and its layout are removed whatever the outcome.
			anim.stop();
			layout.setVisibility(View.GONE);
			try{

				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
					// A pull-to-refresh after an empty load still needs an adapter to notify.
					adapter = new MyListAdapter(getApplicationContext());
				} else {
					// Fewer than 7 items show no footer. With 7 or more, the more bar is added
					// before setAdapter, the order that older Android ListViews require for
					// footers.
					if (mListItems.size() < 7) {
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					} else {
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(false);
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
}
