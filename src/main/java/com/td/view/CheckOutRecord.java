/*
 * Screen that lists the user's out-of-office records from the OA server and lets them sign arrival
 * or departure with the current Baidu location. Getlist loads the first page on start, on
 * pull-to-refresh, after a new record and after a successful sign. MoreTask appends the next page
 * from the footer or on scroll. Both feed toJson, which changes the list that the adapter shows.
 * The location listener fills the coordinates and address sent when signing. signId and signType
 * carry the chosen record from singIn to SignTask and the remark dialog. A timer updates the clock
 * every second until onDestroy.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.td.lib.BaseActivity;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.list.ScearchOutList;
import com.td.model.DataInfo;
import com.td.model.OutRecordInfo;
import com.td.ui.adapter.Out_RecordAdapter;
import com.td.ui.widget.DateSheet;
import com.td.ui.widget.PickDialog;
import com.td.utils.DateUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外出签到：我的外出记录，每条记录可做到达签到和离开签到（带当前位置），可新建外出、按年月日查询
 */
public class CheckOutRecord extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Request code for NewOutCheckActivity; onActivityResult reloads the list when it returns
	 * RESULT_OK under this code.
	 */
	private static int NEW_CODE = 101;
	/**
	 * Cookie name; post sends it with Psession as "name=value".
	 */
	private static String phpsessidName = "GOASESSID";
	/**
	 * Static and reassigned by every onCreate, so it refers to the client of the latest instance.
	 */
	public static LocationClient mLocationClient;
	private BDLocationListener myListener = new MyLocationListener();
	private LinearLayout layout, nodata_layout;
	private ImageView add, loadinggif;
	private AnimationDrawable anim;
	/**
	 * Backing list shared with the adapter; only toJson clears or fills it, and it runs on the
	 * main thread.
	 */
	private List<OutRecordInfo> list;
	private RelativeLayout morebutton, loadingLayout;
	/**
	 * Position of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private ListView actualListView;
	private Out_RecordAdapter adapter;
	private TextView time_tv, year, month, day, week, text_null, title_tv, button1, addr, moretext;
	private PullToRefreshListView mlistview;
	private View moreview;
	/**
	 * OaUrl and Psession come from the "login" preferences and are empty when missing; weburl and
	 * signUrl are paths appended to OaUrl.
	 */
	private String OaUrl, Psession, weburl, signUrl, signId, signType;
	/**
	 * Set only from a location that has a non-empty address, so a non-empty latitude means an
	 * address was obtained too.
	 */
	private String myLocation, longitude, latitude;
	private Timer timer;
	private SimpleDateFormat mSimpleDateFormat;
	/**
	 * True while a MoreTask is pending, so the scroll trigger does not start a second page load.
	 */
	private boolean isLoadingMore = false;
	/**
	 * The footer is added at most once, and automatic loading on scroll is allowed only after it
	 * exists.
	 */
	private boolean footerAdded = false;
	// 定位得到的地址，供选择
	private ArrayList<DataInfo> addrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outsupervisor_layout);
		// Used on the timer thread to build the clock text.
		mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		SharedPreferences Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		weburl = getString(R.string.out_sign_list_time);
		signUrl = getString(R.string.out_sign_url);

		addrList = new ArrayList<DataInfo>();
		list = new ArrayList<OutRecordInfo>();
		adapter = new Out_RecordAdapter(list, this);
		title_tv = (TextView) findViewById(R.id.TextView04);
		String title = getIntent().getStringExtra("title");
		title_tv.setText(title != null ? title : "外出签到");
		button1 = (TextView) findViewById(R.id.button1);
		text_null = (TextView) findViewById(R.id.textnull);
		text_null.setText("暂无数据");
		addr = (TextView) findViewById(R.id.addr);
		time_tv = (TextView) findViewById(R.id.time);
		year = (TextView) findViewById(R.id.year);
		month = (TextView) findViewById(R.id.month);
		day = (TextView) findViewById(R.id.day);
		week = (TextView) findViewById(R.id.week);
		add = (ImageView) findViewById(R.id.add);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
		// Footer inflated once; Getlist attaches it when the list is long enough.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);

		add.setOnClickListener(this);
		addr.setOnClickListener(this);
		year.setOnClickListener(this);
		month.setOnClickListener(this);
		day.setOnClickListener(this);
		button1.setOnClickListener(this);

		// 今天的日期
		week.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date()));

		actualListView = mlistview.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(this);
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Getlist().execute();
			}
		});
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before execute so a scroll during this load does not start another.
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});

		anim = (AnimationDrawable) loadinggif.getBackground();
		// start() does nothing while the animation is already running, so stop() first makes it
		// begin again.
		anim.stop();
		anim.start();
		// First load; Getlist.onPostExecute hides the loading layout when it finishes.
		new Getlist().execute();

		// 定位：签到时带上当前位置
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// "all" asks for address text, which onReceiveLocation needs; bd09ll is Baidu's
		// latitude/longitude system.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		addr.setText(getString(R.string.waiting_for_loca));
		// One-shot: the listener stops the client after its first result.
		mLocationClient.start();

		getTimer();
	}

	/**
	 * 收到位置后显示地址，并记下经纬度
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// A result without an address keeps the previous address and coordinates, and the
			// label shows those or the no-location message.
			if (!TextUtils.isEmpty(location.getAddrStr())) {
				myLocation = location.getAddrStr();
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());
				// addrList always holds only the latest address, keyed "0".
				addrList.clear();
				DataInfo info = new DataInfo();
				info.setKey("0");
				info.setValue(myLocation);
				addrList.add(info);
			}
			addr.setText(TextUtils.isEmpty(myLocation) ? getString(R.string.loca_no_attendance) : myLocation);
			// Stopping here makes each start produce a single fix; reLocate starts it again.
			mLocationClient.stop();
		}
	}

	public void reLocate() {
		addr.setText(getString(R.string.waiting_for_loca));
		mLocationClient.start();
	}

	// 当前时间
	private Handler handler = new Handler() {
		// The handler is created as a field on the main thread, so this runs there; msg.obj is the
		// time string built on the timer thread.
		public void handleMessage(Message msg) {
			time_tv.setText("时间：" + (String) msg.obj);
		}
	};

	private void getTimer() {
		timer = new Timer();
		// The first tick fires immediately, then one every 1000 ms at a fixed rate.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(100, mSimpleDateFormat.format(new Date())));
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling stops any further clock messages after the screen is gone.
			timer.cancel();
		}
		// Also stops the location client, in case a fix was still pending.
		mLocationClient.stop();
	}

	public void OnBackToList(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:// 新建外出
			startActivityForResult(new Intent(this, NewOutCheckActivity.class), NEW_CODE);
			break;
		case R.id.button1:// 外出督查
			startActivity(new Intent(this, Out_Supervisor_List.class));
			break;
		case R.id.addr:// 地址：没有定位结果时重新定位
			// With no address yet, a tap retries location instead of opening an empty picker.
			if (addrList.size() == 0) {
				reLocate();
			} else {
				PickDialog pickDialog = new PickDialog(this, "请选择地址", addr);
				pickDialog.show();
				pickDialog.initListViewData(addrList);
			}
			break;
		case R.id.year:// 按年查看
		case R.id.month:// 按月查看
			Intent it = new Intent(this, ScearchOutList.class);
			// The year and month views open the same search screen, and look_type tells it which
			// one was tapped.
			it.putExtra("look_type", v.getId() == R.id.year ? "year" : "month");
			// Assumes getSystemDate starts with "yyyy-MM", so characters 0–4 are the year and 5–7
			// the month.
			it.putExtra("year", DateUtils.getSystemDate().substring(0, 4));
			it.putExtra("month", DateUtils.getSystemDate().substring(5, 7));
			it.putExtra("usertype", "me");
			startActivity(it);
			break;
		case R.id.day:// 按日查看
			DateSheet.buttonClick2(day, this, day);
			break;
		default:
			break;
		}
	}

	/**
	 * date 为 yyyy-MM-dd，查看该日的外出记录
	 */
	public void startAct(String date) {
		// date must have at least 10 characters in "yyyy-MM-dd" form; a shorter string makes
		// substring throw StringIndexOutOfBoundsException.
		Intent it = new Intent(this, ScearchExractResult.class);
		it.putExtra("usertype", "me");
		it.putExtra("look_type", "exact");
		it.putExtra("year", date.substring(0, 4));
		it.putExtra("month", date.substring(5, 7));
		it.putExtra("day", date.substring(8, 10));
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the new record was saved.
		if (requestCode == NEW_CODE && resultCode == RESULT_OK) {
			new Getlist().execute();
		}
	}

	/**
	 * 打卡：type 为 arrive（到达）或 leave（离开），id 为外出记录
	 */
	public void singIn(String type, String id) {
		// Without coordinates nothing is sent: the user gets a toast and location starts again.
		if (TextUtils.isEmpty(latitude)) {
			Toast.makeText(this, getString(R.string.loca_no_attendance), Toast.LENGTH_SHORT).show();
			reLocate();
			return;
		}
		// Stored in fields because both SignTask and the later remark dialog read them.
		signType = type;
		signId = id;
		new SignTask().execute();
	}

	public void showDialog(String title, String data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(data);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 给这次签到写备注
				Intent it = new Intent(CheckOutRecord.this, RemarkActivity.class);
				it.putExtra("type", signType);
				it.putExtra("id", signId);
				startActivity(it);
			}
		});
		builder.create().show();
	}

	/**
	 * POST 并返回回复正文，失败返回 ""
	 */
	private String post(String url, List<BasicNameValuePair> params) {
		// Callers treat "" as failure, which covers a non-200 status or any exception.
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		// The session cookie is sent on every request; the call blocks, so it is used only from
		// doInBackground.
		httpPost.addHeader("Cookie", phpsessidName + "=" + Psession);
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
				StringBuilder builder = new StringBuilder();
				// Lines are joined without separators, which is fine for a JSON reply.
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				result = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 外出记录列表：A=loadList 第一页，A=getMore 从 CURRITERMS 条起
	private String getData(String way, String CURRITERMS) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("A", way));
		// CURRITERMS is the offset, the number of records already loaded.
		if (way.equals("getMore")) {
			params.add(new BasicNameValuePair("CURRITERMS", CURRITERMS));
		}
		return post(OaUrl + weburl, params);
	}

	private void toJson(String result, String action) throws JSONException {
		// A first-page load replaces the list even when the server says NODATA, so an empty reply
		// empties the screen.
		if (action.equals("loadList")) {
			list.clear();
		}
		// The reply is a quoted JSON string here. Removing the scroll listener stops automatic
		// paging, and the footer then says everything is loaded.
		if (result.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moretext.setText(R.string.all_been_loaded);
		} else if (!result.equals("\"NODATA\"")) {
			// A missing field makes getString throw; any rows parsed before it stay in the list.
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				OutRecordInfo info = new OutRecordInfo();
				JSONObject object = jsonArray.getJSONObject(i);
				info.setId(object.getString("id"));
				info.setArrive_address(object.getString("arrive_address"));
				info.setArrive_latitude(object.getString("arrive_latitude"));
				info.setArrive_longitude(object.getString("arrive_longitude"));
				info.setArrive_time(object.getString("arrive_time"));
				info.setCreate_time(object.getString("create_time"));
				info.setDetail_url(object.getString("detail_url"));
				info.setLeave_address(object.getString("leave_address"));
				info.setLeave_latitude(object.getString("leave_latitude"));
				info.setLeave_longitude(object.getString("leave_longitude"));
				info.setLeave_time(object.getString("leave_time"));
				info.setTitle(object.getString("title"));
				list.add(info);
			}
		}
		// The adapter sees the changes only here; this is called from onPostExecute, so on the
		// main thread.
		adapter.notifyDataSetChanged();
	}

	private class Getlist extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return getData("loadList", "");
		}

		@Override
		protected void onPostExecute(String result) {
			// Loading UI and refresh state are ended on every outcome.
			anim.stop();
			layout.setVisibility(View.GONE);
			mlistview.onRefreshComplete();
			// An empty reply means failure, and the list is left as it was.
			if (result.equals("")) {
				Toast.makeText(CheckOutRecord.this, getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				toJson(result, "loadList");
			} catch (JSONException e) {
				e.printStackTrace();
				// toJson may have cleared the list before throwing, so the adapter is refreshed
				// anyway.
				adapter.notifyDataSetChanged();
			}
			boolean empty = list.size() == 0;
			nodata_layout.setVisibility(empty ? View.VISIBLE : View.GONE);
			mlistview.setVisibility(empty ? View.GONE : View.VISIBLE);
			// 满一页（7条以上）时加“加载更多”
			if (list.size() >= 7 && !footerAdded) {
				// footerAdded keeps later refreshes from adding the footer a second time.
				actualListView.addFooterView(moreview);
				actualListView.setFooterDividersEnabled(false);
				footerAdded = true;
			}
		}
	}

	class SignTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Progress dialog stays up during the request and is dismissed in onPostExecute.
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", signId));
			params.add(new BasicNameValuePair("type", signType));
			// Sends the label text, which may be an address picked from addrList.
			params.add(new BasicNameValuePair("address", addr.getText().toString()));
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
			return post(OaUrl + signUrl, params);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				// An empty reply from post makes the JSONObject constructor throw, and it is
				// reported as a connection failure.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("code").equals("ok")) {
					// On success the list reloads to show the sign, and remarks are offered under
					// the server's tips or a default title.
					new Getlist().execute();
					showDialog(jsonObject.optString("tips", "打卡成功"), "是否要提交备注?");
				} else {
					// optString gives "" when tips is missing.
					Toast.makeText(CheckOutRecord.this, jsonObject.optString("tips"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(CheckOutRecord.this, getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// A spinner replaces the button while the page loads.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The offset is the current count, e.g. with 7 records loaded CURRITERMS is 7.
			return getData("getMore", String.valueOf(list.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so a later scroll can load again even if parsing fails.
			isLoadingMore = false;
			try {
				// An empty reply throws JSONException inside toJson and appends nothing.
				toJson(result, "getMore");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部的“加载更多”时取下一页
		if (footerAdded && lastVisibleIndex == adapter.getCount() && !isLoadingMore && scrollState == SCROLL_STATE_IDLE) {
			// Fires only when scrolling has stopped, the footer exists, no load is pending and
			// lastVisibleIndex equals the adapter count.
			isLoadingMore = true;
			new MoreTask().execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// E.g. first visible 3 with 5 rows visible gives 7, which matches an adapter of 7 items.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
