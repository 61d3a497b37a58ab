/*
 * Shows the posts of one discussion area passed in as a DiscussAreaInfo, and lets the user open a
 * post, write a new one, pull down for newer posts and load older ones at the bottom. GetList
 * makes the first fetch from oaUrl plus the area's comment_url. GetData runs getRefresh, which
 * asks for posts newer than the first post and prepends them. getMore asks again with the current
 * post count as the offset and appends the results through parseJsonData. All paths grow the
 * single bbsCardInfos list that the adapter holds, then call notifyDataSetChanged on the UI
 * thread. A successful return from SendCardActivity triggers the same refresh.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.td.model.BbsCardInfo;
import com.td.model.DiscussAreaInfo;
import com.td.view.CardDetailActivity;
import com.td.view.SendCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个贴吧  的  帖子列表
 */
public class DiscussCardList extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Context context;
	private Handler handler;
	private DiscussCardAdatper discussCardAdatper;
	private DiscussAreaInfo discussAreaInfo;
	private HttpRequest httprequest;
	private SharedPreferences Shared;
	private String Psession;
	private String oaUrl;
	private String webUrl;
	private String Uid;
	private List<BbsCardInfo> bbsCardInfos;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private Button back_btn,new_card_btn;
	private TextView title_card_tv;
	private LinearLayout nodata_layout,loading_ll;
	private ImageView loading_pic_iv;
	private ImageView mTopImageView;
	private RelativeLayout morebutton, loadingLayout;
	private View moreview;
	private TextView moretext;
	/**
	 * Position of the last visible row, kept current by onScroll and compared with the adapter
	 * count in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private AnimationDrawable animation;
	
	/*
	 * 新发送一个帖子
	 */
	private final int REQUEST_CODE = 291;
	/**
	 * onActivityResult refreshes only when the request is REQUEST_CODE and the result is this
	 * code.
	 */
	private final int SEND_CARD_RESULT_CODE = 292;
	/**
	 * Pixels per density-independent unit, used to place the toast 50dp from the top.
	 */
	private float density;
	/**
	 * Number of posts returned by the last refresh; showtoast reads it for its message and then
	 * resets it to 0.
	 */
	private int refreshCardNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disuss_area_detail);
		/**
		 * 获取传过来的参数
		 */
		discussAreaInfo = (DiscussAreaInfo) getIntent().getSerializableExtra(
				"discussAreaInfos");
		bbsCardInfos = new ArrayList<BbsCardInfo>();
		httprequest = new HttpRequest();
		context = this;
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		oaUrl = Shared.getString("OaUrl", "");
		// The area's comment_url is the path for the first list, the refresh and the load-more
		// requests alike.
		webUrl = discussAreaInfo.getComment_url();
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		// Created on the UI thread, so the runnables posted to it also run on the UI thread.
		handler = new Handler();
		/**
		 * 加载更多
		 */
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		/**
		 * toast
		 */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		
		initView();
		new GetList().execute();
	}

	private void initView() {
		nodata_layout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		loading_ll = (LinearLayout) this.findViewById(R.id.loading_ll);
		loading_pic_iv = (ImageView) this.findViewById(R.id.loding_pic_iv);
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.discuss_detail_lv);
		listView = pullToRefreshListView.getRefreshableView();
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		back_btn = (Button) findViewById(R.id.back_btn);
		title_card_tv = (TextView) findViewById(R.id.title_card_tv);
		title_card_tv.setText(discussAreaInfo.getName());
		new_card_btn = (Button) findViewById(R.id.new_card_btn);
		pullToRefreshListView.setBackToTopView(mTopImageView);
		listView = pullToRefreshListView.getRefreshableView();
		
		loading_ll.setVisibility(View.VISIBLE);
		animation = (AnimationDrawable) loading_pic_iv.getBackground();
		animation.stop();
		animation.stop();
		animation.start();
		
		new_card_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		/**
		 * 下拉刷新
		 */
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetData().execute();
					}
				});
		/**
		 * 上拉刷新
		 */
		this.morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							getMore(oaUrl + webUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						morebutton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						discussCardAdatper.notifyDataSetChanged();
					}
				}, 2000);

			}

		});
		this.listView.setOnScrollListener(this);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Runs on GetData's worker thread. The q_id of the first post is sent as the refresh marker,
	 * so the list must not be empty. With no posts, get(0) throws and GetData's catch absorbs it,
	 * leaving only the refresh indicator to be cleared.
	 */
	public void getRefresh(String url) throws Exception {
		String createTime = bbsCardInfos.get(0).getQ_id();
		String Json = httprequest.getDataRefresh(oaUrl + webUrl, Psession, "",
				createTime);
		final List<BbsCardInfo> newCards = new ArrayList<BbsCardInfo>();
		// The toast then shows the no-new-posts text, since showtoast leaves refreshCardNumber at
		// 0 after each run.
		if (Json.equals("\"NONEWDATA\"")) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showtoast();
				}
			});
			return;
		} else {
			JSONArray jsonArray = new JSONArray(Json);
			refreshCardNumber = jsonArray.length();
			// Walks from the last index down to 0, because i + 1 > 0 means i >= 0. Each item is
			// inserted at the front of newCards, so the order matches the array. For [A,B,C], i=2
			// gives [C], i=1 gives [B,C], and i=0 gives [A,B,C].
			for (int i = jsonArray.length() - 1; i + 1 > 0; i--) {
				BbsCardInfo bbsCardInfo = new BbsCardInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String create_time = jsonObject.getString("create_time");
				String create_user = jsonObject.getString("create_user");
				String has_attachment = jsonObject.getString("has_attachment");
				String q_id = jsonObject.getString("q_id");
				String subject = jsonObject.getString("subject");
				String _url = jsonObject.getString("url");

				bbsCardInfo.setCreate_time(create_time);
				bbsCardInfo.setCreate_user(create_user);
				bbsCardInfo.setHas_attachment(has_attachment);
				bbsCardInfo.setQ_id(q_id);
				bbsCardInfo.setSubject(subject);
				bbsCardInfo.setUrl(_url);
				newCards.add(0, bbsCardInfo);
			}
		}
		// The shared list is only changed on the UI thread, which the adapter reads from; new
		// posts go in as one block ahead of the existing ones.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bbsCardInfos.addAll(0, newCards);
				if (discussCardAdatper != null) {
					discussCardAdatper.notifyDataSetChanged();
				}
				showtoast();
			}
		});
	}

	/**
	 * 
	 * 解析json数据
	 * 
	 * @param Json
	 */
	private List<BbsCardInfo> parseJsonData(String Json) {
		if (Json.equals("\"NODATA\"")) {
			return bbsCardInfos;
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
				BbsCardInfo bbsCardInfo = new BbsCardInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String create_time = jsonObject.getString("create_time");
				String create_user = jsonObject.getString("create_user");
				String has_attachment = jsonObject.getString("has_attachment");
				String q_id = jsonObject.getString("q_id");
				String subject = jsonObject.getString("subject");
				String _url = jsonObject.getString("url");

				bbsCardInfo.setCreate_time(create_time);
				bbsCardInfo.setCreate_user(create_user);
				bbsCardInfo.setHas_attachment(has_attachment);
				bbsCardInfo.setQ_id(q_id);
				bbsCardInfo.setSubject(subject);
				bbsCardInfo.setUrl(_url);

				bbsCardInfos.add(bbsCardInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bbsCardInfos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("url", bbsCardInfos.get(position).getUrl());
		intent.putExtra("q_id", bbsCardInfos.get(position).getQ_id());
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// setRefreshing shows the pull indicator here; GetData clears it with onRefreshComplete.
		if (requestCode == REQUEST_CODE && resultCode == SEND_CARD_RESULT_CODE) {
			pullToRefreshListView.setRefreshing(true);
			new GetData().execute();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_card_btn:
			Intent intent = new Intent(this,SendCardActivity.class);
			intent.putExtra("q_id", discussAreaInfo.getQ_id());
			// Started for a result so that onActivityResult can refresh the list after a post is
			// sent.
			startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class GetList extends AsyncTask<Void, Void, List<BbsCardInfo>> {

		@Override
		protected List<BbsCardInfo> doInBackground(Void... params) {
			String json = httprequest.getDataList(oaUrl + webUrl, Psession, "",
					Uid);
			return parseJsonData(json);
		}

		@Override
		protected void onPostExecute(List<BbsCardInfo> result) {
			super.onPostExecute(result);
			animation.stop();
			loading_ll.setVisibility(View.GONE);
			// result is bbsCardInfos itself, so an empty list means no posts could be parsed.
			if (result.size() == 0) {
				// 显示没有数据
				nodata_layout.setVisibility(View.VISIBLE);
			}else {
				mTopImageView.setVisibility(View.VISIBLE);
					discussCardAdatper = new DiscussCardAdatper(context,result);
					listView.setAdapter(discussCardAdatper);
				// The load-more footer is added only for 7 or more posts, so 5 posts show no
				// load-more row. The footer is added before setAdapter, which older Android
				// versions require.
				if (bbsCardInfos.size() < 7) {
					discussCardAdatper = new DiscussCardAdatper(context,result);
					listView.setAdapter(discussCardAdatper);
				} else {
					listView.addFooterView(moreview);
					listView.setFooterDividersEnabled(false);
					discussCardAdatper = new DiscussCardAdatper(context, result);
					listView.setAdapter(discussCardAdatper);
				}
			}
		}
	}

	/**
	 * The returned string is empty; the work is getRefresh's side effects. Its own UI-thread
	 * update already notifies the adapter, and onPostExecute then ends the pull-to-refresh state.
	 */
	private class GetData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				getRefresh(oaUrl + webUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (discussCardAdatper != null) {
				discussCardAdatper.notifyDataSetChanged();
			}
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When lastVisibleIndex equals the post count, the row just after the last post is in
		// view, so the next page is requested after the same 2000 ms delay as the footer button.
		if (lastVisibleIndex == discussCardAdatper.getCount() ) {
			// 到达底部
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						getMore(oaUrl + webUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					morebutton.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					discussCardAdatper.notifyDataSetChanged();
				}
			}, 2000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 3 with 8 visible rows gives 3 + 8 - 1 = 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
		/**
		 * The offset is the post count when the call is made, so a list of 20 requests from offset
		 * "20". The network call runs on a new thread, and a failure there returns without
		 * touching the UI. Parsing and the adapter update are posted back to the UI thread because
		 * they change the shared list.
		 */
		private void getMore(final String url) {
			final String offset = String.valueOf(bbsCardInfos.size());
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String Json;
					try {
						Json = httprequest.getDataMore(url, Psession, "", offset);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// On the end marker, automatic loading stops by removing the
								// scroll listener and the footer text changes to the all-loaded
								// message.
								if (Json.equals("\"NOMOREDATA\"")) {
									listView.setOnScrollListener(null);
									moreview.setOnClickListener(null);
									moretext.setText(R.string.all_been_loaded);
									moreview.setFadingEdgeLength(0);
								}
								parseJsonData(Json);
								discussCardAdatper.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
		
		/**
		 * toast
		 */
		public void showtoast() {
			View toastRoot = getLayoutInflater().inflate(R.layout.toast,null);
			Toast toast = new Toast(getApplicationContext());
			toast.setView(toastRoot);
			//显示信息的TextView
			TextView content = (TextView) toastRoot.findViewById(R.id.toastinfo);
			if(refreshCardNumber==0){
				content.setText(getString(R.string.no_new_card));
				content.setTextColor(Color.WHITE);
				//提示信息的位置
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50* density));
				toast.show();
			}else {
				String new_cards = getString(R.string.item_new_cards);
				content.setText(refreshCardNumber + new_cards);
				content.setTextColor(Color.WHITE);
				// 提示信息的位置
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,(int) (50 * density));
				toast.show();
				
			}
			refreshCardNumber = 0;
		}
}
