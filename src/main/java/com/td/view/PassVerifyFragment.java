/*
 * Shows the user's own requests in a pull-to-refresh list, filled from an OA server through
 * HttpRequest with the server address, session and user id read from the "login"
 * SharedPreferences. onCreateView reads those settings and initView wires the views and starts
 * Getlist, whose JSON array becomes MystartInfo rows in the shared list that the adapter displays.
 * Pulling down runs GetDataTask, which fetches entries newer than the first row and inserts them
 * at the top. The more button or scrolling to the bottom runs MoreTask, which appends the next
 * page using the current list size as offset, and tapping a row opens one of two flow-detail
 * screens.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.model.MystartInfo;
import com.td.ui.adapter.MyStartAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is suppressed because of the constructor that takes the activity;
 * when the no-argument constructor is used instead, activity stays null until onCreateView fills
 * it from getActivity().
 */
@SuppressLint("ValidFragment")
public class PassVerifyFragment extends Fragment implements AbsListView.OnScrollListener {

	private String OaUrl; //oa地址
	private String Psession; //session id

	private LinearLayout layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;

	/**
	 * Used for preferences, inflating, the adapter and starting the login screen, so it must be
	 * set before initView runs.
	 */
	private MyStartActivity activity = null; //我的申请主界面
	private PullToRefreshListView mListView; //下拉刷新，上拉加载更多列表
	private ListView actualListView;
	private LinearLayout nodata_layout; //无数据提示和加载失败提示布局

	private List<MystartInfo> list; //信息列表
	private MyStartAdapter adapter; //适配器
	private String Uid; //用户id

	/**
	 * 加载更多布局
	 */
	private View moreview; //“加载更多”菜单
	private RelativeLayout morebutton; //“加载更多button”
	private RelativeLayout loadingLayout; //“正在加载动画”
	private TextView moretext; //“加载更多”文字

	/**
	 * Kept current by onScroll and read by onScrollStateChanged to decide whether the bottom has
	 * been reached.
	 */
	private int lastVisibleIndex; //最后一个可见的item
	private ImageView mTopImageView;

	private String weburl;
	private float density;
	/**
	 * Number of entries in the last refresh response; written in getRefresh only.
	 */
	private int newsnum = 0;
	/**
	 * Created in the constructor, so posted work runs on the thread that built the fragment; used
	 * for delayed loads and for applying refreshed rows.
	 */
	private final Handler handler; //延时加载更多的handler
	/**
	 * Set true before a MoreTask starts and reset in its onPostExecute, so scroll events during a
	 * load do not queue a second one.
	 */
	private boolean isLoadingMore = false; //正在加载更多

	private HttpRequest httprequest;
	private SharedPreferences Shared;

	public PassVerifyFragment(MyStartActivity activity) {
		this.activity = activity;
		handler = new Handler();
	}

	public PassVerifyFragment() {
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_start_list, null);
		// Covers the no-argument constructor path, where no activity was passed in.
		if (activity == null) {
			activity = (MyStartActivity) getActivity();
		}
		// Missing keys read as empty strings, so requests then go to a URL built from an empty
		// server address.
		Shared = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");// 用户id
		weburl = getString(R.string.url_mystart);
		httprequest = new HttpRequest();

