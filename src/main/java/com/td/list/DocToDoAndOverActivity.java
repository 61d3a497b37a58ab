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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.ebensz.utils.latest.Log;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.utils.ToastUtils;
import com.td.view.NewDocumentView;
import com.td.view.documentview2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocToDoAndOverActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Shows the operation panel or runs the search directly, depending on the server web version;
	 * its label is chosen in initView.
	 */
	private Button right_oeprate_btn;

	private RadioGroup radioGroup;

	private LinearLayout layout;

	private ImageView loadinggif;

	private LinearLayout nodata_layout;

	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;

	private ListAdapter1 adapter;

	/**
	 * Every row is a map with the keys q_id, doc_title, type, detail_url, thumbnailUrl and
	 * tabconfig. Getlist swaps in a new list, and toJson appends to the current one.
	 */
	private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();

	private ListView actualListView;
	private GridView actualGridView;

	private MySDcardFile mySDcardFile;
	private ImageView mTopImageView;

	private String webVersion;
	/**
	 * Persisted under "IsGridView". It selects which of the two pull-to-refresh views every
	 * ListorGrid_ helper acts on.
	 */
	private boolean isGridView;
	/**
	 * When true, each row's "tabconfig" array must be present in the server JSON, or parsing
	 * throws. When false, rows get an empty tab list.
	 */
	private boolean isMoreThan1102;

	/**
	 * Makes sure the list footer is added at most once for the life of the activity.
	 */
	private boolean hadMoreview = false;

	/**
	 * Last visible adapter position, written by onScroll and compared with the adapter count in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private String ftype;
	private String Psession;
	private String Uid;
	private String OaUrl;
	/**
	 * Path relative to OaUrl for the current tab, with the function id substituted. It is shared
	 * by Getlist and MoreTask.
	 */
	private String weburl;

	private SharedPreferences Shared;
	private SharedPreferences.Editor Editor;
	/**
	 * Shared between the page loading indicator and the grid thumbnails: getView reassigns it to
	 * each thumbnail's drawable.
	 */
	private AnimationDrawable anim;

	/**
	 * Footer view inflated once. The list uses it as a footer, and the grid adapter returns it as
	 * its last cell.
	 */
	private View moreview;
	private ImageView moreImg, moreImg2;
	private TextView moretext;
	private RelativeLayout morebutton, loadingLayout;
	private HttpRequest httprequest;
	/**
	 * Static, so its count outlives the activity instance. showtoast resets it to 0 after
	 * displaying it.
	 */
	private static int newsnum;
	private float density;
	// 新建文档
	private RelativeLayout new_doc_rl;
	// 更多操作
	private RelativeLayout operation_rl;
	// 搜索
	private RelativeLayout doc_search_rl;

	private String id;

	private Context context;

	private String phpsessidName;

	private String tag = this.getClass().getSimpleName();

	/**
	 * Set before a MoreTask starts and cleared in its onPostExecute, so a scroll cannot queue a
	 * second page request while one is running.
	 */
	private boolean isLoadingMore = false;

	private View mask;

	private Handler handler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_to_do_and_over);

		phpsessidName = getString(R.string.sessid_name);
		context = this;
		// The session, user id, server URL and view settings all come from the "login"
		// preferences. Empty strings are used when they are absent.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Editor = Shared.edit();

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		webVersion = Shared.getString("Web_version", "");
				
		isGridView = Shared.getBoolean("IsGridView", false);
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);
		
		Log.i("-----------" + tag + "-----Psession:------", Psession.length() == 0 ? "empty" : "set");

		// Function id from the launching intent. It fills the "%" placeholder in the tab URLs and
		// is sent as func_id.
		id = getIntent().getStringExtra("id");
		mySDcardFile = new MySDcardFile();

		httprequest = new HttpRequest();

		initView();

		anim = new AnimationDrawable();

		loadinggif.setVisibility(View.VISIBLE);

		handler = new Handler();

		// Must run after initView, because it uses the view references and listeners that initView
		// sets up.
		ListorGrid_Creat();

		// 加载更多点击事件
		morebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});

		// Replaces the placeholder created above with the loading image's background animation.
		// This relies on that background being an AnimationDrawable, or the cast fails.
		anim = (AnimationDrawable) loadinggif.getBackground();

		// The mask swallows every touch so the content underneath stays inert, and any touch on it
		// closes the operation panel.
		mask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				operation_rl.setVisibility(View.GONE);
				return true;
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		docTodoClick(null);

	}

	private void initView() {
		right_oeprate_btn = (Button) findViewById(R.id.right_oeprate_btn);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		moreImg = (ImageView) moreview.findViewById(R.id.img);
		moreImg2 = (ImageView) moreview.findViewById(R.id.img2);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		mask = findViewById(R.id.mask);
		operation_rl = (RelativeLayout) findViewById(R.id.operation_rl);
		new_doc_rl = (RelativeLayout) findViewById(R.id.new_doc_rl);
		doc_search_rl = (RelativeLayout) findViewById(R.id.doc_search_rl);

		right_oeprate_btn.setOnClickListener(this);
		new_doc_rl.setOnClickListener(this);
		doc_search_rl.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView) findViewById(R.id.myGridView);

		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		// Plain lexicographic String comparison. For example, "2.0.20190101" compares as greater,
		// so the button reads "operation"; an empty version compares as smaller and gives "query".
		if (webVersion.compareTo("2.0.20181016")>=0) {
			right_oeprate_btn.setText(getString(R.string.operation));
		} else {
			right_oeprate_btn.setText(getString(R.string.query));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doc_search_rl:// 查询
			operation_rl.setVisibility(View.GONE);
			onSearch();
			break;
		case R.id.new_doc_rl:// 新建文档
			operation_rl.setVisibility(View.GONE);
			getNewDocData();
			break;
		// On newer servers this toggles the panel holding the new-document and search entries; on
		// older ones it goes straight to search.
		case R.id.right_oeprate_btn:
			if (webVersion.compareTo("2.0.20181016")>=0) {
				if (operation_rl.getVisibility() == View.VISIBLE) {
					operation_rl.setVisibility(View.GONE);
				} else {
					operation_rl.setVisibility(View.VISIBLE);
				}
			} else {
				onSearch();
			}
			break;
		}
	}

	/**
	 * Asks the server how a new document is created for this function. The progress dialog is
	 * shown in onBefore and dismissed in onAfter, so it closes on both success and error.
	 */
	private void getNewDocData() {
		OkHttpUtils.post()
				.url(OaUrl + getString(R.string.url_custom_document_data_url))
				.addHeader("Cookie", phpsessidName + "=" + Psession)
				.addParams("p", Uid + ";" + Psession)
				.addParams("func_id", id).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						mpDialog.setMessage(getString(R.string.loading_please_wait));
						mpDialog.show();
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e(tag, e.getMessage());
						ToastUtils.show(context,
								getString(R.string.request_error));

					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject json = new JSONObject(response);

							// A "list" result means several templates are available and a chooser
							// screen opens. Any other result must carry q_id and name, and
							// getString throws if either is missing. The org fields use optString
							// and become "" when absent.
							if ("list".equals(json.getString("result"))) {
								Intent intent = new Intent(context,
										NewDocumentList.class);
								startActivity(intent);
							} else {
								String q_id = json.getString("q_id");
								String name = json.getString("name");
								String org_id = json.optString("org_id");
								String org_name = json.optString("org_name");
								Intent intent = new Intent(context,
										NewDocumentView.class);
								intent.putExtra("org_id", org_id);
								intent.putExtra("org_name", org_name);
								intent.putExtra("q_id", q_id);
								intent.putExtra("name", name);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						mpDialog.dismiss();
					}
				});
	}

	/**
	 * Handles a MoreTask page. The quoted sentinel is compared including its JSON quotes.
	 * Detaching the scroll listener stops further automatic page loads until Getlist reattaches
	 * it.
	 */
	private void toJson(String result) throws JSONException {
		if (result.equals("\"NOMOREDATA\"")) {
			ListorGrid_setOnScrollListener_null();
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
		} else {
			JSONArray jsonarr = new JSONArray(result);
			int size = jsonarr.length();

			// Appends each row to the live mListItems and refreshes the adapter once after the
			// loop. The adapter reads mListItems directly, so no copy is needed.
			for (int i = 0; i < size; i++) {
				JSONObject arrobj = jsonarr.getJSONObject(i);
				String q_id = arrobj.getString("q_id");
				String doc_title = arrobj.getString("doc_title");
				String type = arrobj.getString("type");
				String detail_url = arrobj.getString("detail_url");
				String thumbnailUrl = arrobj.getString("thumbnailUrl");

				List<DocTabConfigInfo> docTabConfigList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					JSONArray jsonArr = arrobj.getJSONArray("tabconfig");
					for (int j = 0; j < jsonArr.length(); j++) {
						DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
						JSONObject jsonObj = jsonArr.getJSONObject(j);
						String key = jsonObj.getString("key");
						String value = jsonObj.getString("value");
						docTabConfigInfo.setKey(key);
						docTabConfigInfo.setValue(value);
						docTabConfigList.add(docTabConfigInfo);
					}
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				map.put("tabconfig", docTabConfigList);
				mListItems.add(map);
			}
			adapter.notifyDataSetChanged();
		}

	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the grid choice, re-wires the grid view and reloads from the server, because the
	 * adapter and footer are rebuilt only in Getlist.
	 */
	public void gridView(View v) {
		isGridView = true;
		Editor.putBoolean("IsGridView", true);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	public void listView(View v) {
		isGridView = false;
		Editor.putBoolean("IsGridView", false);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/**
	 * Shows one of the two views and hides the other. It hooks the pull-to-refresh action to a
	 * full Getlist reload and routes item clicks and scrolling to this activity.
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
						public void onRefresh() {
							new Getlist().execute();
						}
					});

			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener(this);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);

			mListView.setBackToTopView(mTopImageView);
			actualListView = mListView.getRefreshableView();
			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						public void onRefresh() {
							new Getlist().execute();
						}
					});

			actualListView.setOnItemClickListener(new ClickEvent());

			actualListView.setOnScrollListener(this);
			// Multiple choice mode is set only for the list view, not the grid.
			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	private void ListorGrid_setOnScrollListener_this() {
		if (isGridView) {
			actualGridView.setOnScrollListener(this);
		} else {
			actualListView.setOnScrollListener(this);
		}
	}

	private void ListorGrid_setOnScrollListener_null() {
		if (isGridView) {
			actualGridView.setOnScrollListener(null);
		} else {
			actualListView.setOnScrollListener(null);
		}
	}

	private void ListorGrid_setVisibility(int visibility) {
		if (isGridView) {
			actualGridView.setVisibility(visibility);
		} else {
			actualListView.setVisibility(visibility);
		}
	}

	private void ListorGrid_setAdapter(BaseAdapter adapter) {
		if (isGridView) {
			actualGridView.setAdapter(adapter);
		} else {
			actualListView.setAdapter(adapter);
		}
	}

	/**
	 * Only the list gets a real footer, and only the first time this is called. The grid shows
	 * "more" as an extra adapter cell instead.
	 */
	private void ListorGrid_addMoreView() {
		if (!isGridView&&!hadMoreview) {
			actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview = true;
		}
	}

	/**
	 * Rebuilds the request from the hidden text views of the tapped row instead of from the
	 * adapter data. Only tabconfig is looked up by position in mListItems.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			TextView detail_urlText = (TextView) arg1
					.findViewById(R.id.detail_urlText);
			TextView q_idText = (TextView) arg1.findViewById(R.id.q_idText);
			TextView doc_titleText = (TextView) arg1
					.findViewById(R.id.doc_titleText);
			String q_id = (String) q_idText.getText();
			String doc_title = doc_titleText.getText().toString();
			String detail_url = (String) detail_urlText.getText();
			// detail_url from the server is relative; getDetailAddress builds the prefix from
			// OaUrl.
			detail_url = httprequest.getDetailAddress(OaUrl) + detail_url;
			Intent intent = new Intent(context, documentview2.class);
			intent.putExtra("detail_url", detail_url);
			intent.putExtra("q_id", q_id);
			intent.putExtra("ftype", ftype);
			intent.putExtra("title", doc_title);
			intent.putExtra("tabconfig", (Serializable)((List<DocTabConfigInfo>)mListItems.get(position).get("tabconfig")));
			startActivity(intent);
		}
	}

	/**
	 * Shows a custom toast pinned to the top edge, 50 dp down: for example, 50 × 2.0 density gives
	 * a 100 px offset. It shows either the no-new-documents text or the count followed by a
	 * suffix.
	 */
	public void showtoast() {
		View view = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		TextView toastinfo = (TextView) view.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			toastinfo.setText(getString(R.string.no_newdocument));
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
			toast.show();
		} else {
			String headText = String.valueOf(newsnum);
			String tailText = getString(R.string.item_newdocumet);
			toastinfo.setText(headText + tailText);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
			toast.show();
		}
		newsnum = 0;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with the first visible item 5 and 6 items visible, the last visible index
		// is 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last visible index equal to the adapter count.
		// With 10 rows, that means index 10, the position just past the last data row, where the
		// footer sits. The 500 ms delay posts the load back on the main thread.
		if (lastVisibleIndex == adapter.getCount() && isLoadingMore == false
				&& scrollState == SCROLL_STATE_IDLE) {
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

	/**
	 * Runs on Getlist's background thread. It makes a blocking request and maps the JSON array
	 * into row maps the same way toJson does.
	 */
	public LinkedList<Map<String, Object>> getJSONArray1(String url)
			throws Exception {
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		String result = httprequest.getDataList(url, Psession, "document",
				Uid);
		Log.i("-----------" + tag + "-----result:------", result);
		// The quoted "NODATA" sentinel gives an empty list, which Getlist shows as the no-data
		// state.
		if (result.equals("\"NODATA\"")) {
			return list;
		} else {

			// On an expired session it opens the login screen and finishes this one. Parsing
			// "IsLost" as JSON then throws, and Getlist turns that into an empty list.
			if (result.equals("IsLost")) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(DocToDoAndOverActivity.this, login.class);
				startActivity(intent);
				DocToDoAndOverActivity.this.finish();
			}
			JSONArray jsonarr = new JSONArray(result);
			int size = jsonarr.length();

			for (int i = 0; i < size; i++) {
				JSONObject arrobj = jsonarr.getJSONObject(i);
				String q_id = arrobj.getString("q_id");
				String doc_title = arrobj.getString("doc_title");
				String type = arrobj.getString("type");
				String detail_url = arrobj.getString("detail_url");
				String thumbnailUrl = arrobj.getString("thumbnailUrl");

				List<DocTabConfigInfo> docTabConfigList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					JSONArray jsonArr = arrobj.getJSONArray("tabconfig");
					for (int j = 0; j < jsonArr.length(); j++) {
						DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
						JSONObject jsonObj = jsonArr.getJSONObject(j);
						String key = jsonObj.getString("key");
						String value = jsonObj.getString("value");
						docTabConfigInfo.setKey(key);
						docTabConfigInfo.setValue(value);
						docTabConfigList.add(docTabConfigInfo);
					}
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				map.put("tabconfig", docTabConfigList);
				list.add(map);
			}

		}
		return list;

	}

	public void docTodoClick(View view) {
		ListorGrid_setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		ftype = "todo";
		weburl = getString(R.string.split_app_todo_url).replace("%", id);
		new Getlist().execute();
	}

	/**
	 * Same steps as docTodoClick, but uses the over URL template and sets ftype to "over".
	 */
	public void docOverClick(View view) {
		ListorGrid_setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		ftype = "over";
		weburl = getString(R.string.split_app_over_url).replace("%", id);
		new Getlist().execute();
	}

	/**
	 * Hands the search screen the current tab type, the function id and the tab labels from the
	 * doc_todo_over array.
	 */
	public void onSearch() {
		String[] strs = getResources().getStringArray(R.array.doc_todo_over);

		Intent intent = new Intent(DocToDoAndOverActivity.this,
				document_search.class);
		intent.putExtra("type", "splitApp");
		intent.putExtra("ftype", ftype);
		intent.putExtra("id", id);
		intent.putExtra("texts", strs);

		startActivity(intent);
	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	/**
	 * Reloads the list whenever the user comes back to this screen, so changes made elsewhere
	 * appear.
	 */
	@Override
	protected void onRestart() {
		new Getlist().execute();
		super.onRestart();
	}

	private class Getlist extends AsyncTask<Void, Void, String> {
		private LinkedList<Map<String, Object>> items;

		/**
		 * Shows the page loading layout and restarts the shared animation from its first frame.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout.setVisibility(View.VISIBLE);
			if (anim.isRunning()) {

				anim.stop();
			}
			anim.start();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A successful load replaces the list object. A failure replaces it with an empty
				// one, so onPostExecute shows the no-data state. The returned "OK" is not used.
				items = getJSONArray1(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				items = new LinkedList<Map<String, Object>>();
			}
			return "OK";
		}

		/**
		 * Runs on the main thread. It publishes the new rows, ends the pull-to-refresh state and
		 * reattaches the scroll listener that a "NOMOREDATA" page may have removed.
		 */
		@Override
		protected void onPostExecute(String result) {
			mListItems = items;
			anim.stop();
			layout.setVisibility(View.GONE);

			if (isGridView) {
				mGridView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
			}
			ListorGrid_setOnScrollListener_this();
			moretext.setText(R.string.lookmorecontent);

			try {
				if (mListItems.size() == 0) {
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else {
					// Below 10 rows no footer is added and back-to-top is hidden. With 10 or more,
					// the footer is added so more can be loaded. Both branches build a fresh
					// adapter.
					if (mListItems.size() < 10) {
						mTopImageView.setVisibility(View.GONE);
						
						adapter = new ListAdapter1(context);
						ListorGrid_setAdapter(adapter);
					} else {
						ListorGrid_addMoreView();

						adapter = new ListAdapter1(context);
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

	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		/**
		 * Sends the number of rows already loaded as the offset. For example, with 10 rows loaded
		 * it asks for rows from 10 onward.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = httprequest.getDataMore(OaUrl + weburl, Psession,
					"document_todo", String.valueOf(mListItems.size()));
			return result;
		}

		/**
		 * Clears the loading guard first, so a new page can be requested even if parsing fails,
		 * then restores the footer's button.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoadingMore = false;
			// 加载更多的详细数据后做的事
			try {
				toJson(result);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();

		}

	}

	public class ListAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * In grid mode it reports one extra position for the "more" cell; in list mode the count
		 * equals the row count, and the footer is handled by the ListView itself.
		 */
		public int getCount() {
			if (isGridView) {
				return mListItems.size() + 1;
			} else {
				return mListItems.size();
			}
		}

		public Object getItem(int position) {
			return (mListItems.get(position));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Reached for the extra grid cell. It returns the shared footer view with its images
			// shown.
			if (position == mListItems.size()) {

				System.out
						.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;

			} else {
				if (!isGridView) {
					moreImg.setVisibility(View.GONE);
					moreImg2.setVisibility(View.GONE);
				}

				// A recycled view may be the footer, which has no title view, so a fresh row
				// layout is inflated in that case.
				if (v == null || v.findViewById(R.id.doc_titleText) == null) {
					if (isGridView) {
						v = inflater.inflate(R.layout.document_grid_adapter,
								null);
					} else {
						v = inflater.inflate(R.layout.documentitem1, null);
					}
				}

				TextView typeText = (TextView) v.findViewById(R.id.typeText);
				TextView titleText = (TextView) v
						.findViewById(R.id.doc_titleText);
				TextView q_idText = (TextView) v.findViewById(R.id.q_idText);
				TextView detail_urlText = (TextView) v
						.findViewById(R.id.detail_urlText);

				if (isGridView) {
					ImageView imgView = (ImageView) v.findViewById(R.id.img);
					String thumbnailUrl = (String) mListItems.get(
							position).get("thumbnailUrl");

					// Shows the animated loading drawable, then starts an async download that
					// loads the thumbnail into the same ImageView, with the session and the SD
					// card cache passed along.
					imgView.setImageResource(R.drawable.loading);
					anim = (AnimationDrawable) imgView.getDrawable();
					anim.stop();
					anim.start();

					new DownloadBitmapTask(OaUrl + thumbnailUrl, Psession,
							imgView, true, mySDcardFile).execute();
				}

				// Also fills the hidden q_id and detail_url views, which ClickEvent reads back
				// when the row is tapped.
				q_idText.setText((String) mListItems.get(position).get("q_id"));
				titleText.setText((String) mListItems.get(position).get(
						"doc_title"));
				typeText.setText((String) mListItems.get(position).get("type"));
				detail_urlText.setText((String) mListItems.get(position).get(
						"detail_url"));

				return v;
			}

		}
	}
}
