/*
 * Shows a pull-to-refresh list of meetings fetched from the OA server and keeps it current through
 * three kinds of request. Getlist loads the first page through getJSONArray and swaps the whole
 * list in. Pull-to-refresh runs GetDataTask, whose getRefresh puts items newer than the first row
 * at the head. The more bar, or scrolling to the end, runs MoreTask, whose reply toJson appends.
 * All of them share the static mListItems, which MyListAdapter reads on every call, so each change
 * must be followed by notifyDataSetChanged on the UI thread; network work runs on AsyncTask
 * background threads.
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
import android.util.Log;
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

import com.android.TongDagov.NewMettingActivity;
import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.meetingview2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own inner ListView's scrolling so that paging can start when the end of the list
 * is reached.
 */
public class meetinglist extends BaseActivity implements AbsListView.OnScrollListener {
	private HttpRequest httprequest;
	/**
	 * Read from the login preferences in onCreate; OaUrl is the server base and weburl, from a
	 * string resource, is the meeting path appended to it for all three requests.
	 */
	private String OaUrl, Id, Psession, weburl;
	private SharedPreferences Shared;
	private MyListAdapter adapter;
	private TextView title;
	/**
	 * Request code for the new-meeting screen; onActivityResult clears and reloads the list when
	 * it returns.
	 */
	private final int NewCode = 5;
	/**
	 * Request code for the detail screen; it matches case 8 in onActivityResult.
	 */
	private static int DETAILSCODE = 8;
	/**
	 * Rows shown by the list, each a map of string fields keyed by their JSON names. Static, so it
	 * is shared by every instance of this activity.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	/**
	 * Screen density, used to turn 50 dp into pixels for the toast offset.
	 */
	private float density;
	/**
	 * listview组件
	 */
	private PullToRefreshListView mlistview;
	/**
	 * 返回顶部图标
	 */
	private ImageView mTopImageView;
	/**
	 * 刷新新增的会务数量
	 */
	private static int newsnum;

	private LinearLayout layout, nodata_layout;
	private AnimationDrawable anim;
	private ImageView loadinggif;

	/**
	 * 滚动到底部展示按钮
	 */
	private View moreview;
	private TextView moretext;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;// 分页进度条
	private ListView actualListView;
	/**
	 * True while a paging request is pending, so the scroll listener does not start a second one;
	 * cleared in MoreTask.onPostExecute.
	 */
	private boolean isLoadingMore = false;
	private Handler handler;
	/**
	 * Last visible position as reported by onScroll, checked against the adapter count when
	 * scrolling stops.
	 */
	private int lastVisibleIndex;
	private String[] urlArray;
	private String Uid;

	/**
	 * Reads the login values and wires the list, the more bar and the listeners. Then it starts
	 * the loading animation and the first Getlist load.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetinglist);

		// Session values saved at login; Psession goes with every request, and Uid only with the
		// first-page request.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		title = (TextView) findViewById(R.id.textView1);

		Intent intent = getIntent();

		// A fresh list on each create, since the static field may still hold rows from an earlier
		// instance.
		mListItems = new LinkedList<Map<String, Object>>();
		adapter = new MyListAdapter(this.getApplicationContext());
		

		String titleName = intent.getStringExtra("title");
		weburl = getString(R.string.url_meeting);
		title.setText(titleName);

		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// Inflated here, but Getlist adds it as a footer only when the first load has 7 or more
		// rows.
		moreview = getLayoutInflater().inflate(R.layout.morebar,null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);

		mlistview = (PullToRefreshListView) findViewById(R.id.newslist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest();
		handler = new Handler();

		mlistview.setBackToTopView(mTopImageView);
		// Rows, the footer and the item and scroll listeners all belong to the inner ListView, not
		// to the pull-to-refresh wrapper.
		actualListView = mlistview.getRefreshableView();
		mlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						new GetDataTask().execute(); // 加载刷新的数据
					}

				});

		// Manual paging; setting the flag first keeps the scroll listener from starting another
		// MoreTask meanwhile.
		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});

		// The animation runs until Getlist.onPostExecute stops it and hides the loading layout.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();// 先停止动画
		anim.start();

		new Getlist().execute();// 获取首页数据

		DisplayMetrics Metrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		actualListView.setOnItemClickListener(new ClickEvent());

		actualListView.setOnScrollListener(meetinglist.this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * 移动端待办拟发新会议点击事件
	 * 
	 */
	public void OnNewEmail(View view) {

		// Opened for a result so that onActivityResult reloads the list when the new-meeting
		// screen closes.
		Intent intent = new Intent(this, NewMettingActivity.class);
		startActivityForResult(intent, NewCode);

	}

