/*
 * Shows a pull-to-refresh list of records fetched as JSON from an address built from the stored
 * OaUrl plus a resource string, sending the session and user id read from the "login" preferences.
 * Getlist loads the first page when the screen opens and decides whether the load-more footer
 * appears. GetDataTask replaces the rows on a pull-down. MoreTask appends rows, started by the
 * footer button or when scrolling stops on the footer. All of them share the static mListItems,
 * which MyListAdapter reads on every call, and tapping a row opens supervisionview with that row's
 * q_id and full detail address.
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
import com.td.view.supervisionview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class supervisionlist extends BaseActivity implements
		android.widget.AbsListView.OnScrollListener {
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private LinearLayout layout;
	private ImageView loadinggif;
	private HttpRequest httprequest;
	private String OaUrl;
	private String weburl;
	/**
	 * Static, so every instance of this activity shares one row list; the adapter, the paging
	 * offset and the refresh all work on it.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private ImageView mTopImageView;
	private AnimationDrawable anim;
	/**
	 * Set before a MoreTask starts and cleared in its onPostExecute, so the scroll listener does
	 * not start a second load while one is running.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Count reported by showtoast; only getRefresh sets it, and showtoast resets it to 0 after
	 * each toast.
	 */
	private int newsnum;
	/**
	 * Screen density, used to turn the toast's 50 dp top offset into pixels.
	 */
	private float density;
	private LinearLayout nodata_layout;
	private SharedPreferences Shared;
	private String Psession;
	private String Uid;
	/**
	 * Footer holding the load-more button and a loading indicator; it is added only when the first
	 * load returns six or more rows.
	 */
	private View moreview;
	private Handler handler;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private MyListAdapter adapter;
	private TextView title;
	/**
	 * Adapter index of the last row on screen, updated by onScroll and compared with the row count
	 * in onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	// 载入xml中的组件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supervisionlist);
		weburl = getString(R.string.url_supervision);
		// Base URL, session and user id come from the "login" preferences, and a missing key gives
		// an empty string.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		title = (TextView) this.findViewById(R.id.textView1);
		Intent intent = getIntent();
		String str = intent.getStringExtra("title");
		title.setText(str);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// Inflated with no parent so it can be attached later as a list footer.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		httprequest = new HttpRequest();
		handler = new Handler();
		mlistview = (PullToRefreshListView) this
				.findViewById(R.id.notifylist);
		mTopImageView = (ImageView) this.findViewById(R.id.btn_backtotop);
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();

		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			// 下拉更新
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set first so that scrolling onto the footer during this load does
				// not start a second MoreTask.
				isLoadingMore = true;
            	new MoreTask().execute();
				
			}
		});
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The loading image's background is cast to AnimationDrawable, replacing the instance made
		// above; calling stop before start makes it run again from the first frame even if it was
		// already running.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// First load; its onPostExecute hides the loading layout and attaches the adapter.
		new Getlist().execute();
		new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		// 点击listview
		actualListView.setOnItemClickListener(new ClickEvent());
		// Scroll callbacks drive the automatic loading of more rows, and toJson removes this
		// listener once the server reports there is no more data.
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	/**
	 * Initial load. The result is written straight into the static list, and any failure leaves an
	 * empty list, so onPostExecute always has a list to size.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... arg0) {
			try {

				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				mListItems = new LinkedList<Map<String, Object>>();
			}

			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				// An empty result shows the no-data layout. The adapter is still set, so a later
				// pull-to-refresh has one to fill.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				} else if (mListItems.size() < 6) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				} else {
					// ListView wraps its adapter to show footers, so the footer is added before
					// setAdapter.
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Pull-down refresh: refetches the first page and, if it arrived, replaces the rows inside the
	 * shared list so the adapter sees them. A failed fetch returns null and keeps the old rows.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... arg0) {
			LinkedList<Map<String, Object>> items = null;
			try {
				items = getJSONArray(OaUrl + weburl);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			if (result != null) {
				mListItems.clear();
				mListItems.addAll(result);
				// Rows from the refresh show the list again after a first load that had none.
				if (mListItems.size() > 0) {
					actualListView.setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
				}
			}
			adapter.notifyDataSetChanged();
			// Ends the pull-to-refresh animation whether or not the fetch succeeded.
			mlistview.onRefreshComplete();
			showtoast();
			super.onPostExecute(result);
		}
	}
	// 获取列表JSON
	public LinkedList<Map<String, Object>> getJSONArray(String url)
			throws Exception {

		// Builds one map per JSON object, copying seven string fields under the same keys;
		// getString throws if a key is missing, and the calling task catches it.
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		// 获得JSON
		String result = httprequest.getDataList(url, Psession,
				"notify", Uid);

		// The server sends the quoted text "NODATA", quotes included, for an empty list, and that
		// gives an empty list without parsing.
		if (result.equals("\"NODATA\"")) {

			return listItems;
		}
		// 验证session是是否在服务器更新，如果更新重新登陆
		if (result.equals("IsLost")) {
			// Opens the login screen with a RELOGIN extra and finishes this activity.
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(this, login.class);
			startActivity(intent);
			finish();
		}

		JSONArray array = new JSONArray(result);

		int count = array.length();

		for (int i = 0; i < count; i++) {
			JSONObject item = array.getJSONObject(i);
			String q_id = item.getString("q_id");
			String read_flag = item.getString("read_flag");
			String subject = item.getString("subject");
			String begin_time = item.getString("begin_time");
			String has_attachment = item.getString("has_attachment");
			String detail_url = item.getString("detail_url");
			String category = item.getString("category");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("begin_time", begin_time);
			map.put("has_attachment", has_attachment);
			map.put("category", category);
			map.put("detail_url", detail_url);
			listItems.add(map);
		}

		return listItems;
	}
	// 获取比首条更新的数据并插入列表头部
	public void getRefresh(String url) throws Exception {
		
		// The first row's q_id is taken as the newest id, so the list must not be empty, because
		// get(0) on an empty LinkedList throws.
		Map<String, Object> map1 = mListItems.get(0);
		String maxID = (String) map1.get("q_id");
		// 获得JSON
		String result = httprequest.getDataRefresh(url, Psession,
				"news", maxID);
		

		JSONArray array = new JSONArray(result);

		// Kept so that showtoast can report how many new rows arrived.
		newsnum = array.length();
		int lastIndex = newsnum - 1;

		// Walks the array from last to first and adds each item at the front, so the new rows keep
		// array order ahead of the old ones; for [a, b] it adds b and then a, giving a, b, then
		// the old rows.
		for (int i = lastIndex; i + 1 > 0; i--) {
			JSONObject item = array.getJSONObject(i);
			String q_id = item.getString("q_id");
			String read_flag = item.getString("read_flag");
			String subject = item.getString("subject");
			String begin_time = item.getString("begin_time");
			String has_attachment = item.getString("has_attachment");
			String detail_url = item.getString("detail_url");
			String category = item.getString("category");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("begin_time", begin_time);
			map.put("has_attachment", has_attachment);
			map.put("category", category);
			map.put("detail_url", detail_url);
			mListItems.addFirst(map);
		}

	}
	// 二进制转换
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
		// including the caller's input stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();

		return outStream.toByteArray();
	}

	// 显示提示信息
	public void showtoast() {
		// Builds a custom toast from R.layout.toast that spans the full width at the top, 50 dp
		// down.
		LayoutInflater Inflater = getLayoutInflater();
		View layout = Inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);

		TextView textinfo = (TextView) layout.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			String no_new = getString(R.string.no_newsupervision);
			textinfo.setText(no_new);
			textinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
					0, (int) (50 * density));

			toast.show();
		} else {
			String newCountText = getString(R.string.item_newsupervision);
			textinfo.setText(String.valueOf(newsnum) + newCountText);
			textinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
					0, (int) (50 * density));

			toast.show();
		}
		// Reset so the next toast does not repeat an old count.
		newsnum = 0;
	}

	public void OnBackToMain(View view) {
		finish();
	}

	// 以下的onScroll和onScrollStateChanged方法是用来设置listview 滚动到最底部时自动去做一些事情
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, if the first visible index is 5 and 4 items are visible, the last is 8;
		// footer views are counted in these indexes.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header views and N rows, the footer sits at index N, so this matches only when
		// the footer is on screen; for example, with 10 rows the footer is at 10. Loading waits
		// until scrolling stops and no load is running, then starts after 500 ms.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoadingMore = true;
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
	 * Fetches the next page, using the current row count as the offset; for example, with 20 rows
	 * loaded it asks for rows from 20 on. The raw response is parsed on the UI thread by toJson.
	 */
	class MoreTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the load button for the loading indicator while the request runs.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrl = OaUrl + weburl;
			String strJson = httprequest.getDataMore(strUrl, Psession, "notify", String.valueOf(mListItems.size()));
			return strJson;
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a failed parse still lets later scrolls load again.
			isLoadingMore = false;
			 try {
	                toJson(result);
	             
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
		             // The button and indicator are restored whether or not parsing succeeded.
		             morebutton.setVisibility(View.VISIBLE);
		             loadingLayout.setVisibility(View.GONE);
		             adapter.notifyDataSetChanged();
		        }
	}
	public void toJson(String result) throws Exception {
		
		// The quoted text "NOMOREDATA" marks the end of the data: scroll loading is switched off
		// and the footer text changes.
		if (result.equals("\"NOMOREDATA\"")) {
			String allLoaded = getString(R.string.all_been_loaded);
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(allLoaded);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray array = new JSONArray(result);

		int num = array.length();

		// Appends the parsed rows at the end, in server order.
		for (int i = 0; i < num; i++) {
			JSONObject item = array.getJSONObject(i);
			String q_id = item.getString("q_id");
			String read_flag = item.getString("read_flag");
			String subject = item.getString("subject");
			String begin_time = item.getString("begin_time");
			String has_attachment = item.getString("has_attachment");
			String detail_url = item.getString("detail_url");
			String category = item.getString("category");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("begin_time", begin_time);
			map.put("has_attachment", has_attachment);
			map.put("category", category);
			map.put("detail_url", detail_url);
			mListItems.add(map);
			
		}
			adapter.notifyDataSetChanged();
	}
	/**
	 * Reads mListItems directly on every call, so any change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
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
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A fresh row is inflated for every position, so each row starts from the layout's
			// default look.
			View view = inflater.inflate(R.layout.supervisionitem, null);
			// Only the first row hides View1.
			if (position == 0) {
				View vi = view.findViewById(R.id.View1);
				vi.setVisibility(View.GONE);
			}

			TextView subjectText = (TextView) view
					.findViewById(R.id.subjectText);
			TextView begin_timeText = (TextView) view
					.findViewById(R.id.begin_timeText);
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) view
					.findViewById(R.id.detail_urlText);
			ImageView attachView = (ImageView) view
					.findViewById(R.id.attachView);
			TextView categoryText = (TextView) view
					.findViewById(R.id.categoryText);
			categoryText.setText((String) mListItems.get(position).get("category"));
			subjectText.setText((String) mListItems.get(position).get("subject"));
			begin_timeText.setText((String) mListItems.get(position).get("begin_time"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			// q_id and detail_url are written into text views so that the click listener can read
			// them back from the tapped row.
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			String readFlag = (String) mListItems.get(position).get("read_flag");
			String hasattach = (String) mListItems.get(position).get("has_attachment");
			// A read_flag of "0" sets the readflag background, and a has_attachment of "1" shows
			// the attachment icon.
			if (readFlag.equals("0")) {
				view.setBackgroundResource(R.drawable.readflag);
			}
			if (hasattach.equals("1")) {
				attachView.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// Reads the q_id and detail path back from the tapped row's text views rather than
			// from mListItems.
			TextView mq_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView mdetail_urlText = (TextView) view
					.findViewById(R.id.detail_urlText);
			adapter.notifyDataSetChanged();
			String q_id = (String) mq_idText.getText();
			String detail_url = mdetail_urlText.getText().toString();
			// The full address is HttpRequest's detail base for OaUrl followed by the row's path.
			String url = httprequest.getDetailAddress(OaUrl) + detail_url;
			Intent intent = new Intent(supervisionlist.this,
					supervisionview.class);
			intent.putExtra("q_id", q_id);
			intent.putExtra("detail_url", url);
			startActivity(intent);
		}
	}
}
