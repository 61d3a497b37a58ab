/*
 * Shows a pull-to-refresh list of items fetched from the OA server for the logged-in user, and
 * opens a detail screen when a row is tapped. onCreateView reads the server base URL, session and
 * user id from the "login" preferences, and initView wires up the list and starts Getlist for the
 * first page. Pulling down runs GetDataTask, which asks for items newer than the first row's q_id
 * and puts them at the top. The footer button, or scrolling to the bottom, runs MoreTask, which
 * asks for items past the current row count and appends them. All tasks fill the one list behind
 * the adapter.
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
 * The lint suppression is needed because of the extra constructor that takes the activity.
 */
@SuppressLint("ValidFragment")
public class RefuseVerifyFragment extends Fragment implements AbsListView.OnScrollListener{
	private List<MystartInfo> list;
	private MyStartAdapter adapter; // 适配器
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private MyStartActivity activity;
	private ImageView mTopImageView;
	private ImageView loadinggif;
	private RelativeLayout loadingLayout;
	private LinearLayout layout;
	private AnimationDrawable anim;
	private LinearLayout nodata_layout;
	
	private View moreview;
	private RelativeLayout morebutton;
	private TextView moretext;
	/**
	 * Position of the last visible row, as updated by onScroll. onScrollStateChanged compares it
	 * with the adapter count to spot the bottom of the list.
	 */
	private int lastVisibleIndex;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the fragment.
	 * getRefresh uses it to change the list off the background thread.
	 */
	private final Handler handler;
	/**
	 * Set before a MoreTask starts and cleared in its onPostExecute. While it is set, the scroll
	 * trigger does not queue another page load.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Number of rows the last refresh returned.
	 */
	private int newsnum = 0;
	private float density;
	private HttpRequest httprequest;
	private String OaUrl;
	private String Psession;
	private String weburl;
	private String Uid;
	private SharedPreferences Shared;
	

	/**
	 * The activity passed here is used directly. The no-argument constructor leaves it null, and
	 * onCreateView fills it in.
	 */
	public RefuseVerifyFragment(MyStartActivity activity) {
		this.activity = activity;
		handler = new Handler();
	}

