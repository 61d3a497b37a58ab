/*
 * Lists the user's finished ("over") workflow items with pull-to-refresh and paged loading, and
 * opens a detail screen for a tapped item. onCreate reads the server address, session and user id
 * from the "login" preferences and starts Getlist, whose background fetch through getJSONArray
 * fills the static mListItems that MyListAdapter reads directly. Pulling down runs GetDataTask to
 * refetch the first page and swap it in. Tapping the footer or scrolling to its end starts
 * MoreTask after 500 ms; it requests the rows after the current count, toJson appends them, and
 * isLoadingMore blocks a second scroll-triggered load meanwhile.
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
import com.td.view.work_flowview_done;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class work_flowlist_done extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Position of the lowest row on screen, set by onScroll and compared with the adapter count in
     * onScrollStateChanged.
     */
    private int lastVisibleIndex;
	private HttpRequest httprequest;
	private TextView title_tv;
	private TextView nodata_tv;
	private LinearLayout nodata_layout;
	/**
	 * Static, so every instance of this screen shares it; onCreate replaces it with an empty list,
	 * and the adapter, the tasks and toJson all read or write this one field.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private MyListAdapter adapter;
	private AnimationDrawable anim;
	private RelativeLayout loadingLayout;

	/**
	 * Screen density, used to turn the toast offset from dp into pixels.
	 */
	private float density;
	/**
	 * Created on the UI thread in onCreate, so the delayed runnables that start MoreTask run
	 * there, where AsyncTask.execute must be called.
	 */
	private Handler handler;

	/** 添加listview */
	private String weburl;
	private ListView actualListView;
	private ImageView loadinggif, mTopImageView;
	private LinearLayout layout;
	private PullToRefreshListView mlistview;

	/**
	 * The button and loadingLayout both belong to the footer; MoreTask swaps their visibility
	 * while a page loads.
	 */
	private RelativeLayout morebutton;
	private TextView moretext;
	private View moreview;
	/**
	 * Set before a MoreTask is scheduled and cleared in its onPostExecute, so a scroll that
	 * settles at the end again schedules no further load while one is pending.
	 */
	private boolean isLoadingMore = false;

	private SharedPreferences Shared;
    private String OaUrl;
    private String Psession;
    private String Uid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowlist);
		mListItems = new LinkedList<Map<String, Object>>();
		// Session values saved under the "login" preferences; a missing key yields an empty
		// string.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
		weburl = getString(R.string.url_work_flow);
		title_tv = (TextView) findViewById(R.id.textView1);
		nodata_tv = (TextView) findViewById(R.id.textnull);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

		// Footer row holding the "more" button and its loading spinner; Getlist attaches it to the
		// list only when the first page has seven or more rows.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest(); // 获取HttpRequest实例
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		// The adapter, footer and listeners go on this inner ListView, not on the pull-to-refresh
		// wrapper.
		actualListView = mlistview.getRefreshableView();
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}

		});

		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Raised here before the 500 ms wait, the same flag the scroll path checks, so an
				// idle scroll during the wait schedules no second load.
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
		});

		// The spinner animation is the ImageView's background drawable, which replaces the empty
		// one created above; Getlist stops it when the first page arrives.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// The first page loads in the background; until Getlist finishes, adapter is still null.
		new Getlist().execute();
		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);

		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		title_tv.setText(getString(R.string.workflow_already_handle));
		nodata_tv.setText(getString(R.string.no_workflow_done));
	}

	/**
	 * Blocking fetch of the done list for this user, called from background tasks. The quoted
	 * reply "NODATA" yields an empty list; "IsLost" opens the login screen with RELOGIN set and
	 * closes this one. Any other reply is parsed as a JSON array whose objects' five string fields
	 * are copied into one map per row, in array order; a missing field makes getString throw,
	 * which the callers catch.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url)
			throws Exception {
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		String data = null;
		data = httprequest.getDataList(url, Psession, "over", Uid);
		if (data.equals("\"NODATA\"")) {

			return listItems;
		}
		else if(data.equals("IsLost")){
	           	Intent intent=new Intent();
	           	intent.putExtra("RELOGIN", "isLost");
	    		intent.setClass(this, login.class);
	  		    startActivity(intent);
	  		    this.finish();
			}
		JSONArray jsonArray = new JSONArray(data);
		int jsonLength = jsonArray.length();
		for (int index = 0; index < jsonLength; index++) {
			JSONObject jsonObj = jsonArray.getJSONObject(index);
			String q_id = jsonObj.getString("q_id");
			String process_name = jsonObj.getString("process_name");
			String create_time = jsonObj.getString("create_time");
			String create_user = jsonObj.getString("create_user");
			String detail_url = jsonObj.getString("detail_url");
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

	public void getRefresh(String url) throws Exception {

		// Uses the q_id of the newest row, the first in the list, as the anchor for newer items;
		// the list must not be empty, since get(0) on an empty LinkedList throws.
		String q_id_temp = (String) mListItems.get(0).get("q_id");
		String data = null;
		data = httprequest.getDataRefresh(url, Psession, "over", q_id_temp);
		JSONArray jsonArray = new JSONArray(data);
		int jsonLength = jsonArray.length();
		// Walks the array from last to first because each addFirst pushes to the top: for a reply
		// [A, B, C] it adds C, then B, then A, leaving A, B, C above the old rows in reply order.
		// The condition index + 1 > 0 is index >= 0.
		for (int index = jsonLength - 1; index + 1 > 0; index--) {
			JSONObject jsonObj = jsonArray.getJSONObject(index);
			String q_id = jsonObj.getString("q_id");
			String process_name = jsonObj.getString("process_name");
			String create_time = jsonObj.getString("create_time");
			String create_user = jsonObj.getString("create_user");
			String detail_url = jsonObj.getString("detail_url");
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
	 * Copies the stream into a byte array in 1 KB chunks until read returns -1, then closes both
	 * streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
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
	 * Shows a full-width custom toast after a pull refresh, placed 50 dp below the top edge; at a
	 * density of 2.0 that is 100 pixels.
	 */
	public void showtoast() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		TextView toastinfo = (TextView) view.findViewById(R.id.toastinfo);
		toastinfo.setText("刷新完毕");
		toastinfo.setTextColor(Color.WHITE);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
				(int) (50 * density));
		toast.show();
	}

	/**
	 * Reads the activity's static mListItems on every call instead of keeping its own copy, so
	 * replacing or appending to that field and then calling notifyDataSetChanged is enough to
	 * update the list.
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
			// Inflates a fresh row on every call and ignores convertView. The q_id and detail_url
			// values are also written into the row, because ClickEvent reads them back from the
			// tapped row's views.
			convertView = inflater.inflate(R.layout.work_flowitem2, null);
			TextView create_user = (TextView) convertView
					.findViewById(R.id.create_userText);
			TextView process_name = (TextView) convertView
					.findViewById(R.id.process_nameText);
			TextView create_time = (TextView) convertView
					.findViewById(R.id.create_timeText);
			TextView q_id = (TextView) convertView.findViewById(R.id.q_idText);
			TextView detail_url = (TextView) convertView
					.findViewById(R.id.detail_urlText);

			create_user.setText((String) mListItems.get(position).get(
					"create_user"));
			process_name.setText((String) mListItems.get(position).get(
					"process_name"));
			create_time.setText((String) mListItems.get(position).get(
					"create_time"));
			q_id.setText((String) mListItems.get(position).get("q_id"));
			detail_url.setText((String) mListItems.get(position).get(
					"detail_url"));

			return convertView;
		}
	}

	/**
	 * Pull-to-refresh task that refetches the first page and replaces the whole list. If
	 * getJSONArray throws, loaded stays null and the current rows are kept; the refresh header is
	 * closed and the toast shown either way.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private LinkedList<Map<String, Object>> loaded;

		@Override
		protected String doInBackground(Void... params) {
			// The result is always "OK" and carries no status; success shows only as loaded being
			// non-null.
			String result = "OK";
			try {
				loaded = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loaded != null) {
				mListItems = loaded;
			}
			// adapter is null when the first load found no rows, so nothing is redrawn then.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mlistview.onRefreshComplete();
			showtoast();
			super.onPostExecute(result);
		}
	}

	/**
	 * First load: the background step assigns the static list directly, and on an exception the
	 * empty list from onCreate remains; onPostExecute then picks the layout by row count.
	 */
	private class Getlist extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... params) {

			try {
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
				// Zero rows shows the empty-data layout and sets no adapter; 1 to 6 rows, say 5,
				// get the adapter with no footer; 7 or more, say 10, also get the "more" footer.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 7) {

					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);

				} else {
					// The footer is added before setAdapter, which older Android releases require
					// for addFooterView.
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

	public void OnBackToMain(View view) {
		finish();
	}

	/**
	 * Opens the detail screen with the full address, built by prefixing the row's detail_url with
	 * HttpRequest's detail address for the server, plus the row's q_id. Both values are read from
	 * the tapped row's views; the footer row lacks those views, so a tap on it returns early.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			TextView detail_url = (TextView) view
					.findViewById(R.id.detail_urlText);
			TextView textv = (TextView) view.findViewById(R.id.q_idText);
			if (detail_url == null || textv == null) {
				return;
			}
			String qid = (String) textv.getText();
			String detailurl = (String) detail_url.getText();
			String url = httprequest.getDetailAddress(OaUrl) + detailurl;
			Intent i = new Intent(work_flowlist_done.this,
					work_flowview_done.class);
			i.putExtra("detail_url", url);
			i.putExtra("q_id", qid);
			work_flowlist_done.this.startActivity(i);
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the lowest visible row in ListView positions, which include the footer; for
		// firstVisibleItem 3 and 8 visible rows it is 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void NewWork(View view) {
		Intent intent = new Intent(work_flowlist_done.this,
				new_workflow_list.class);
		startActivity(intent);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops, the last visible index equals the item count, and no
		// load is pending.
		if (lastVisibleIndex == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoadingMore) {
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
	 * Loads the next page. onPreExecute swaps the footer's button for its spinner; the background
	 * step sends the current row count as the offset, so with 10 rows loaded it sends "10";
	 * onPostExecute restores the button, clears isLoadingMore and passes the reply to toJson,
	 * whose exceptions are caught and printed.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return httprequest.getDataMore(OaUrl + weburl, Psession, "over",
					String.valueOf(mListItems.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			isLoadingMore = false;
			try {

				morebutton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				toJson(result);
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				isLoadingMore = false;
			}
		}
	}

	/**
	 * Appends one page of rows to the end of the list in reply order and redraws. The quoted reply
	 * "NOMOREDATA" removes the scroll listener, so scrolling to the end no longer loads, and sets
	 * the footer text to the all-loaded string.
	 */
	public void toJson(String data) throws Exception {
		if (data.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}

		JSONArray jsonArray = new JSONArray(data);
		int jsonLength = jsonArray.length();
		for (int index = 0; index < jsonLength; index++) {
			JSONObject jsonObj = jsonArray.getJSONObject(index);
			String q_id = jsonObj.getString("q_id");
			String process_name = jsonObj.getString("process_name");
			String create_time = jsonObj.getString("create_time");
			String create_user = jsonObj.getString("create_user");
			String detail_url = jsonObj.getString("detail_url");

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("q_id", q_id);
			listItem.put("process_name", process_name);
			listItem.put("create_user", create_user);
			listItem.put("create_time", create_time);
			listItem.put("detail_url", detail_url);
			mListItems.add(listItem);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
