/*
 * Shows a server-fed timeline as a pull-to-refresh list and opens a row's detail screen when it is
 * tapped. onCreate reads the login preferences and starts Getlist, which fills the shared
 * mListItems and sets the adapter. Pulling down runs GetDataTask, which replaces the rows and
 * counts the new ones into newsnum for showtoast. The footer button or an idle scroll at the end
 * runs MoreTask, whose reply toJson appends. The adapter reads mListItems directly, so refresh and
 * load-more need Getlist to have set both the list and the adapter first.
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
import com.td.view.timelineview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class timelinelist extends BaseActivity implements AbsListView.OnScrollListener {

	private PullToRefreshListView mlistview;
	private ImageView loadinggif, mTopImageView;
	private AnimationDrawable anim;
	/**
	 * Static, so the count of new rows is shared by every instance of this activity; it is set
	 * during a refresh and cleared by showtoast.
	 */
	private static int newsnum = 0;
	private String weburl, Uid, OaUrl, Psession;
	private MyListAdapter adapter;
	private TextView title, moretext;
	private LinearLayout nodata_layout, layout;
	private RelativeLayout morebutton, loadingLayout;
	private HttpRequest httprequest;
	private ListView actualListView;
	private View moreview;
	/**
	 * Static backing list that the adapter reads on every call, so replacing the reference and
	 * notifying the adapter is enough to redraw.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private Handler handler;
	/**
	 * Set before a MoreTask starts and cleared when it finishes, so idle-scroll events do not
	 * start overlapping load-more requests.
	 */
	private boolean isLoadingMore = false;
	private SharedPreferences Shared;
	private float density;
	/**
	 * Last visible list position, updated by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelinelist);
		weburl = getString(R.string.url_timeline);

		// Missing keys default to empty strings.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		
		title = (TextView) findViewById(R.id.textView1);
		String titleitem = getIntent().getStringExtra("title");
		title.setText(titleitem);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mlistview = (PullToRefreshListView) findViewById(R.id.newslist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		httprequest = new HttpRequest();

		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			public void onRefresh() {

				new GetDataTask().execute();
			}
		});

		morebutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				isLoadingMore = true;
				new MoreTask().execute();
			}
		});

		// Stopping before starting restarts the drawable from its first frame.
		anim = (AnimationDrawable) loadinggif.getBackground(); // 获取加载动画
		anim.stop();
		anim.start();
		
		new Getlist().execute(); // 开启任务获取列表数据
		
		DisplayMetrics metric = new DisplayMetrics(); // 获取设备的屏幕大小相关参数
		density = this.getResources().getDisplayMetrics().density;
		
		actualListView.setOnItemClickListener(new ClickEvent()); // 添加项的点击事件
		actualListView.setOnScrollListener(this); // 将监听器绑定到列表上
		// This sets the list's choice mode only; row taps are still handled by ClickEvent.
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE); // 设置可多选
	}

	// 处理来自服务器端的JSON数据
	public LinkedList<Map<String, Object>> getJSONArray(String url)
			throws Exception {

		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		// The request is tagged "timeline" and carries the session and user id from the login
		// preferences.
		String result = httprequest.getDataList(url, Psession, "timeline", Uid);

		// An empty list here lets Getlist show the no-data layout and lets GetDataTask count zero
		// new rows.
		if (result.equals("\"NODATA\"")) {
			return list;
		}
		if (result.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(this, login.class);
			startActivity(intent);
			finish();
		}
		JSONArray jsonArray = new JSONArray(result);

		int count = jsonArray.length();

		// Each row map keeps the four JSON string fields under their JSON names, which the adapter
		// and ClickEvent read back.
		for (int x = 0; x < count; x++) {

			JSONObject jsonObject = jsonArray.getJSONObject(x);

			
			String q_id = jsonObject.getString("q_id");
			String title = jsonObject.getString("title");
			String introduce = jsonObject.getString("introduce");
			String detail_url = jsonObject.getString("detail_url");
	

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("title", title);
			map.put("introduce", introduce);
			map.put("detail_url", detail_url);
			
			list.add(map);
		}
		return list;
	}

	/**
	 * Fetches rows newer than the current first row's q_id, so mListItems must hold at least one
	 * row.
	 */
	public void getRefresh(String url) throws Exception {

		String latestQid = (String) mListItems.get(0).get("q_id");
		String result = httprequest.getDataRefresh(url, Psession,
				"timeline", latestQid);
		JSONArray jsonArray = new JSONArray(result);
		newsnum = jsonArray.length();
		int count = newsnum;
		// Walks the array from its end, so that addFirst leaves the server order on top: for [A,
		// B, C], C goes in first, then B, then A, giving A, B, C, then the old rows.
		for (int x = count - 1; x + 1 > 0; x--) {

			JSONObject jsonObject = jsonArray.getJSONObject(x);

			String q_id = jsonObject.getString("q_id");
			String title = jsonObject.getString("title");
			String introduce = jsonObject.getString("introduce");
			String detail_url = jsonObject.getString("detail_url");


			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("title", title);
			map.put("introduce", introduce);
			map.put("detail_url", detail_url);

			mListItems.addFirst(map);
		}
	}

	public void toJson(String result) throws Exception {

		// When the server has nothing more, scroll events stop triggering loads and the footer
		// text says that all rows are loaded.
		if (result.equals("\"NOMOREDATA\"")) {

			String AllLoaded = getString(R.string.all_been_loaded);
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(AllLoaded);
			moreview.setFadingEdgeLength(0);
		}

		JSONArray jsonArray = new JSONArray(result);

		int count = jsonArray.length();

		for (int x = 0; x < count; x++) {

			JSONObject jsonObject = jsonArray.getJSONObject(x);

			String q_id = jsonObject.getString("q_id");
			String title = jsonObject.getString("title");
			String introduce = jsonObject.getString("introduce");
			String detail_url = jsonObject.getString("detail_url");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("title", title);
			map.put("introduce", introduce);
			map.put("detail_url", detail_url);

			// Appended rows go after the existing ones, matching the offset that MoreTask sent.
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	// 读取输入流的方法
	public static byte[] readStream(InputStream inStream) throws Exception {

		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		// Copies in chunks of up to 1024 bytes until read returns -1, then closes both streams.
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/*********** 根据不同情况 显示不同的Toast ************/
	public void showtoast() {

		LayoutInflater inflater = getLayoutInflater();
		View toastView = inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(toastView);
		TextView toastinfo_head_tv = (TextView) toastView
				.findViewById(R.id.toastinfo);
		if (newsnum == 0) {

			String no_newtimeline = getString(R.string.no_newtimeline);
			toastinfo_head_tv.setText(no_newtimeline);
			toastinfo_head_tv.setTextColor(Color.WHITE);
			// Places the toast below the top edge at 50 density-independent pixels: at density 2.0
			// the offset is 100 px.
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
					(int) (50 * density));
			toast.show();
		} else {

			String item_newtimeline = getString(R.string.item_newtimeline);
			toastinfo_head_tv.setText(String.valueOf(newsnum)
					+ item_newtimeline);
			toastinfo_head_tv.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
					(int) (50 * density));
			toast.show();
		}
		// Reset, so the next refresh starts counting from zero.
		newsnum = 0;
	}

	/*************** 返回到主界面的触发函数 ****************/
	public void OnBackToMain(View view) {
		finish();
	}

	/**************以下的函数为实现滑动加载列表所必需的函数*****************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Adapter position of the bottom visible view: with first 5 and 6 visible, this is 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the last visible position equals the row count, which is the view
		// just past the last row index; for example, with 10 rows at 0 to 9, position 10 is the
		// next view. The scroll must also have come to rest with no load running.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			// The load starts after 500 ms; the flag is already set, so scroll events in that gap
			// do not queue a second task.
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

	// 列表的适配器类
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {

			inflater = LayoutInflater.from(context);
		}

		public int getCount() {

			// Counts whatever list mListItems refers to now, so a list swapped in by GetDataTask
			// is picked up on notify.
			return mListItems.size();
		}

		public Object getItem(int position) {

			return mListItems.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row view and fills it by position from mListItems.
			convertView = inflater.inflate(R.layout.timelineitem, null);

			TextView introduce = (TextView) convertView
					.findViewById(R.id.introduceText);

			TextView detail_url = (TextView) convertView
					.findViewById(R.id.detail_urlText);
			TextView title = (TextView) convertView
					.findViewById(R.id.titleText);
			// The q_id and detail_url fields are written into the row's views so that ClickEvent
			// can read them back from the tapped view.
			TextView q_id = (TextView) convertView
					.findViewById(R.id.q_idText);


			detail_url.setText((String) mListItems.get(position).get(
					"detail_url"));
			introduce.setText((String) mListItems.get(position).get(
					"introduce"));
			title.setText((String) mListItems.get(position).get(
					"title"));
			q_id.setText((String) mListItems.get(position).get(
					"q_id"));

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView from_nameText;
		public TextView subjectText;
		public TextView send_timeText;
		public TextView subject_colorText;
		public TextView q_idText, click_count;
		public ImageView attachView;
	}

	private class ClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Values come from the tapped row's views, not from mListItems.
			final TextView tvdetail_url = (TextView) view
					.findViewById(R.id.detail_urlText);
			TextView tvq_id = (TextView) view
			.findViewById(R.id.q_idText);
			// Views without these ids, such as the footer bar, make the tap do nothing.
			if (tvdetail_url == null || tvq_id == null) {
				return;
			}
			String q_id = tvq_id.getText().toString();
			String detail_url = tvdetail_url.getText().toString();
			// The full detail address is the prefix built from OaUrl plus the row's relative
			// detail_url.
			String detailAddress = httprequest.getDetailAddress(OaUrl);
			String detailUrl = detailAddress + detail_url;
			
			Intent intent = new Intent(timelinelist.this, timelineview.class);
			intent.putExtra("q_id", q_id);
			intent.putExtra("detail_url", detailUrl);
			startActivity(intent);
		}
	}

	// 第一次获取列表信息时的异步任务
	private class Getlist extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {

			try {
				// On any failure the list becomes empty rather than null, so onPostExecute and the
				// adapter always have a list.
				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				mListItems = new LinkedList<Map<String, Object>>();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			System.out.println("onPostExecute-------------onPostExecute");
			// Stops the loading animation and hides its layout whether or not rows arrived.
			anim.stop();
			layout.setVisibility(View.GONE);
			try {

				System.out
						.println("mListItems.size() == 0---------------列表为空");
				System.out.println("mListItems.size() =================="
						+ mListItems.size());
				// With no rows, the list and back-to-top button are hidden in favour of the
				// no-data layout. The adapter is still set, so a later pull-to-refresh has one to fill.
				if (mListItems.size() == 0) {

					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);

				} else if (mListItems.size() < 10) {

					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);

				} else {

					// The footer is added before setAdapter, the order this ListView needs.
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

	// 下拉刷新时的异步任务
	private class GetDataTask extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {

			// A fresh first page is fetched from the same address that Getlist uses, and it
			// replaces the old rows in onPostExecute.
			LinkedList<Map<String, Object>> items = new LinkedList<Map<String, Object>>();
			try {
				// On failure items stays empty, so the refresh then shows no rows and reports zero
				// new ones.
				items = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			// The rows above the one shown first until now are the new ones that showtoast counts.
			while (newsnum < result.size() && (mListItems.isEmpty()
					|| !result.get(newsnum).get("q_id").equals(mListItems.getFirst().get("q_id")))) {
				// Worked case: with the old first q_id "7" and fresh q_ids 9, 8, 7, the count
				// stops at 2. With no old rows, or no match, every fresh row counts.
				newsnum++;
			}
			mListItems = result;
			// Rows from the refresh show the list again after a first load that had none.
			if (mListItems.size() > 0) {
				actualListView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
			}
			// This works only if Getlist has already set the adapter.
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			showtoast();

			super.onPostExecute(result);
		}
	}

	// 加载更多数据时的异步任务
	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the footer button for the loading indicator while the request runs.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		protected String doInBackground(Void... params) {

			// The offset is the current row count as a string: with 20 rows the server is sent
			// "20".
			String result = httprequest.getDataMore(OaUrl + weburl, Psession,
					"timeline", String.valueOf(mListItems.size()));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared before parsing, so a failing reply does not block later loads.
			isLoadingMore = false;
			try {
				toJson(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			// toJson notifies on success; this call also redraws when parsing failed.
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

}
