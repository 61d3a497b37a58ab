/*
 * Shows a paged list of documents awaiting reading, as a pull-to-refresh list or a thumbnail grid
 * chosen by a saved preference. Getlist fetches and parses the first page and rebuilds the
 * adapter. MoreTask appends further pages, triggered either by the footer button or by scrolling
 * to the end. Both tasks share mListItems, which the adapter reads directly. Tapping an item opens
 * it read-only, and returning to this screen reloads the first page. Subclasses change the
 * endpoint through weburl and the layout through getLayoutId.
 */
package com.td.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待阅公文列表（公文首页“待阅”入口）。条目与待办相同，点击以只读方式打开 documentview2。
 * 拆分应用 DocUnreadAndAlreadyReadAct 沿用本类，只换地址。
 */
public class documentlist_unread extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Path appended to the saved server base URL for both first-page and more requests; it is
	 * protected so a subclass can point at another endpoint.
	 */
	protected String weburl = "/mobile/document/unread";
	protected String OaUrl, Psession, Uid;
	protected TextView titleText;
	private HttpRequest httprequest;
	private SharedPreferences Shared;
	/**
	 * isMoreThan1102 is a saved login flag; when it is set, each item must carry a tabconfig
	 * array.
	 */
	private boolean isGridView, isMoreThan1102;
	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	private ListView actualListView;
	private GridView actualGridView;
	private RadioGroup radioGroup;
	private LinearLayout layout, nodata_layout;
	private ImageView mTopImageView;
	private View moreview;
	private RelativeLayout morebutton, loadingLayout;
	private TextView moretext;
	/**
	 * Guards the list footer so it is added only once, since each reload runs Getlist again.
	 */
	private boolean hadMoreview = false;
	/**
	 * Set before each MoreTask starts and cleared when it ends, so scrolling can't start a second
	 * page request meanwhile.
	 */
	private boolean isLoadingMore = false;
	private int lastVisibleIndex;
	private MySDcardFile mySDcardFile;
	private ListAdapter1 adapter;
	/**
	 * Items shown by the adapter; Getlist replaces the whole list and MoreTask appends to it.
	 */
	private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		// View mode and the server feature flag come from the login preferences, defaulting to
		// list mode and no tabconfig.
		isGridView = Shared.getBoolean("IsGridView", false);
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);
		httprequest = new HttpRequest();
		mySDcardFile = new MySDcardFile();
		titleText = (TextView) findViewById(R.id.titleView);
		titleText.setText("待阅");
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mListView = (PullToRefreshListView) findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView) findViewById(R.id.myGridView);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
		// Views must be wired before the first fetch, since Getlist's result handler uses the list
		// or grid set up here.
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/** 布局：拆分应用换成带页签的布局 */
	protected int getLayoutId() {
		return R.layout.documentlist;
	}

	public void gridView(View v) {
		isGridView = true;
		// The choice is persisted so the next opening starts in the same mode.
		Shared.edit().putBoolean("IsGridView", true).commit();
		ListorGrid_Creat();
		reloadList();
	}

	public void listView(View v) {
		isGridView = false;
		Shared.edit().putBoolean("IsGridView", false).commit();
		ListorGrid_Creat();
		reloadList();
	}

	public void OnBackToMain(View v) {
		finish();
	}

	/** 重新加载第一页 */
	protected void reloadList() {
		moretext.setText(R.string.lookmorecontent);
		new Getlist().execute();
	}

	/**
	 * Both widgets live in the layout. This method shows one, hides the other, and attaches
	 * refresh, item-click and scroll listeners only to the visible one.
	 */
	private void ListorGrid_Creat() {
		PullToRefreshBase.OnRefreshListener refresh = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Getlist().execute();
			}
		};
		if (isGridView) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioGrid);
			mGridView.setBackToTopView(mTopImageView);
			mGridView.setOnRefreshListener(refresh);
			actualGridView = mGridView.getRefreshableView();
			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener(this);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);
			mListView.setBackToTopView(mTopImageView);
			mListView.setOnRefreshListener(refresh);
			actualListView = mListView.getRefreshableView();
			actualListView.setOnItemClickListener(new ClickEvent());
			actualListView.setOnScrollListener(this);
		}
	}

	/** 解析一页条目，"NODATA"/"NOMOREDATA" 为空页 */
	private List<Map<String, Object>> parse(String result) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The server signals an empty page with a JSON string literal, quotes included, rather
		// than an empty array.
		if (result.equals("\"NODATA\"") || result.equals("\"NOMOREDATA\"")) {
			return list;
		}
		JSONArray jsonArray = new JSONArray(result);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// getString makes each of these fields mandatory. One missing field throws, and the
			// caller then discards the whole page.
			map.put("q_id", jsonObj.getString("q_id"));
			map.put("doc_title", jsonObj.getString("doc_title"));
			map.put("type", jsonObj.getString("type"));
			map.put("detail_url", jsonObj.getString("detail_url"));
			map.put("thumbnailUrl", jsonObj.getString("thumbnailUrl"));
			ArrayList<DocTabConfigInfo> tabconfigList = new ArrayList<DocTabConfigInfo>();
			if (isMoreThan1102) {
				JSONArray tabconfigArray = jsonObj.getJSONArray("tabconfig");
				for (int j = 0; j < tabconfigArray.length(); j++) {
					JSONObject obj = tabconfigArray.getJSONObject(j);
					DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
					docTabConfigInfo.setKey(obj.getString("key"));
					docTabConfigInfo.setValue(obj.getString("value"));
					tabconfigList.add(docTabConfigInfo);
				}
			}
			map.put("tabconfig", tabconfigList);
			// Urgency fields are optional; optString yields an empty string when they are missing.
			map.put("urgent_level", jsonObj.optString("urgent_level"));
			map.put("urgent_level_color", jsonObj.optString("urgent_level_color"));
			list.add(map);
		}
		return list;
	}

	private class Getlist extends AsyncTask<Void, Void, String> {
		private LinkedList<Map<String, Object>> items = new LinkedList<Map<String, Object>>();

		@Override
		protected String doInBackground(Void... params) {
			String result = httprequest.getDataList(OaUrl + weburl, Psession, "document", Uid);
			// "IsLost" from the request helper is passed straight through so onPostExecute can
			// send the user back to login.
			if (result.equals("IsLost")) {
				return result;
			}
			try {
				items.addAll(parse(result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			layout.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			mGridView.onRefreshComplete();
			// 掉线：回到登录页
			if (result.equals("IsLost")) {
				Intent intent = new Intent(documentlist_unread.this, login.class);
				intent.putExtra("RELOGIN", "isLost");
				startActivity(intent);
				finish();
				return;
			}
			// A fresh adapter is built on each load so it reads the newly assigned list.
			mListItems = items;
			adapter = new ListAdapter1(getApplicationContext());
			if (mListItems.size() == 0) {
				// An empty page hides the list and shows the no-data panel; the new adapter is not
				// attached in this case.
				ListorGrid_setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
				mTopImageView.setVisibility(View.GONE);
				return;
			}
			// 满一页（10条）才有“加载更多”
			if (mListItems.size() >= 10 && !isGridView && !hadMoreview) {
				actualListView.addFooterView(moreview);
				actualListView.setFooterDividersEnabled(false);
				hadMoreview = true;
			}
			if (isGridView) {
				actualGridView.setAdapter(adapter);
			} else {
				actualListView.setAdapter(adapter);
			}
			// Re-enables scroll loading, which MoreTask turns off once a page comes back empty.
			ListorGrid_setOnScrollListener(true);
			ListorGrid_setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
		}
	}

	private void ListorGrid_setVisibility(int visibility) {
		if (isGridView) {
			actualGridView.setVisibility(visibility);
		} else {
			actualListView.setVisibility(visibility);
		}
	}

	private void ListorGrid_setOnScrollListener(boolean on) {
		if (isGridView) {
			actualGridView.setOnScrollListener(on ? this : null);
		} else {
			actualListView.setOnScrollListener(on ? this : null);
		}
	}

	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The offset is the current item count; for example, after 10 items the next request
			// starts at 10.
			return httprequest.getDataMore(OaUrl + weburl, Psession, "document_todo", String.valueOf(mListItems.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			// The buttons are restored before parsing, so a failed parse still leaves the footer
			// usable.
			isLoadingMore = false;
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			try {
				List<Map<String, Object>> more = parse(result);
				if (more.isEmpty()) {
					// 没有更多：停止滚动加载
					ListorGrid_setOnScrollListener(false);
					// Scroll loading stays off until the next Getlist turns it back on.
					moretext.setText(R.string.all_been_loaded);
				}
				mListItems.addAll(more);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (adapter != null) {
				// The adapter reads mListItems directly, so notifying it is enough to show the
				// appended items.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row within the adapter view; for example, first 3 plus 8
		// visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops, the last visible index equals the adapter count,
		// and no load is in flight.
		if (adapter != null && lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			new MoreTask().execute();
		}
	}

	public class ListAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 网格最后一格是“更多”
			return isGridView ? mListItems.size() + 1 : mListItems.size();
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
			// In grid mode the extra position equals the item count and gets the shared footer
			// view.
			if (position == mListItems.size()) {
				return moreview;
			}
			// A recycled view without a title field, such as that footer cell, is not reused; a
			// fresh row is inflated instead.
			if (convertView == null || convertView.findViewById(R.id.doc_titleText) == null) {
				convertView = inflater.inflate(isGridView ? R.layout.document_grid_adapter : R.layout.documentitem1, null);
			}
			Map<String, Object> item = mListItems.get(position);
			((TextView) convertView.findViewById(R.id.q_idText)).setText((String) item.get("q_id"));
			((TextView) convertView.findViewById(R.id.doc_titleText)).setText((String) item.get("doc_title"));
			((TextView) convertView.findViewById(R.id.detail_urlText)).setText((String) item.get("detail_url"));
			if (isGridView) {
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				// Each bind starts a thumbnail download into this image view, passing the session
				// and mySDcardFile.
				new DownloadBitmapTask(OaUrl + item.get("thumbnailUrl"), Psession, img, true, mySDcardFile).execute();
			} else {
				((TextView) convertView.findViewById(R.id.typeText)).setText((String) item.get("type"));
				TextView urgent_tv = (TextView) convertView.findViewById(R.id.urgent_tv);
				String urgent_level = (String) item.get("urgent_level");
				String urgent_level_color = (String) item.get("urgent_level_color");
				// A level of "null" shows nothing; any other non-empty level is shown inside 【】
				// brackets.
				urgent_tv.setText(TextUtils.isEmpty(urgent_level) || "null".equals(urgent_level) ? "" : "【" + urgent_level + "】");
				if (!TextUtils.isEmpty(urgent_level_color) && !"null".equals(urgent_level_color)) {
					// The color must be in a form Color.parseColor accepts, such as #RRGGBB.
					urgent_tv.setTextColor(Color.parseColor(urgent_level_color));
				}
			}
			return convertView;
		}
	}

	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表有下拉头时 position 含头部，按行内隐藏的 q_id 取条目
			TextView qidText = (TextView) view.findViewById(R.id.q_idText);
			if (qidText == null) {
				return;
			}
			// Linear search by q_id; if no item matches, the tap does nothing.
			String q_id = qidText.getText().toString();
			for (Map<String, Object> item : mListItems) {
				if (q_id.equals(item.get("q_id"))) {
					Intent it = new Intent(documentlist_unread.this, documentview2.class);
					// The detail URL is the detail address derived from the server base plus the
					// item's relative path.
					it.putExtra("detail_url", httprequest.getDetailAddress(OaUrl) + item.get("detail_url"));
					it.putExtra("q_id", q_id);
					// 阅读：与已阅相同的只读方式
					it.putExtra("ftype", "alreadyread");
					it.putExtra("title", (String) item.get("doc_title"));
					// Passes the parsed tab config list, which is empty when the server flag is
					// off.
					it.putExtra("tabconfig", (Serializable) item.get("tabconfig"));
					startActivity(it);
					return;
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 读过的公文从待阅中移走
		new Getlist().execute();
	}
}
