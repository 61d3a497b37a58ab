/*
 * Shows the discussion areas fetched from the server and opens the post list of the area the user
 * taps. onCreate reads the server base URL, session and user id from the "login" preferences, then
 * builds the views and starts a looping loading animation. It then starts GetListData, which
 * fetches and parses the JSON off the UI thread. Back on the UI thread, GetListData shows either
 * the no-data layout or the list bound to DiscussAreaListAdapter. The same discussAreaInfos list
 * backs the adapter and is read by position in onItemClick.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshListView;
import com.td.model.DiscussAreaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussAreaList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private String tag = DiscussAreaList.class.getSimpleName();
	private TextView title_tv;
	private String title;
	private Context context;
	private HttpRequest httprequest;
	private SharedPreferences Shared;
	// 保存在本地的session号
	private String Psession;
	/**
	 * Server base read from preferences; every request goes to oaUrl + webUrl.
	 */
	private String oaUrl;
	/**
	 * Relative path of the area list, taken from a string resource.
	 */
	private String webUrl;
	private List<DiscussAreaInfo> discussAreaInfos;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private Button back_btn;
	private LinearLayout nodata_layout,loading_ll;
    private ImageView mTopImageView,loading_pic_iv;
    private AnimationDrawable animation;
    private String Uid;
	private String lastId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_area);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 获取从activity中传过来的title
		title = getIntent().getStringExtra("title");
		// 将标题设置为传递过来的title
		title_tv.setText(title);
		context = this;
		// Each preference defaults to an empty string when absent, so with no stored OaUrl the
		// request URL is just webUrl.
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		oaUrl = Shared.getString("OaUrl", "");
		webUrl = getString(R.string.url_discuss_area_type_list);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		httprequest = new HttpRequest();
		discussAreaInfos = new ArrayList<DiscussAreaInfo>();
		initView();
		// Started after initView because onPostExecute uses loading_ll, nodata_layout and
		// listView, which initView assigns.
		new GetListData().execute();
	}
	private void initView() {
		nodata_layout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		loading_ll = (LinearLayout) this.findViewById(R.id.loading_ll);
		loading_pic_iv = (ImageView) this.findViewById(R.id.loding_pic_iv);
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.discuss_area_lv);
		listView = pullToRefreshListView.getRefreshableView();
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		back_btn = (Button) findViewById(R.id.back_btn);
		pullToRefreshListView.setBackToTopView(mTopImageView);
		
		loading_ll.setVisibility(View.VISIBLE);
		// The image's background must be an AnimationDrawable or this cast throws; stopping first
		// makes start() begin again from the first frame even if it was already running.
		animation = (AnimationDrawable) loading_pic_iv.getBackground();
		animation.stop();
		animation.stop();
		animation.start();
		
		back_btn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	/**
	 * 
	 * 解析json数据
	 * 
	 * @param Json
	 */
	private List<DiscussAreaInfo> parseJsonData(String Json) {
		if (Json.equals("\"NODATA\"")) {
			return discussAreaInfos;
		}
		if (Json.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(this, login.class);
			startActivity(intent);
			this.finish();
		}
		try {
			JSONArray jsonArray = new JSONArray(Json);
			for (int i = 0, length = jsonArray.length(); i < length; i++) {
				DiscussAreaInfo dar = new DiscussAreaInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String comment_url = jsonObject.getString("comment_url");
				String name = jsonObject.getString("name");
				String q_id = jsonObject.getString("q_id");
				dar.setComment_url(comment_url);
				dar.setName(name);
				dar.setQ_id(q_id);
				discussAreaInfos.add(dar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return discussAreaInfos;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// DiscussCardList reads the chosen DiscussAreaInfo back with getSerializableExtra under
		// this same key.
		Intent intent = new Intent(this,DiscussCardList.class);
		//将选中的讨论区传入
		intent.putExtra("discussAreaInfos", discussAreaInfos.get(position));
		startActivity(intent);
	}
	/**
	 * 
	 * 网络通信获取讨论区名称的耗时操作
	 * 
	 */
	private class GetListData extends AsyncTask<Void, Void, List<DiscussAreaInfo>> {
		@Override
		protected List<DiscussAreaInfo> doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, so the parsing in parseJsonData also happens
			// off the UI thread.
			String json = httprequest.getDataList(oaUrl + webUrl, Psession, "", Uid);
			return parseJsonData(json);
		}
		@Override
		protected void onPostExecute(List<DiscussAreaInfo> result) {
			super.onPostExecute(result);
			animation.stop();
			loading_ll.setVisibility(View.GONE);
			// result is discussAreaInfos itself; it is empty for "NODATA", for an empty array, or
			// when parsing fails on the first item.
			if (result.size() == 0) {
				// 显示没有数据
				nodata_layout.setVisibility(View.VISIBLE);
			}else {
				// The back-to-top button is made visible only when there are rows to scroll.
				mTopImageView.setVisibility(View.VISIBLE);
				DiscussAreaListAdapter dala = new DiscussAreaListAdapter(context, result);
				listView.setAdapter(dala);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only back_btn is registered with this listener; list taps go to onItemClick.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