	/**
	 * 待办展示界面返回请求方法
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both cases reload whatever resultCode the closed screen returned.
		switch (requestCode) {
		// The list is emptied first, and the ListView told, so if the reload fails the screen shows no
		// stale rows.
		case NewCode:// 编辑新会议后创建返回，刷新列表，展示所有新的待办
			mListItems.clear();
			adapter.notifyDataSetChanged();
			new Getlist().execute();
			break;
		// Return from the detail screen reloads without clearing, so the old rows stay visible
		// until Getlist swaps in the new list.
		case 8:// 待办编辑后返回刷新列表，展示所有新的待办
			new Getlist().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求会议列表，并将服务器返回的json数据转换为List类型
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url)
			throws Exception {
		// Runs on Getlist's background thread and returns one map per object in the server's
		// array, with the nine keys that MyListAdapter reads.
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		// This request names the meeting module and sends Uid; getRefresh and MoreTask send news
		// instead.
		String result = httprequest.getDataList(url, Psession, "meeting", Uid);
		Log.d("meetinglist", result);
		// The server's empty result is a JSON string, so the quotes are part of the text compared.
		// The empty list returned makes Getlist show nodata_layout.
		// This runs in Getlist's background thread, so the notice is shown through the UI thread's
		// handler.
		if (result.equals("\"NODATA\"")) {
			handler.post(new Runnable() {

				public void run() {
					Toast.makeText(meetinglist.this, "暂时无数据", Toast.LENGTH_SHORT).show();
				}
			});
			return listItems;
		} else if (result.equals("IsLost")) {

			// A lost session opens the login screen with the RELOGIN extra and finishes this
			// activity.
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(meetinglist.this, login.class);
			startActivity(intent);
			finish();

		}
		JSONArray jsonarral = new JSONArray(result);
		for (int i = 0, len = jsonarral.length(); i < len; i++) {
			JSONObject obj = jsonarral.getJSONObject(i);
			// getString throws when a key is missing, so one incomplete object ends the parse;
			// Getlist catches the exception and keeps the list it already held.
			String q_id = obj.getString("q_id");
			String read_flag = obj.getString("read_flag");
			String detail = obj.getString("detail_url");
			String name = obj.getString("name");
			String topic = obj.getString("topic");
			String meeting_address = obj.getString("meeting_address");
			String time = obj.getString("start_time");
			String end_time = obj.getString("end_time");
			String has_attachment = obj.getString("has_attachment");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("detail_url", detail);
			map.put("name", name);
			map.put("topic", topic);
			map.put("meeting_address", meeting_address);
			map.put("start_time", time);
			map.put("end_time", end_time);
			map.put("has_attachment", has_attachment);

			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * 刷新数据，展示出最新的待办列表
	 * 
	 * @param url
	 * @throws Exception
	 */
	public void getRefresh(String url) throws Exception {
		// Runs on GetDataTask's background thread and fetches only items newer than the current
		// first row.
		Map<String, Object> map;
		// The first row's q_id is sent as the reference point for newer items.
		String last_qid = (String) mListItems.get(0).get("q_id");
		String result = httprequest.getDataRefresh(url, Psession, "news",
				last_qid);
		JSONArray jsonarral = new JSONArray(result);
		// Kept in a static field for showtoast, which reads it after GetDataTask finishes and then
		// resets it to 0.
		newsnum = jsonarral.length();
		final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
		// Walks the array from last to first and pushes each item onto the head of newItems. This
		// keeps the server order: for [A,B,C] it adds C, then B, then A, giving A,B,C, which go
		// before the old items.
		for (int i = newsnum - 1; i + 1 > 0; --i) {
			JSONObject obj = jsonarral.getJSONObject(i);
			String q_id = obj.getString("q_id");
			String read_flag = obj.getString("read_flag");
			String detail = obj.getString("detail_url");
			String name = obj.getString("name");
			String topic = obj.getString("topic");
			String meeting_address = obj.getString("meeting_address");
			String time = obj.getString("start_time");
			String end_time = obj.getString("end_time");
			String has_attachment = obj.getString("has_attachment");

			map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("detail_url", detail);
			map.put("name", name);
			map.put("topic", topic);
			map.put("meeting_address", meeting_address);
			map.put("start_time", time);
			map.put("end_time", end_time);
			map.put("has_attachment", has_attachment);
			newItems.addFirst(map);
		}
		// The shown list changes on the UI thread, and the adapter is told at once.
		handler.post(new Runnable() {

			public void run() {
				mListItems.addAll(0, newItems);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取输入流的全部内容并关闭流
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream at most 1024 bytes per read until read returns -1, then closes both
		// streams; 2500 bytes take at least three reads.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 自定义adapter类，用于展示待办新会议列表项
	 * 
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the static list on every call, so when Getlist replaces mListItems the change
			// shows without a new adapter.
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ClickEvent looks rows up by position in mListItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call and convertView is not reused, so the read
			// background and the attachment icon set below start from the layout's defaults each
			// time.
			convertView = this.inflater.inflate(R.layout.meetingitem, null);

			// These hidden-value views carry the q_id and detail URL that ClickEvent reads back
			// from the tapped row.
			TextView q_id = (TextView) convertView.findViewById(R.id.q_idText);
			TextView detail_url = (TextView) convertView
					.findViewById(R.id.detail_urlText);
			TextView nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			TextView topicText = (TextView) convertView
					.findViewById(R.id.topicText);
			TextView meeting_addressText = (TextView) convertView
					.findViewById(R.id.meeting_addressText);
			TextView start_timeText = (TextView) convertView
					.findViewById(R.id.start_timeText);
			TextView end_timeText = (TextView) convertView
					.findViewById(R.id.end_timeText);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.attachView);

			q_id.setText((String) mListItems.get(position).get("q_id"));
			detail_url.setText((String) mListItems.get(position).get(
					"detail_url"));

			nameText.setText((String) mListItems.get(position).get("name"));
			topicText.setText((String) mListItems.get(position).get("topic"));
			meeting_addressText.setText((String) mListItems.get(position).get(
					"meeting_address"));
			// end_timeText shows the meeting address under the place label, and
			// meeting_addressText is hidden, so the address appears once.
			start_timeText.setText("时间：" + (String) mListItems.get(position).get("start_time"));
			end_timeText.setText("地点："+ (String) mListItems.get(position).get(
					"meeting_address"));
			meeting_addressText.setVisibility(View.GONE);
			String read_flag = (String) mListItems.get(position).get(
					"read_flag");
			// A read_flag of 0 marks an unread meeting, drawn with the readflag background;
			// ClickEvent changes it to 1.
			if (read_flag.equals("0")) {
				convertView.setBackgroundResource(R.drawable.readflag);
			}

			String has_attachment = (String) mListItems.get(position).get(
					"has_attachment");
			// A has_attachment of 1 shows the attachment icon.
			if (has_attachment.equals("1")) {
				imageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 
	 * 初始化加载用线程类
	 * 
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		/**
		 * Starts as the current list, so a failed fetch leaves the shown rows in place when
		 * onPostExecute assigns it back.
		 */
		private LinkedList<Map<String, Object>> items = mListItems;

		// 后台处理部分
		@Override
		protected String doInBackground(Void... params) {
			try {
				// The new list is kept here and replaces the list reference in onPostExecute, on
				// the UI thread. The adapter reads the field on every call, so it sees the new list
				// without being rebuilt.
				items = getJSONArray(OaUrl + weburl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always OK; success or failure shows only in items.
			return "OK";
		}

		// 这里的result就是上面doInBackground执行后的返回值，所以这里是"OK"
		@Override
		protected void onPostExecute(String result) {
			mListItems = items;
			anim.stop(); // 动画停止
			layout.setVisibility(View.GONE); // 该布局隐藏
			try {
				// The list shows again when rows come after an earlier empty load.
				actualListView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				mTopImageView.setVisibility(View.VISIBLE);
				// 列表初始布局显示判断
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 7) {
					// Under 7 rows the list gets no more bar.
					actualListView.setAdapter(adapter);
				} else {
					// Removing first keeps a reload from adding a second more bar.
					actualListView.removeFooterView(moreview);
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					// The footer is added before setAdapter, which older Android versions require
					// for the footer to show.
					adapter = new MyListAdapter(meetinglist.this
							.getApplicationContext());
					actualListView.setAdapter(adapter);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 
	 * 刷新线程处理类
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... params) {
			try {
				// getRefresh posts its list change through the handler; errors are only printed,
				// and the refresh still completes in onPostExecute.
				getRefresh(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			adapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			mlistview.onRefreshComplete();
			// Reports the count getRefresh stored in newsnum, which is 0 if the request failed
			// before setting it.
			showtoast();
			super.onPostExecute(result);
		}
	}

	/**
	 * 分页加载线程类
	 * 
	 * 
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Swaps the more button for the progress view while the request runs; onPostExecute
			// swaps them back.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {

			// The current row count is sent as the paging offset; with 10 rows the value sent is
			// "10".
			String result = httprequest.getDataMore(OaUrl + weburl,
					Psession, "news", String.valueOf(mListItems.size()));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a bad reply does not block later paging.
			isLoadingMore = false;
			try {
				// toJson runs here on the UI thread, so it can change the list and the views
				// directly.
				toJson(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 当前项被点击时的监听类
	 * 
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// The row's own hidden text views give the id and detail URL passed to the detail
			// screen.
			TextView qidView = (TextView) itemView.findViewById(R.id.q_idText);
			TextView detailview = (TextView) itemView
					.findViewById(R.id.detail_urlText);
			// The more bar at the foot of the list is no row and opens nothing.
			if (qidView == null || detailview == null) {
				return;
			}
			String qids = qidView.getText().toString();
			String detailUrl = detailview.getText().toString();

			Map map;
			// An unread row is replaced by a copy with read_flag set to 1, so the next getView
			// draws it as read.
			if (mListItems.get(position).get("read_flag").equals("0")) {
				map = new HashMap();
				map.put("q_id", mListItems.get(position).get("q_id"));
				map.put("read_flag", "1");
				map.put("detail_url", mListItems.get(position).get("detail_url"));
				map.put("name", mListItems.get(position).get("name"));
				map.put("topic", mListItems.get(position).get("topic"));
				map.put("meeting_address", mListItems.get(position).get("meeting_address"));
				map.put("start_time", mListItems.get(position).get("start_time"));
				map.put("end_time", mListItems.get(position).get("end_time"));
				map.put("has_attachment", mListItems.get(position).get("has_attachment"));
				

				mListItems.set(position, map);

			}
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(meetinglist.this, meetingview2.class);
			intent.putExtra("meeting_id", qids);
			intent.putExtra("detail_url", detailUrl);// 待发送给详情页的信息
			// Opened with code 8, so onActivityResult reloads the list on return.
			startActivityForResult(intent, DETAILSCODE);

		}
	}

	/**
	 * 分页加载从服务器获取到的JSON内容格式化，已展示在listview中
	 * 
	 * @param result
	 * @throws Exception
	 */
	public void toJson(String result) throws Exception {
		// Called from MoreTask.onPostExecute on the UI thread; each object in the reply is
		// appended after the current rows and also keeps its id field under Mid.
		Map<String, Object> map;
		// The end-of-data reply is a quoted JSON string; it detaches the scroll listener and sets
		// the bar to the all_been_loaded text.
		if (result.equals("\"NOMOREDATA\"")) {
			String text = getString(R.string.all_been_loaded);
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(text);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray jsonarray = new JSONArray(result);
		for (int i = 0, len = jsonarray.length(); i < len; i++) {
			JSONObject obj = jsonarray.getJSONObject(i);
			String idstr = obj.getString("q_id");
			String Mid = obj.getString("id");
			String read_flag = obj.getString("read_flag");
			String detail = obj.getString("detail_url");
			String name = obj.getString("name");
			String topic = obj.getString("topic");
			String meeting_address = obj.getString("meeting_address");
			String start_time = obj.getString("start_time");
			String end_time = obj.getString("end_time");
			String has_attachment = obj.getString("has_attachment");
			

			map = new HashMap<String, Object>();
			map.put("q_id", idstr);
			map.put("Mid", Mid);
			map.put("read_flag", read_flag);
			map.put("detail_url", detail);
			map.put("name", name);
			map.put("topic", topic);
			map.put("meeting_address", meeting_address);
			map.put("start_time", start_time);
			map.put("end_time", end_time);
			map.put("has_attachment", has_attachment);
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 展示新会务个数的提示
	 * 
	 */
	public void showtoast() {

		// Builds a custom toast from the toast layout, placed at the top across the full width and
		// 50 dp down; at density 2.0 the offset is 100 pixels.
		View toast = getLayoutInflater().inflate(R.layout.toast, null);
		final Toast toastStart = new Toast(getApplicationContext());
		toastStart.setView(toast);
		TextView toastinfo = (TextView) toast.findViewById(R.id.toastinfo);
		// Zero new items gets its own message; otherwise the count is shown before the text.
		if (newsnum == 0) {
			toastinfo.setText("没有新的会务");
			toastinfo.setTextColor(Color.WHITE);
			toastStart.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
					0, (int) (density * 50));
			toastStart.show();
		} else {
			toastinfo.setText(String.valueOf(newsnum) + "条新的会务");
			toastinfo.setTextColor(Color.WHITE);
			toastStart.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
					0, (int) (density * 50));
			toastStart.show();
		}
		// Reset so that a later refresh that fails before counting reports no new items.
		newsnum = 0;
	}

	/**
	 * 返回主页点击事件
	 * 
	 */
	public void OnBackToMain(View view) {

		// Closes this screen and returns to the one below it.
		finish();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With items 5 to 12 visible, firstVisibleItem 5 and visibleItemCount 8 give 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging starts only when scrolling has stopped, no request is pending and the last
		// visible position equals the row count.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == SCROLL_STATE_IDLE) {
			// Set at once, before the 500 ms delay, so another idle event in that time cannot
			// queue a second task.
			isLoadingMore = true;
			handler.postDelayed(new Runnable() {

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
	
}
