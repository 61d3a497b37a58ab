/*
 * An Android screen that lists entries fetched from the server named in the "login" shared
 * preferences and opens a detail screen when one is tapped. The first page is loaded by Getlist, a
 * pull-down reload by GetDataTask, and further pages by the footer button or by scrolling to the
 * footer, which post loadMore. Parsed rows live in the static mListItems, which MyListAdapter
 * reads on the UI thread. Background code hands its new rows to the UI thread through handler, so
 * the list changes only there. Leaving and coming back to the screen triggers a reload in
 * onResume.
 */
package com.zalrofen.accidentreatment;

import android.content.Context;
import android.content.Intent;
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
import com.td.list.new_workflow_list;
import com.td.view.work_flowview2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pass_Audit extends BaseActivity implements AbsListView.OnScrollListener {
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private String Uid;
	private String weburl;
	private HttpRequest httprequest;
	private LinearLayout layout;
	private LinearLayout nodata_layout;
	private ImageView loadinggif;
	private ImageView mTopImageView;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private View moreview;
	private RelativeLayout morebutton, loadingLayout;
	private int lastVisibleIndex;
	private TextView moretext;
	private MyListAdapter adapter;
	/**
	 * Static, so every instance of this screen shares one list. It stays null until Getlist's
	 * background fetch assigns it, and the adapter, refresh and paging code all read it.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private AnimationDrawable anim;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run where the list views
	 * and mListItems may be touched.
	 */
	private Handler handler;

	/**
	 * Fetches the next page on a thread of its own, then brings the button back and tells the
	 * adapter on the UI thread. The more button and the scroll to the footer both post it.
	 */
	private final Runnable loadMore = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					try {
						getMore(OaUrl + weburl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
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
	/**
	 * Set by onPause so that onResume reloads the list when the user comes back, and not on the
	 * first resume after onCreate.
	 */
	private Boolean isListChange = false;
	private float density;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowlist);
		// The server base URL, the session token and the user id are all read once here and reused
		// for every request this screen sends.
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		weburl = getString(R.string.url_accident_list);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// The footer row is inflated once but attached by Getlist only when the first page has
		// seven or more rows.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();

			}
		});
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				// Posted on the main-thread handler after 2000 ms, which starts the fetch on a thread
				// of its own. The loading row stays visible until the fetch ends and the button
				// comes back.
				handler.postDelayed(loadMore, 2000);
			}
		});
		// The background of the loading image replaces the AnimationDrawable made above. It is
		// stopped before it is started so that the animation restarts from its first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		new Getlist().execute();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Builds each row from mListItems by position. A new row is inflated on every call, with
	 * convertView ignored, and each field is cast to String. The q_id and detail_url values go
	 * into text views in the row, where ClickEvent reads them back.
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
			View view = inflater.inflate(R.layout.work_flowitem2, null);
			TextView create_userText = (TextView) view.findViewById(R.id.create_userText);
			TextView process_nameText = (TextView) view.findViewById(R.id.process_nameText);
			TextView create_timeText = (TextView) view.findViewById(R.id.create_timeText);
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
			create_userText.setText((String) mListItems.get(position).get("create_user"));
			process_nameText.setText((String) mListItems.get(position).get("process_name"));
			create_timeText.setText((String) mListItems.get(position).get("create_time"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			return view;
		}

	}

	/**
	 * Fetches the first page and parses it into a new list, with each JSON object giving five
	 * string fields under the same keys. A "NODATA" reply yields an empty list, and a missing key
	 * makes getString throw.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String weburl) throws Exception {
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		String result = httprequest.getDataList(weburl, Psession, "index", Uid);
		if (result.equals("\"NODATA\"")) {
			return listItems;
		} else if (result.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(Pass_Audit.this, login.class);
			startActivity(intent);
			finish();
		}
		JSONArray jsonarray = new JSONArray(result);
		int length = jsonarray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String process_name = jsonobject.getString("process_name");
			String create_time = jsonobject.getString("create_time");
			String create_user = jsonobject.getString("create_user");
			String detail_url = jsonobject.getString("detail_url");
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("q_id", q_id);
			listItem.put("process_name", process_name);
			listItem.put("create_user", create_user);
			listItem.put("create_time", create_time);
			listItem.put("detail_url", detail_url);
			listItems.add(listItem);
		}
		return listItems;

	}

	// 处理刷新
	public void getRefresh(String weburl) throws Exception {
		// The newest q_id in the list, taken from row 0, is sent as the point after which the
		// server should return entries. The list must therefore hold at least one row.
		String maxid = (String) mListItems.get(0).get("q_id");
		String result = httprequest.getDataRefresh(weburl, Psession, "index", maxid);
		JSONArray jsonarray = new JSONArray(result);
		// Walks the array from its last element to its first and adds each one at the head, so the
		// array's order is kept above the old rows. For example, [a, b] gives b first and then a,
		// leaving a, b, old rows.
		for (int i = jsonarray.length() - 1; i + 1 > 0; i--) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String process_name = jsonobject.getString("process_name");
			String create_time = jsonobject.getString("create_time");
			String create_user = jsonobject.getString("create_user");
			String detail_url = jsonobject.getString("detail_url");
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("q_id", q_id);
			listItem.put("process_name", process_name);
			listItem.put("create_user", create_user);
			listItem.put("create_time", create_time);
			listItem.put("detail_url", detail_url);
			mListItems.addFirst(listItem);
		}
	}

	/**
	 * Loads the first page in the background and picks the layout on the UI thread according to
	 * how many rows came back.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// If the fetch throws, mListItems keeps its old value, and onPostExecute's try
				// absorbs any failure that follows from it.
				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 7) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				} else {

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

	// 下拉刷新加载数据
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The reload goes into a local list first, so the shown rows are touched only inside
			// the posted runnable.
			final LinkedList<Map<String, Object>> reloaded = new LinkedList<Map<String, Object>>();
			try {
				reloaded.addAll(getJSONArray(OaUrl + weburl));
			} catch (Exception e1) {
				e1.printStackTrace();
				return "OK";
			}
			// The shown list is replaced on the UI thread, where the adapter reads it, and the
			// adapter is told at once. If the reload throws, the shown rows stay.
			handler.post(new Runnable() {
				public void run() {
					mListItems.clear();
					mListItems.addAll(reloaded);
					adapter.notifyDataSetChanged();
				}
			});
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// The runnable posted in doInBackground is queued on the main thread ahead of this
			// callback, so the list has already been replaced when its size is checked below.
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			showtoast();
			if (mListItems.size() == 0) {
				actualListView.setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
				mTopImageView.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	// 获取更多
	public void getMore(String weburl) throws Exception {
		// The number of rows already loaded is sent as the offset, for example "10" when ten rows
		// are shown, so the server returns the page that follows them.
		String result = httprequest.getDataMore(weburl, Psession, "index", String.valueOf(mListItems.size()));
		// When the server has nothing more, the UI thread drops the scroll listener and shows the
		// all-loaded text in the footer, which stops any further scroll-triggered fetch.
		if (result.equals("\"NOMOREDATA\"")) {
			handler.post(new Runnable() {
				public void run() {
					actualListView.setOnScrollListener(null);
					moreview.setOnClickListener(null);
					moretext.setText(R.string.all_been_loaded);
					moreview.setFadingEdgeLength(0);
				}
			});
		}
		final LinkedList<Map<String, Object>> moreItems = new LinkedList<Map<String, Object>>();
		JSONArray jsonarray = new JSONArray(result);
		int length = jsonarray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String process_name = jsonobject.getString("process_name");
			String create_time = jsonobject.getString("create_time");
			String create_user = jsonobject.getString("create_user");
			String detail_url = jsonobject.getString("detail_url");
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("q_id", q_id);
			listItem.put("process_name", process_name);
			listItem.put("create_user", create_user);
			listItem.put("create_time", create_time);
			listItem.put("detail_url", detail_url);
			moreItems.add(listItem);
		}
		// The shown list grows on the UI thread, where the adapter reads it.
		handler.post(new Runnable() {
			public void run() {
				mListItems.addAll(moreItems);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reads q_id and the detail path from the tapped row's text views rather than from mListItems,
	 * joins the path to the detail address built from OaUrl, and opens the detail screen with both
	 * values.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
			String q_id = (String) q_idText.getText();
			String detailurl = (String) detail_urlText.getText();
			String detailaddress = httprequest.getDetailAddress(OaUrl) + detailurl;
			Intent intent = new Intent(Pass_Audit.this, work_flowview2.class);
			intent.putExtra("detail_url", detailaddress);
			intent.putExtra("q_id", q_id);
			startActivity(intent);
		}
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams and returns the bytes.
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

	public void showtoast() {
		View mtoast = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(mtoast);
		TextView mtoastinfo = (TextView) mtoast.findViewById(R.id.toastinfo);
		mtoastinfo.setText("刷新完毕");
		mtoastinfo.setTextColor(Color.WHITE);
		// Pins the toast to the top across the full width, 50 dp down. At a density of 2 that is
		// 100 pixels.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
		toast.show();
	}

	public void OnBackToMain(View view) {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Records the position of the last visible row for onScrollStateChanged. For example, a
		// first visible position of 3 with 8 rows visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer row sits just past the last data row. It is reached when the last visible
		// position equals getCount(), for example position 10 with 10 rows loaded. The button is
		// hidden while a page loads, so a second scroll then does not fetch the same page again.
		if (lastVisibleIndex == adapter.getCount() && morebutton.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
			handler.postDelayed(loadMore, 2000);
		}

	}

	public void NewWork(View view) {
		Intent i = new Intent(this, new_workflow_list.class);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any trip away from this screen, for example to a detail or new-entry screen, marks the
		// list for reloading on return.
		isListChange = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isListChange) {
			// If the empty-state panel is showing, the list view is made visible again and the
			// full first-page load runs, so the footer and adapter get set up. Otherwise a
			// pull-style reload replaces the shown rows.
			if (nodata_layout.getVisibility() == View.VISIBLE) {
				nodata_layout.setVisibility(View.GONE);
				actualListView.setVisibility(View.VISIBLE);
				new Getlist().execute();
			} else {
				new GetDataTask().execute();
			}

			isListChange = false;
		}

	}
}