		initView(view); // 初始化信息
		return view;
	}

	/**
	 * 初始化信息
	 */
	private void initView(View view) {
		layout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) view.findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) view.findViewById(R.id.nodata_layout);
		// Inflated here but only attached as a list footer by Getlist when the first page has at
		// least seven rows.
		moreview = activity.getLayoutInflater().inflate(
				R.layout.morebar, null); // 添加”加载更多“按钮
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);// ”加载更多“按钮 layout
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);// “正在加载动画” 的layout
		moretext = (TextView) moreview.findViewById(R.id.textView1); //”加载更多“文字

		mTopImageView = (ImageView) view.findViewById(R.id.btn_backtotop);
		list = new ArrayList<MystartInfo>();
		adapter = new MyStartAdapter(activity, list); // 我的申请适配器
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(ImageView.VISIBLE);

		mListView.setBackToTopView(mTopImageView); //回到顶部
		actualListView = mListView.getRefreshableView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() { //pull to refresh上下拉刷新

					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}

				});

		morebutton.setOnClickListener(new View.OnClickListener() {// 点击后加载更多

					@Override
					public void onClick(View v) {
						isLoadingMore = true;
						new MoreTask().execute();
					}
				});

		// Replaces the AnimationDrawable created above with the image's own background animation,
		// which the layout must supply.
		anim = (AnimationDrawable) loadinggif.getBackground();
		// Stopping first makes start() replay the animation from its first frame.
		anim.stop();
		anim.start();
		// First load; the loading layout stays visible until Getlist.onPostExecute hides it.
		new Getlist().execute();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent()); //item 点击后
		actualListView.setOnScrollListener(this); //监听下一页滚动
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Appends one page returned by MoreTask to the end of list.
	 */
	private void toJson(String jsonarray) throws JSONException { // json处理

		// The server's "no more data" marker removes the scroll listener, so reaching the bottom
		// no longer starts loads, and changes the footer text to say everything is loaded.
		if (jsonarray.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);

		}

		// Each element must carry all nine keys; getString throws JSONException on a missing one,
		// the caller prints it, and rows parsed before it stay in list.
		JSONArray jsonarray1 = new JSONArray(jsonarray);
		int length1 = jsonarray1.length();
		for (int i = 0; i < length1; i++) {
			MystartInfo mystartinfo = new MystartInfo();
			JSONObject jsonobject = jsonarray1.getJSONObject(i);
			mystartinfo.setQ_id(jsonobject.getString("q_id"));
			mystartinfo.setTitle(jsonobject.getString("title"));
			mystartinfo.setCheck_user((jsonobject.getString("check_user")));
			mystartinfo.setCheck_user_name((jsonobject.getString("check_user_name")));
			mystartinfo.setCreate_time(jsonobject.getString("create_time"));
			mystartinfo.setDetail_url(jsonobject.getString("detail_url"));
			mystartinfo.setSend_time(jsonobject.getString("send_time"));
			mystartinfo.setFlow_id(jsonobject.getString("flow_id"));
			mystartinfo.setType(jsonobject.getString("type"));
			list.add(mystartinfo);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Parses the first page; json is null when Getlist's request threw, and the no-data marker
	 * leaves list empty.
	 */
	private void toJson1(String json) throws JSONException { // json 初始化处理

		if (json == null || json.equals("\"NODATA\"")) {
			return;
		}
		// "IsLost" means the session expired: the login screen is opened with RELOGIN set and the
		// hosting activity is closed.
		if (json.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(activity, login.class);
			startActivity(intent);
			activity.finish();

		}
		JSONArray jsonarray = new JSONArray(json);

		int length = jsonarray.length();
		for (int i = 0; i < length; i++) {
			MystartInfo mystartinfo = new MystartInfo();
			JSONObject jsonobject = jsonarray.getJSONObject(i);

			mystartinfo.setQ_id(jsonobject.getString("q_id"));
			mystartinfo.setTitle(jsonobject.getString("title"));
			mystartinfo.setCheck_user((jsonobject.getString("check_user")));
			mystartinfo.setCheck_user_name((jsonobject.getString("check_user_name")));
			mystartinfo.setCreate_time(jsonobject.getString("create_time"));
			mystartinfo.setDetail_url(jsonobject.getString("detail_url"));
			mystartinfo.setFlow_id(jsonobject.getString("flow_id"));
			mystartinfo.setSend_time(jsonobject.getString("send_time"));
			mystartinfo.setType(jsonobject.getString("type"));
			list.add(mystartinfo);

		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Lets other code trigger the same refresh as a pull-down gesture.
	 */
	public void listViewRefresh() {
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> { // 下拉刷新逻辑

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Exceptions are swallowed so onPostExecute still runs and onRefreshComplete
				// always clears the refresh indicator.
				getRefresh(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";

		}

		@Override
		protected void onPostExecute(String result) {

			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete(); // Call onRefreshComplete when the
											// list has been refreshed.
			super.onPostExecute(result);
		}
	}

	private class Getlist extends AsyncTask<Void, Void, String> { // 获取我的申请列表

		@Override
		protected String doInBackground(Void... params) {
			try {
				return getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonarray) {
			// Hides the loading animation and its layout whatever the outcome, before parsing.
			anim.stop();
			layout.setVisibility(RelativeLayout.GONE);
			try {
				toJson1(jsonarray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (list.size() == 0) {

					actualListView.setVisibility(ListView.GONE);
					nodata_layout.setVisibility(LinearLayout.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (list.size() < 7) { // 少于7条我的申请直接读取

					adapter = new MyStartAdapter(activity, list);

					actualListView.setAdapter(adapter);
				} else { // 条目较多时添加“加载更多”footview
					// The footer is added before setAdapter because older ListView versions reject
					// addFooterView once an adapter is set.
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyStartAdapter(activity, list);
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(jsonarray);
		}

	}

	class MoreTask extends AsyncTask<Void, Void, String> { // 加载更多我的申请

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the more button for the loading animation until onPostExecute swaps them back.
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
			morebutton.setVisibility(RelativeLayout.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The offset is the number of rows already held, e.g. with 14 rows loaded it sends
			// "14" so the server returns rows after those.
			String jsonarray = httprequest.getDataMore(OaUrl + weburl,
					Psession, "01", String.valueOf(list.size()));
			return jsonarray;
		}

		@Override
		protected void onPostExecute(String jsonarray) {
			super.onPostExecute(jsonarray);
			// Cleared before parsing so a failed page still allows the next scroll or click to
			// retry.
			isLoadingMore = false;
			try {
				toJson(jsonarray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			morebutton.setVisibility(RelativeLayout.VISIBLE);
			loadingLayout.setVisibility(LinearLayout.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the first page for user Uid; HttpRequest's exceptions propagate to Getlist, which
	 * then passes null to toJson1.
	 */
	public String getJSONArray(String url) throws Exception { // 正式获取json文
		String json = httprequest.getDataList(url, Psession, "01", Uid);
		return json;
	}

	public void getRefresh(String url) throws Exception {
		// The newest known q_id is sent so only newer entries return; with an empty list get(0)
		// throws and GetDataTask's catch ends the refresh without change.
		String first = list.get(0).getQ_id();
		String result = httprequest.getDataRefresh(url, Psession, "01", first);
		JSONArray jsonarray = new JSONArray(result);
		newsnum = jsonarray.length();
		final List<MystartInfo> fresh = new ArrayList<MystartInfo>();
		// Walks the response from last to first (i + 1 > 0 is i >= 0), e.g. [a, b, c] puts a,
		// b, c at the top of list.
		for (int i = newsnum - 1; i + 1 > 0; i--) {
			MystartInfo mystartinfo = new MystartInfo();
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			mystartinfo.setQ_id(jsonobject.getString("q_id"));
			mystartinfo.setTitle(jsonobject.getString("title"));
			mystartinfo.setCheck_user((jsonobject.getString("check_user")));
			mystartinfo.setCheck_user_name((jsonobject.getString("check_user_name")));
			mystartinfo.setCreate_time(jsonobject.getString("create_time"));
			mystartinfo.setDetail_url(jsonobject.getString("detail_url"));
			mystartinfo.setSend_time(jsonobject.getString("send_time"));
			mystartinfo.setFlow_id(jsonobject.getString("flow_id"));
			mystartinfo.setType(jsonobject.getString("type"));
			fresh.add(0, mystartinfo);

		}
		// Parsing runs on the background thread, but the list and adapter are changed through
		// handler so the UI sees a consistent update.
		handler.post(new Runnable() {

			@Override
			public void run() {
				list.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ClickEvent implements AdapterView.OnItemClickListener { // 点击打开流程详情

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past list.size() belong to the footer row and are ignored.
			if (position >= list.size()) {
				return;
			}
			// A flow_id of "0" opens work_flowview with only the detail URL; any other id opens
			// work_flowview_done and passes the flow_id under the "q_id" key.
			if (!list.get(position).getFlow_id().equals("0")) {

				Intent intent = new Intent(getActivity(), work_flowview_done.class);
				intent.putExtra("q_id", list.get(position).getFlow_id());
				intent.putExtra("detail_url", OaUrl
						+ list.get(position).getDetail_url());

				startActivity(intent);

			} else {
				Intent intent = new Intent(getActivity(), work_flowview.class);
				intent.putExtra("detail_url", OaUrl
						+ list.get(position).getDetail_url());

				startActivity(intent);

			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { // 我的申请下一页滚动
		// Loads only when scrolling stops with the last visible row one past the data rows, such
		// as the footer, and no load is already running.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			// The load is started 500 ms later; isLoadingMore is already true, so further idle
			// events in that gap are ignored.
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 14 with 7 rows on screen gives 14 + 7 - 1 = 20, which matches
		// an adapter holding 20 rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