	public RefuseVerifyFragment() {
		handler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_start_list, null);
		// When the system recreates the fragment through the no-argument constructor, the host is
		// taken from getActivity(). This cast fails unless the host is a MyStartActivity.
		if (activity == null) {
			activity = (MyStartActivity) getActivity();
		}
		// These preference values must be read before initView, because Getlist, started there,
		// builds its request from them.
		Shared=activity.getSharedPreferences("login", Context.MODE_PRIVATE); 
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		weburl = this.getString(R.string.url_mystart);
		httprequest = new HttpRequest();
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		layout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) view.findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) view.findViewById(R.id.nodata_layout);
		// The morebar view is inflated separately and attached as a list footer only later, by
		// Getlist, once the first page has at least 7 rows.
		moreview = activity.getLayoutInflater().inflate(R.layout.morebar, null);// 获取整个界面
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2); // 点击更多
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1); // 更多数据加载动画
		moretext = (TextView) moreview.findViewById(R.id.textView1); // 更多数据里的文字
		mTopImageView = (ImageView) view.findViewById(R.id.btn_backtotop);
		list = new ArrayList<MystartInfo>();
		adapter = new MyStartAdapter(activity, list);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		mListView.setBackToTopView(mTopImageView);
		actualListView = mListView.getRefreshableView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				new GetDataTask().execute();

			}
		});
		// Sets isLoadingMore so a scroll to the bottom during this load does not start a second
		// MoreTask.
		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();

			}
		});

		// stop() comes before start() because start() does nothing on an animation that is already
		// running. It runs until Getlist's onPostExecute stops it.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// The first page loads asynchronously, and its onPostExecute decides whether the list, the
		// empty view or the footer is shown.
		new Getlist().execute();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Lets other code trigger the same refresh as a pull-down gesture.
	 */
	public void listViewRefresh() {
		new GetDataTask().execute();
	}

	/**
	 * Appends one page of rows from MoreTask to the end of the list. The "NOMOREDATA" reply
	 * detaches the scroll listener, so reaching the bottom no longer loads, and changes the footer
	 * text to say everything is loaded.
	 */
	private void toJson(String json) throws JSONException {
		if (json.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}

		JSONArray array = new JSONArray(json);
		int count = array.length();
		for (int i = 0; i < count; i++) {
			MystartInfo mystatInfo = new MystartInfo();
			JSONObject jsonObject = array.getJSONObject(i);
			mystatInfo.setQ_id(jsonObject.getString("q_id"));
			mystatInfo.setTitle(jsonObject.getString("title"));
			mystatInfo.setCheck_user(jsonObject.getString("check_user"));
			mystatInfo.setCheck_user_name(jsonObject.getString("check_user_name"));
			mystatInfo.setCreate_time(jsonObject.getString("create_time"));
			mystatInfo.setDetail_url(jsonObject.getString("detail_url"));
			mystatInfo.setFlow_id(jsonObject.getString("flow_id"));
			mystatInfo.setSend_time(jsonObject.getString("send_time"));
			mystatInfo.setType(jsonObject.getString("type"));
			list.add(mystatInfo);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Parses the first page from Getlist. A null reply (a failed request) or "NODATA" leaves the
	 * list empty, so Getlist shows the no-data view.
	 */
	private void toJson1(String json) throws JSONException {
		if (json == null || json.equals("\"NODATA\"")) {
			return;

		} 
		// An "IsLost" reply opens the login screen with the RELOGIN extra and finishes the host
		// activity.
		if (json.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(activity, login.class);
			startActivity(intent);
			activity.finish();
		}
		JSONArray array = new JSONArray(json);
		int count = array.length();
		for (int i = 0; i < count; i++) {
			MystartInfo mystatInfo = new MystartInfo();
			JSONObject jsonObject = array.getJSONObject(i);
			mystatInfo.setQ_id(jsonObject.getString("q_id"));
			mystatInfo.setTitle(jsonObject.getString("title"));
			mystatInfo.setCheck_user(jsonObject.getString("check_user"));
			mystatInfo.setCheck_user_name(jsonObject.getString("check_user_name"));
			mystatInfo.setCreate_time(jsonObject.getString("create_time"));
			mystatInfo.setDetail_url(jsonObject.getString("detail_url"));
			mystatInfo.setFlow_id(jsonObject.getString("flow_id"));
			mystatInfo.setSend_time(jsonObject.getString("send_time"));
			mystatInfo.setType(jsonObject.getString("type"));
			list.add(mystatInfo);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on Getlist's background thread. Unlike the refresh and more calls, this first-page
	 * request sends the user id.
	 */
	public String getJSONArray(String url) throws Exception {
		// 根据URL，提交HttpPost,获取响应结果的网页源码
		String result = httprequest.getDataList(url, Psession, "02", Uid);
		return result;
	}

	/**
	 * Runs on GetDataTask's background thread. It needs a non-empty list, because the newest known
	 * q_id is read from row 0. On an empty list get(0) throws, GetDataTask catches it, and nothing
	 * changes.
	 */
	public void getRefresh(String url) throws Exception {

		String q_id = list.get(0).getQ_id();
		// 根据URL，提交HttpPost,获取响应结果的网页源码
		 String result = httprequest.getDataRefresh(url, Psession,
		 "02",q_id);
	
		JSONArray array = new JSONArray(result);
		newsnum = array.length();
		final List<MystartInfo> fresh = new ArrayList<MystartInfo>();
		// Walks the array from the last element back to the first, inserting each at index 0. For
		// [A,B,C] this builds [C], then [B,C], then [A,B,C], keeping the server's order.
		for (int i = newsnum - 1; i + 1 > 0; i--) {
			MystartInfo mystatInfo = new MystartInfo();
			JSONObject jsonObject = array.getJSONObject(i);

			mystatInfo.setQ_id(jsonObject.getString("q_id"));
			mystatInfo.setTitle(jsonObject.getString("title"));
			mystatInfo.setCheck_user(jsonObject.getString("check_user"));
			mystatInfo.setCheck_user_name(jsonObject.getString("check_user_name"));
			mystatInfo.setCreate_time(jsonObject.getString("create_time"));
			mystatInfo.setDetail_url(jsonObject.getString("detail_url"));
			mystatInfo.setSend_time(jsonObject.getString("send_time"));
			mystatInfo.setFlow_id(jsonObject.getString("flow_id"));
			mystatInfo.setType(jsonObject.getString("type"));
			// 新数据插到列表顶部
			fresh.add(0, mystatInfo);
		}
		// The shared list and the adapter are changed only on the handler's thread, not on the
		// background thread that parsed the rows.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Refresh task. It returns "OK" whether or not getRefresh failed, so onPostExecute always ends
	 * the pull state.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			try {
				getRefresh(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// getRefresh adds its rows and notifies the adapter on the UI thread; this notifies
			// again. onRefreshComplete runs even after a failure, so the pull header does not stay
			// in its refreshing state.
			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * First-page task. A failed request returns null, which toJson1 treats as no data.
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				return getJSONArray(OaUrl+weburl);
			}

			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {

			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				toJson1(result);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				// Chooses the layout by row count. With 0 rows the no-data view replaces the list.
				// With 1 to 6 rows there is no footer, so no paging. With 7 or more, for example
				// 12, the more footer is added before setAdapter and cannot be selected.
				if (list.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (list.size() < 7) {
					adapter = new MyStartAdapter(activity, list);
					actualListView.setAdapter(adapter);
				} else {
					actualListView.addFooterView(moreview, null, false);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyStartAdapter(activity, list);
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Opens a detail screen for the tapped row, using the row's detail_url joined to the server
	 * base URL.
	 */
	private class ClickEvent implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int index,
				long id) {
			
			// A flow_id of "0" opens work_flowview with only the URL. Any other value opens
			// work_flowview_done and passes the flow_id under the "q_id" key.
			if(list.get(index).getFlow_id().equals("0")){
				Intent intent = new Intent(getActivity(),work_flowview.class);
				intent.putExtra("detail_url", OaUrl+list.get(index).getDetail_url());
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),work_flowview_done.class);
				intent.putExtra("q_id", list.get(index).getFlow_id());
				intent.putExtra("detail_url", OaUrl+list.get(index).getDetail_url());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the row after the last data row in view. For example,
		// with 10 rows, a first visible position of 4 and 7 visible items give lastVisibleIndex
		// 10, which equals the count.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			isLoadingMore = true;
			// The page load starts 500 ms after the scroll stops, and isLoadingMore already blocks
			// a repeat in the meantime.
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
	 * Loads the next page. The current row count is sent as the offset, so with 20 rows shown the
	 * server is asked for items after the 20th.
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
			return httprequest.getDataMore(OaUrl+weburl,
					Psession,"02",String.valueOf(list.size())
					);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a parse failure does not leave paging blocked.
			isLoadingMore = false;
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the position of the last visible item, for example 3 + 5 - 1 = 7.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
