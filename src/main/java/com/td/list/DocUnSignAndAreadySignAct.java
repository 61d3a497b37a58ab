/*
 * Shows a paged list of documents for the id passed in the intent, either as a list or as a grid.
 * It switches between an "agent" feed and an "alreadysign" feed. Getlist fetches the first page in
 * the background, replaces mListItems and installs a fresh ListAdapter1, which reads that outer
 * field directly. MoreTask appends later pages when scrolling comes to rest on the footer (list)
 * or trailing cell (grid), or when the more button is tapped; isLoadingMore blocks overlapping
 * loads. Session values and the list/grid choice live in the "login" shared preferences, and
 * tapping an item opens a detail activity chosen by ftype.
 */
package com.td.list;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.view.documentview;
import com.td.view.documentview2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the scroll listener of whichever view is active, so onScroll and
 * onScrollStateChanged drive load-more for both modes.
 */
public class DocUnSignAndAreadySignAct extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Replaced with a new instance after every Getlist; MoreTask and toJson notify whichever
	 * instance is current.
	 */
	private ListAdapter1 adapter;

	/**
	 * Editor persists the list/grid choice under "IsGridView" in the same "login" preferences that
	 * Shared reads the session from.
	 */
	private SharedPreferences.Editor Editor;
	private SharedPreferences Shared;
	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	private GridView actualGridView;
	private ListView actualListView;

	private MySDcardFile mySDcardFile;
	private AnimationDrawable anim;
	private ImageView loadinggif;

	private LinearLayout layout, nodata_layout;

	private ImageView mTopImageView;

	private HttpRequest httprequest;

	private Handler handler;

	/**
	 * Static, so the count of items from the last getRefresh1 is shared by every instance until
	 * showtoast resets it to 0.
	 */
	private static int newsnum;

	private float density;

	/**
	 * weburl is a path relative to OaUrl, built from a string resource with id substituted;
	 * Psession is sent with every request.
	 */
	private String weburl, Psession, Uid, OaUrl, id;

	private RadioGroup radioGroup;

	/**
	 * Holds "agent" or "alreadysign"; it picks the detail activity on click and is passed on to
	 * search.
	 */
	private String ftype;

	/**
	 * Decides which of the two pull-to-refresh views every ListorGrid_ helper and the adapter use.
	 */
	private boolean isGridView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doc_un_sign_and_aready_sign);

		// Reading a missing key returns "" here, so OaUrl, Psession and Uid are never null, though
		// they may be empty.
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Editor = Shared.edit();

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		isGridView = Shared.getBoolean("IsGridView", false);

		Intent intent = getIntent();
		// Substituted into both feed URLs and forwarded to search.
		id = intent.getStringExtra("id");
		mySDcardFile = new MySDcardFile();

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

		// One shared view is used in two ways: as the ListView footer in list mode, and as the
		// last grid cell returned by getView in grid mode.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		moreImg = (ImageView) moreview.findViewById(R.id.img);
		moreImg2 = (ImageView) moreview.findViewById(R.id.img2);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);

		mListView = (PullToRefreshListView) findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView) findViewById(R.id.myGridView);

		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest();

		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);

		handler = new Handler();
		
		// Must run before unSignClick, since that method and Getlist use actualListView or
		// actualGridView, which are assigned here.
		ListorGrid_Creat();

		morebutton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before starting the task, so a scroll that comes to rest on the footer while
				// the tap's load is running does not start a second MoreTask.
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});

		// Getlist.onPreExecute starts anim, so anim must point at the spinner background before
		// unSignClick runs below.
		anim = (AnimationDrawable) loadinggif.getBackground();
		DisplayMetrics metrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		// Starts on the "agent" feed; the null view is never read.
		unSignClick(null);
	}

	private boolean hadMoreview = false;

	/**
	 * The footer is added at most once while it stays attached, because Getlist can run many
	 * times. It is never added in grid mode, which uses its trailing cell instead.
	 */
	private void ListorGrid_addMoreView() {
		// hadMoreview guards against a duplicate footer when Getlist runs again; gridView() clears
		// it after removing the footer.
		if (((!isGridView))&&(hadMoreview == false)) {
			actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview = true;
		}
	}

	/**
	 * Re-attaches load-more scrolling to the active view.
	 */
	private void ListorGrid_setOnScrollListener_this() {
		if (isGridView)
			actualGridView.setOnScrollListener(this);
		else
			actualListView.setOnScrollListener(this);
	}
	/**
	 * Used when the server reports no more data, so scrolling can no longer start MoreTask.
	 */
	private void ListorGrid_setOnScrollListener_null() {
		if (isGridView)
			actualGridView.setOnScrollListener(null);
		else
			actualListView.setOnScrollListener(null);
	}

	/**
	 * Only the active view is changed; the inactive one was already hidden by ListorGrid_Creat.
	 */
	private void ListorGrid_setVisibility(int visible) {
		if (isGridView)
			actualGridView.setVisibility(visible);
		else
			actualListView.setVisibility(visible);
	}

	/**
	 * Each mode gets its own adapter instance, created by Getlist.
	 */
	private void ListorGrid_setAdapter(BaseAdapter adapter) {
		if (isGridView)
			actualGridView.setAdapter(adapter);
		else
			actualListView.setAdapter(adapter);
	}

	/**
	 * Handler for the grid button; it persists the choice, rebuilds the views and reloads the
	 * first page.
	 */
	public void gridView(View v) {
		isGridView = true;
		if (hadMoreview) {
			// The footer belongs to the ListView, so it is detached and the list adapter dropped
			// before switching, and hadMoreview is reset so returning to list mode can add it
			// again.
			actualListView.removeFooterView(moreview);
			actualListView.setAdapter(null);
			hadMoreview = false;
		}
		Editor.putBoolean("IsGridView", true);
		Editor.commit();
		// The "all loaded" text from toJson is replaced, because the reload starts paging from
		// scratch.
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/**
	 * Handler for the list button; no footer is added here, since Getlist adds it once the page
	 * has at least 10 items.
	 */
	public void listView(View v) {
		isGridView = false;
		Editor.putBoolean("IsGridView", false);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/**
	 * Shows one pull-to-refresh view and hides the other, checks the matching radio button, and
	 * wires refresh, item clicks and scrolling on the inner view. A pull-to-refresh reloads the
	 * whole first page through Getlist.
	 */
	private void ListorGrid_Creat() {
		if (isGridView) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

			radioGroup.check(R.id.radioGrid);

			mGridView.setBackToTopView(mTopImageView);

			actualGridView = mGridView.getRefreshableView();

			mGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

						@Override
						public void onRefresh() {
							new Getlist().execute();
						}
					});

			actualGridView.setOnItemClickListener(new ClickEvent());

			// Re-attached on every mode switch, because toJson may have removed the listener
			// earlier.
			actualGridView.setOnScrollListener(this);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);

			radioGroup.check(R.id.radioList);

			mListView.setBackToTopView(mTopImageView);

			actualListView = mListView.getRefreshableView();

			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

						@Override
						public void onRefresh() {
							new Getlist().execute();
						}
					});

			actualListView.setOnItemClickListener(new ClickEvent());

			actualListView.setOnScrollListener(this);

			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The single data source for both modes; Getlist replaces it, toJson appends to it and
	 * getRefresh1 prepends to it.
	 */
	private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
	/**
	 * 带listView的适配器
	 * */
	public class ListAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;

		public ListAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Grid mode reports one extra position for the trailing more cell: with 20 items it
			// returns 21, and position 20 is the more view. List mode returns the plain size,
			// since its more view is a footer outside the adapter.
			int s = mListItems.size();
			System.out.println("documentlist--Adapter--getCount()return==" + s);
			if (isGridView) {
				return s + 1;
			} else {
				return s;
			}
		}

		@Override
		public Object getItem(int position) {
			// Indexes mListItems directly, so the grid's extra position has no item behind it.
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only grid mode asks for this position. It returns the shared more view and shows its
			// two images.
			if ((position == mListItems.size())) {
				System.out
						.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;
			}
			// The images were turned on when the view served as a grid cell; they stay hidden
			// while it is the list footer.
			if (isGridView == false) {
				moreImg.setVisibility(View.GONE);
				moreImg2.setVisibility(View.GONE);
			}
			// A recycled view without doc_titleText is not reused, and a new row for the current
			// mode is inflated instead.
			if ((convertView == null)
					|| (convertView.findViewById(R.id.doc_titleText) == null)) {
				if (isGridView) {
					convertView = inflater.inflate(
							R.layout.document_grid_adapter, null);
				} else {
					convertView = inflater.inflate(R.layout.documentitem2,
							null);
				}
			}
			if (isGridView){
				final TextView doc_titleText = (TextView) convertView
						.findViewById(R.id.doc_titleText);
				final TextView q_idText = (TextView) convertView
						.findViewById(R.id.q_idText);
				final TextView detail_urlText = (TextView) convertView
						.findViewById(R.id.detail_urlText);
				// The hidden q_id and detail_url TextViews are what ClickEvent reads back, so each
				// row carries its own ids.
				q_idText.setText((String) mListItems.get(position).get(
						"q_id"));
				doc_titleText.setText((String) mListItems.get(position).get(
						"subject"));
				detail_urlText.setText((String) mListItems.get(position).get(
						"detail_url"));				
				final ImageView mImageview = (ImageView) convertView
						.findViewById(R.id.img);
				String thumbnailUrl = (String) mListItems.get(position).get(
						"thumbnailUrl");
				// A loading animation shows while the thumbnail downloads; anim now refers to this
				// cell's drawable.
				mImageview.setImageResource(R.drawable.loading);
				anim = (AnimationDrawable) mImageview.getDrawable();
				anim.stop();
				anim.start();
				// Each bind starts a new download of OaUrl plus the item's relative thumbnailUrl,
				// using the session.
				DownloadBitmapTask task = new DownloadBitmapTask(OaUrl+thumbnailUrl,
						Psession, mImageview, true,mySDcardFile);
				task.execute();				
			}else{
				TextView q_idText = (TextView) convertView.findViewById(R.id.q_idText);
				TextView subjectText = (TextView) convertView.findViewById(R.id.subjectText);
				TextView fromnameText = (TextView) convertView.findViewById(R.id.from_nameText);
				TextView sandtimeText = (TextView) convertView.findViewById(R.id.send_timeText);
				TextView detail_urlText = (TextView) convertView.findViewById(R.id.detail_urlText);
				q_idText.setText((String) mListItems.get(position).get(
						"q_id"));
				subjectText.setText((String) mListItems.get(position).get(
						"subject"));
				fromnameText.setText((String) mListItems.get(position).get(
						"from_name"));
				sandtimeText.setText((String) mListItems.get(position).get(
						"send_time"));
				detail_urlText.setText((String) mListItems.get(position).get(
						"detail_url"));
				}
			return convertView;
		}
	}

	/*****
	 * 刷新执行这个任务 请求数据
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {

		/**
		 * Built off the UI thread and handed to mListItems in onPostExecute, which runs on the UI
		 * thread.
		 */
		private LinkedList<Map<String, Object>> result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The full-screen loading layout covers the list while the first page loads.
			layout.setVisibility(View.VISIBLE);
			if (anim.isRunning()) {
				anim.stop();
			}
			anim.start();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// OaUrl and weburl are joined here, so weburl must be the relative path set by
				// unSignClick or alreadySignClick.
				result = getJSONArray1(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the fetch or parse becomes an empty list, so onPostExecute shows
				// the no-data layout rather than an error.
				result = new LinkedList<Map<String, Object>>();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// Assigned before the adapter is created, because ListAdapter1 reads mListItems at
			// every call.
			mListItems = this.result;
			anim.stop();
			layout.setVisibility(View.GONE);
			// Ends the pull-to-refresh animation on the active view.
			if (isGridView) {
				mGridView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
			}
			try {
				// With no items, the list or grid and the back-to-top button are hidden, and the
				// no-data layout is shown.
				if (mListItems.size() == 0) {
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else {
					// Below 10 items no list footer is added and back-to-top is hidden. At 10 or
					// more the footer is added so more can be loaded; grid mode shows its trailing
					// cell at any size.
					if (mListItems.size() < 10) {
						mTopImageView.setVisibility(View.GONE);
						
						adapter = new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					} else {
						ListorGrid_addMoreView();
						adapter = new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * listView & gridView点击事件
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The ids come from the tapped row's hidden TextViews, not from mListItems, so header
			// or footer positions play no part.
			TextView detail_urlText = (TextView) view
					.findViewById(R.id.detail_urlText);
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);

			String q_id = (String) q_idText.getText();
			String detail_url = (String) detail_urlText.getText();

			// The row holds a relative detail path, and the detail address derived from OaUrl is
			// put in front of it.
			detail_url = httprequest.getDetailAddress(OaUrl) + detail_url;

			Intent intent = null;

			// ftype is set only by unSignClick and alreadySignClick, to one of the two values
			// matched here.
			if ("agent".equals(ftype)) {
				intent = new Intent(DocUnSignAndAreadySignAct.this,
						documentview.class);
			} else if ("alreadysign".equals(ftype)) {
				intent = new Intent(DocUnSignAndAreadySignAct.this,
						documentview2.class);
			}
			intent.putExtra("detail_url", detail_url);
			intent.putExtra("q_id", q_id);
			intent.putExtra("ftype", ftype);
			startActivity(intent);
		}
	}

	/**
	 * Requires at least one item, since the first item's q_id is sent as LATEST_ID. The response
	 * is a JSON array of the newer documents.
	 */
	public void getRefresh1(String weburl) throws Exception {
		/** 下拉刷新 */
		String LATEST_ID = (String) mListItems.get(0).get("q_id");
		System.out.println("documentlist---getRefresh1---LATEST_ID==" + LATEST_ID);

		String str = "";

		str = httprequest.getDataRefresh(weburl, Psession, "document",
				LATEST_ID);

		String q_id = "";
		String subject = "";
		String read_flag = "";
		String has_attachment = "";
		String from_user_id = "";
		String from_name = "";
		String send_time = "";
		String subject_color = "";
		String thumbnailUrl = "";
		String detail_url = "";

		JSONArray jsonarray2 = new JSONArray(str);
		// The count of new items is kept for showtoast.
		newsnum = jsonarray2.length();
		// Walking the array backwards while adding each item to the front keeps the server's
		// order: for [a, b, c], c, then b, then a go in front, so the list starts a, b, c.
		for (int i = (newsnum - 1); i + 1 > 0; --i) {
			JSONObject jsonobject2 = jsonarray2.getJSONObject(i);
			q_id = jsonobject2.getString("q_id");
			subject = jsonobject2.getString("subject");
			read_flag = jsonobject2.getString("read_flag");
			has_attachment = jsonobject2.getString("has_attachment");
			detail_url = jsonobject2.getString("detail_url");
			from_name = jsonobject2.getString("from_name");
			from_user_id = jsonobject2.getString("from_user_id");
			send_time = jsonobject2.getString("send_time");
			subject_color = jsonobject2.getString("subject_color");
			thumbnailUrl = jsonobject2.getString("thumbnailUrl");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("subject", subject);
			map.put("read_flag", read_flag);
			map.put("has_attachment", has_attachment);
			map.put("from_name", from_name);
			map.put("from_user_id", from_user_id);
			map.put("send_time", send_time);
			map.put("subject_color", subject_color);
			map.put("thumbnailUrl", thumbnailUrl);
			map.put("detail_url", detail_url);
			mListItems.addFirst(map);
		}
	}

	/**
	 * Shows a toast at the top, full width, with the count of new documents from getRefresh1, or a
	 * "no new" message when newsnum is 0.
	 */
	public void showtoast() {
		View view = this.getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(this.getApplicationContext());
		toast.setView(view);

		TextView toastinfo = (TextView) view.findViewById(R.id.toastinfo);
		if (newsnum == 0) {

			toastinfo.setText(this.getString(R.string.no_newdocument));

			toastinfo.setTextColor(Color.WHITE);
			// The 50 is in dp, scaled by density: at density 2.0 the toast sits 100 px from the
			// top.
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
					(int) (density * 50));

			toast.show();
		} else {
			String str = this.getString(R.string.item_newdocumet);
			toastinfo.setText(String.valueOf(newsnum) + str);

			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
					(int) (density * 50));
			toast.show();
		}
		// Reset, so a later toast does not repeat an old count.
		newsnum = 0;
	}

	private View moreview;
	private ImageView moreImg, moreImg2;
	private RelativeLayout morebutton, loadingLayout;
	private TextView moretext;

	private boolean isLoadingMore = false;

	/**
	 * Updated on every scroll and read when scrolling stops.
	 */
	private int lastVisibleIndex;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Index of the last visible position: with firstVisibleItem 12 and 9 visible, it is 20.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * 当停止滚动时
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is fetched only when the last visible index reaches the footer or the trailing
		// grid cell and scrolling has come to rest. isLoadingMore blocks repeat requests until
		// MoreTask.onPostExecute clears it.
		if (lastVisibleIndex == (isGridView ? adapter.getCount() - 1 : adapter.getCount())) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoadingMore) {
					isLoadingMore = true;
					// The 500 ms delay lets the loading state settle before the request starts;
					// isLoadingMore is already set, so repeated idle events are ignored.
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
		}
	}

	/**
	 * 加载更多任务
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the more button for its loading indicator until onPostExecute swaps them back.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {

			// The offset is the number of items already loaded: with 20 items it sends "20". Every
			// page request uses the "document_todo" type.
			return httprequest.getDataMore(OaUrl + weburl, Psession,
					"document_todo", String.valueOf(mListItems.size()));
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// Cleared before parsing, so a JSONException still allows the next scroll or tap to
			// retry.
			isLoadingMore = false;
			try {

				toJson(data);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Appends one page of JSON items to the end of mListItems, or ends paging when the server
	 * sends the sentinel.
	 */
	private void toJson(String data) throws JSONException {
		// A quoted JSON string, not an array, signals the end. Scroll-triggered loading is
		// detached and the footer text says everything has been loaded.
		if (data.equals("\"NOMOREDATA\"")) {
			ListorGrid_setOnScrollListener_null();
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			return;
		}
		// Each object must have all ten keys; getString throws on a missing key, which aborts the
		// rest of the page after the items already added.
		JSONArray jsonArray = new JSONArray(data);
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {

			JSONObject json_data = jsonArray.getJSONObject(i);

			String detail_url = json_data.getString("detail_url");
			String from_name = json_data.getString("from_name");
			String from_user_id = json_data.getString("from_user_id");
			String has_attachment = json_data.getString("has_attachment");
			String q_id = json_data.getString("q_id");
			String read_flag = json_data.getString("read_flag");
			String send_time = json_data.getString("send_time");
			String subject = json_data.getString("subject");
			String subject_color = json_data.getString("subject_color");
			String thumbnailUrl = json_data.getString("thumbnailUrl");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("detail_url", detail_url);
			map.put("from_name", from_name);
			map.put("from_user_id", from_user_id);
			map.put("has_attachment", has_attachment);
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("send_time", send_time);
			map.put("subject", subject);
			map.put("subject_color", subject_color);
			map.put("thumbnailUrl", thumbnailUrl);
			mListItems.add(map);
		}
		// Makes the adapter show the appended rows; MoreTask notifies again after this returns.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the first page of the current feed for Uid and turns each JSON object into a map
	 * keyed by field name, in server order.
	 */
	public LinkedList<Map<String, Object>> getJSONArray1(String weburl)
			throws Exception {
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		String str = httprequest.getDataList(weburl, Psession, "document", Uid);
		// The quoted "NODATA" sentinel gives an empty list, which Getlist shows as the no-data
		// layout.
		if (str.equals("\"NODATA\"")) {
			return list;
		} else if (str.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(DocUnSignAndAreadySignAct.this, login.class);
			startActivity(intent);
			finish();
		}

		String detail_url = "";
		String from_name = "";
		String from_user_id = "";
		String has_attachment = "";
		String q_id = "";
		String read_flag = "";
		String send_time = "";
		String subject = "";
		String subject_color = "";
		String thumbnailUrl = "";

		JSONArray jsonArray = new JSONArray(str);
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {

			JSONObject json_data = jsonArray.getJSONObject(i);
			detail_url = json_data.getString("detail_url");
			from_name = json_data.getString("from_name");
			from_user_id = json_data.getString("from_user_id");
			has_attachment = json_data.getString("has_attachment");
			q_id = json_data.getString("q_id");
			read_flag = json_data.getString("read_flag");
			send_time = json_data.getString("send_time");
			subject = json_data.getString("subject");
			subject_color = json_data.getString("subject_color");
			thumbnailUrl = json_data.getString("thumbnailUrl");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("detail_url", detail_url);
			map.put("from_name", from_name);
			map.put("from_user_id", from_user_id);
			map.put("has_attachment", has_attachment);
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("send_time", send_time);
			map.put("subject", subject);
			map.put("subject_color", subject_color);
			map.put("thumbnailUrl", thumbnailUrl);
			list.add(map);
		}
		return list;
	}

	public void OnBackToMain(View view) {
		finish();
	}

	public void unSignClick(View v) {
		ftype = "agent";
		ListorGrid_setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		weburl = getString(R.string.split_app_todo_url).replace("%", id);
		new Getlist().execute();
	}

	/**
	 * Same steps as unSignClick, but with the "over" URL resource and ftype "alreadysign", which
	 * opens documentview2 on click.
	 */
	public void alreadySignClick(View v) {
		ftype = "alreadysign";
		ListorGrid_setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		weburl = getString(R.string.split_app_over_url).replace("%", id);
		new Getlist().execute();
	}

	/**
	 * Opens document_search with the current feed type, the id and the search labels from
	 * resources.
	 */
	public void onSearch(View v) {
		String[] search_texts = getResources().getStringArray(
				R.array.doc_unsign_sign);

		Intent intent = new Intent(this, document_search.class);
		intent.putExtra("type", "splitApp");
		intent.putExtra("ftype", ftype);
		intent.putExtra("id", id);
		intent.putExtra("texts", search_texts);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}
}
