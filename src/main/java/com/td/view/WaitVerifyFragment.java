/*
 * Lists the user's items from the server in a pull-to-refresh list, with three loading paths
 * sharing one list and one adapter. Getlist loads the first page when the view is built, and
 * toJson1 fills the list. The result then decides between the empty layout and the list, with or
 * without a "more" footer. Pull-to-refresh (GetDataTask) fetches items newer than the first row's
 * q_id and prepends them. The footer button or scrolling to the bottom runs MoreTask, which sends
 * the current row count and appends the reply through toJson.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("ValidFragment")
public class WaitVerifyFragment extends Fragment implements AbsListView.OnScrollListener{
	private LinearLayout layout;//显示加载动画的布局
	private ImageView  loadinggif,mTopImageView;// 动画图片
	private PullToRefreshListView mListView;
    private ListView actualListView;
    private LinearLayout nodata_layout;
    private RelativeLayout morebutton,loadingLayout;
    private TextView moretext;
    private AnimationDrawable anim;
    private MyStartAdapter adapter;
    private List<MystartInfo> list;
    private View moreview;
    private String Psession,Uid,OaUrl,weburl;
    /**
     * Created in the constructor, so it posts to the thread that built the fragment; getRefresh
     * uses it to change the list from off the background thread.
     */
    private final Handler handler;
    /**
     * newsnum holds the size of the last refresh; onScroll updates lastVisibleIndex and
     * onScrollStateChanged reads it.
     */
    private int newsnum = 0,lastVisibleIndex;
    /**
     * Blocks a second MoreTask while one is running; set before starting and cleared in
     * MoreTask.onPostExecute.
     */
    private boolean isLoadingMore = false;
    private HttpRequest httprequest;
    /**
     * Set by the one-argument constructor. After re-creation through the no-argument constructor
     * it is taken from getActivity() in onCreateView, so the host must be a MyStartActivity.
     */
    private MyStartActivity activity;
	private SharedPreferences Shared;
	private float density;
    
    public WaitVerifyFragment(MyStartActivity activity){
    	this.activity = activity;
    	handler = new Handler();
    }
    
    public WaitVerifyFragment(){
    	handler = new Handler();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.my_start_list, null);
		if (activity == null) {
			activity = (MyStartActivity) getActivity();
		}
		
		Shared = activity.getSharedPreferences("login", Activity.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		// The same path serves the first load, refresh and more; the three requests differ only in
		// the HttpRequest method and its last argument.
		weburl = this.getString(R.string.url_mystart);
		httprequest = new HttpRequest();
		initView(view);
		return view;
	}
	
	/**
     * 初始化布局组件
     */
    private void initView(View view) {
    	layout = (LinearLayout) view.findViewById(R.id.linearLayout1);
    	loadinggif = (ImageView) view.findViewById(R.id.imageView2);
    	nodata_layout = (LinearLayout) view.findViewById(R.id.nodata_layout);
    	// Footer view holding the "more" button and its loading row; it is attached only when the
    	// first page has 7 or more rows.
    	moreview = activity.getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
        loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
        moretext = (TextView) moreview.findViewById(R.id.textView1);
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
        
        morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
       
        // Replaces the placeholder with the ImageView's background animation; stop then start
        // restarts it from the first frame.
        anim =(AnimationDrawable) loadinggif.getBackground();
        anim.stop();
        anim.start();
        // Started only after the views and adapter exist, because its onPostExecute touches them.
        new Getlist().execute();

        density = getResources().getDisplayMetrics().density; 
        actualListView.setOnItemClickListener(new ClickEvent());
        actualListView.setOnScrollListener(this);
        actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }
    

    /**
	 * json转换成对象，建立列表
	 * @param string
	 * @throws JSONException
	 */
	 private void toJson(String string) throws JSONException {
		// A "NOMOREDATA" reply, quotes included, detaches scroll loading and the footer click and
		// changes the footer text.
		if(string.equals("\"NOMOREDATA\"")){
			actualListView.setOnScrollListener(null);
    		moreview.setOnClickListener(null);
    		moretext.setText(R.string.all_been_loaded);
    		moreview.setFadingEdgeLength(0);
		}
		
		// Every object must carry all nine keys; getString throws on a missing key, and rows
		// parsed before it stay in the list.
		JSONArray jsonArray = new JSONArray(string);
		int length = jsonArray.length();
		for (int index = 0; index < length; index++) {
			MystartInfo info = new MystartInfo();
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			info.setQ_id(jsonObject.getString("q_id"));
			info.setTitle(jsonObject.getString("title"));
			info.setCheck_user(jsonObject.getString("check_user"));
			info.setCheck_user_name(jsonObject.getString("check_user_name"));
			info.setCreate_time(jsonObject.getString("create_time"));
			info.setDetail_url(jsonObject.getString("detail_url"));
			info.setSend_time(jsonObject.getString("send_time"));
			info.setFlow_id(jsonObject.getString("flow_id"));
			info.setType(jsonObject.getString("type"));
			list.add(info);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Handles the first page. A null reply (request failed) or "NODATA" leaves the list empty, so
	 * Getlist shows the empty layout; "IsLost" opens login with RELOGIN and closes the host.
	 */
	private void toJson1(String string) throws JSONException {
		if(string == null || string.equals("\"NODATA\"")){
		}else{
			if(string.equals("IsLost")){
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(activity, login.class);
				startActivity(intent);
				activity.finish();
			}
			JSONArray jsonArray = new JSONArray(string);
			int length = jsonArray.length();
			for (int index = 0; index < length; index++) {
				
				MystartInfo info = new MystartInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				
				info.setQ_id(jsonObject.getString("q_id"));
				info.setTitle(jsonObject.getString("title"));
				info.setCheck_user(jsonObject.getString("check_user"));
				info.setCheck_user_name(jsonObject.getString("check_user_name"));
				info.setCreate_time(jsonObject.getString("create_time"));
				info.setDetail_url(jsonObject.getString("detail_url"));
				info.setSend_time(jsonObject.getString("send_time"));
				info.setFlow_id(jsonObject.getString("flow_id"));
				info.setType(jsonObject.getString("type"));
				list.add(info);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	//下拉刷新触发
	public void listViewRefresh(){
		new GetDataTask().execute();
	}
	
	/**
	 * 获取网络数据
	 * @param url 请求数据的地址
	 * */
	public String getJSONArray(String url) throws Exception {
		// Returns the raw body of the first-page request for Getlist.
		return httprequest.getDataList(url, Psession, "00", Uid);
	}
	
	/**
	 * Runs on GetDataTask's background thread and needs at least one row. The first row's q_id
	 * marks where newer items start, and an empty list makes get(0) throw, which GetDataTask only
	 * logs.
	 */
	public void getRefresh(String url) throws Exception {
		String q_id = list.get(0).getQ_id();
		String json_data = httprequest.getDataRefresh(url, Psession, "00", q_id);
		JSONArray jsonarray = new JSONArray(json_data);
		newsnum = jsonarray.length();
		final List<MystartInfo> fresh = new ArrayList<MystartInfo>();
		// Walks backwards and inserts each item at index 0, so fresh keeps the server's order: for
		// [a,b,c], c goes in, then b in front, then a, giving [a,b,c].
		for(int i = newsnum-1;i+1 > 0; i--) {
			MystartInfo info = new MystartInfo();
			JSONObject jsonObject = jsonarray.getJSONObject(i);
			info.setQ_id(jsonObject.getString("q_id"));
			info.setTitle(jsonObject.getString("title"));
			info.setCheck_user(jsonObject.getString("check_user"));
			info.setCheck_user_name(jsonObject.getString("check_user_name"));
			info.setCreate_time(jsonObject.getString("create_time"));
			info.setDetail_url(jsonObject.getString("detail_url"));		
			info.setFlow_id(jsonObject.getString("flow_id"));
			info.setSend_time(jsonObject.getString("send_time"));
			info.setType(jsonObject.getString("type"));
			fresh.add(0, info);
		}
		// The list is changed only on the handler's thread, because the adapter reads it there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private class ClickEvent implements AdapterView.OnItemClickListener {
 
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int postion,
				long id) {
			// A flow_id of "0" opens work_flowview with only the detail URL; any other value opens
			// work_flowview_done and passes flow_id under the q_id key.
			if(!list.get(postion).getFlow_id().equals("0")){
				Intent intent = new Intent(getActivity(), work_flowview_done.class);
				intent.putExtra("q_id", list.get(postion).getFlow_id());
				intent.putExtra("detail_url", OaUrl+list.get(postion).getDetail_url());
				startActivity(intent);

			}else{
				Intent intent = new Intent(getActivity(), work_flowview.class);
				intent.putExtra("detail_url", OaUrl+list.get(postion).getDetail_url());
				startActivity(intent);
			}
		}
	}
    
    /**加载当前数据*/
    private class Getlist extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Exceptions become a null result, which toJson1 treats the same as no data.
				return getJSONArray(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				toJson1(result);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			try {
				if (list.size() == 0) {
					// 此处获取的信息为空信息

					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else {
					int index = list.size();
					// Fewer than 7 rows get no footer, so paging is offered only from 7 rows up;
					// the adapter is rebuilt over the same list in both cases.
					if (index < 7) {
						adapter = new MyStartAdapter(activity,list);
						actualListView.setAdapter(adapter);
					} else {
						actualListView.addFooterView(moreview, null, false);
						actualListView.setFooterDividersEnabled(false);
						adapter = new MyStartAdapter(activity,list);
						actualListView.setAdapter(adapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

    }
    /**加载更多数据推荐*/
	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the current row count as a string, for example "20" after twenty rows, so each
			// page follows what is already shown.
			return httprequest.getDataMore(OaUrl+weburl, Psession, "00", String.valueOf(list.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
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
    
	private class GetDataTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... results) {
			try {
					getRefresh(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns OK, so onPostExecute ends the refresh spinner even after a failure.
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚动到底部
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				
				isLoadingMore = true;
				// The load starts after a 500 ms delay. isLoadingMore is set first, so further
				// idle events in that window start nothing.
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
