/*
 * Runs an attendance screen that loads today's sign-in state and records from a server, keeps a
 * one-second clock running from the server's time, looks up the device's address, and lets the
 * user sign in or out. A loading spinner is shown on create, and getWork fetches in the background
 * through getFirstTime, filling the shared state_map and content_list. Its onPostExecute dismisses
 * the spinner, starts the clock, binds myAdapter and sets the buttons. The location listener
 * stores the address and coordinates, which getSignIn later posts with REG_TYPE, taken from
 * state_map. After a sign attempt, getState refreshes the buttons through getButtonState and a
 * dialog reports the result.
 */
package com.practice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.td.lib.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Record extends BaseActivity {
	/**
	 * Created in initWegit. The listener stops it after each callback, and reLocate starts it
	 * again.
	 */
	public static LocationClient mLocationClient;
	/**
	 * Cookie name paired with Psession in the sign request's Cookie header.
	 */
	private static String phpsessidName = "GOASESSID";
	/**
	 * Written only by handler on the main thread, once per clock tick.
	 */
	private static TextView text_time;
	/**
	 * Psession, Uid and OaUrl come from the "login" preferences and default to "" when missing, so
	 * request URLs are still built from empty parts.
	 */
	private SharedPreferences Shared;
	private String Psession;
	private String Uid;
	/**
	 * attendance_url is appended to OaUrl for the state GET; attendance_url2 is appended to OaUrl
	 * for the sign POST.
	 */
	private String attendance_url;
	private String attendance_url2;
	private String OaUrl;
	private List<Map<String, Object>> mList;
	/**
	 * Attendance rows, each a map with register_type, register_time, duty_type, attend_time,
	 * attend_location and attend_result strings. myAdapter reads this list directly, so changes
	 * show up on the next redraw.
	 */
	private List<Map<String, Object>> content_list;
	/**
	 * Server state as strings, written on background threads by getFirstTime and getButtonState
	 * and read on the main thread by onPostExecute, onSignIn and onSignOut.
	 */
	private Map<String, String> state_map;
	/**
	 * Outcome of the latest sign attempt, holding status, tips and, on success, attend_timestamp.
	 */
	private Map<String, String> sign_state;
	private Button btn_sign, btn_down;
	private myAdapter mAdapter;
	private ListView now_listview;
	private TextView sign_no_time;
	private Timer timer;
	/**
	 * Gates the clock ticks. Once it is false, each tick does nothing until the timer is
	 * cancelled.
	 */
	private boolean timer_state;
	public BDLocationListener myListener = new MyLocationListener();
	public String MAC;
	private TextView text_address;
	/**
	 * These three are set only when a network-type fix arrives, and they are sent as LOCATION, LNG
	 * and LAT.
	 */
	private String myLocation;
	private String longitude;
	private String latitude;
	public ProgressDialog mpDialog;
	/**
	 * One holder shared by every getView call, reassigned on each call before use.
	 */
	private myAdapter.ViewHolder viewHolder = null;
	/**
	 * Clock value in seconds, seeded from the server timestamp and incremented by one on every
	 * tick.
	 */
	private long time = 0L;
	private String attend_tips;
	private String REG_TYPE;
	private long clockSeconds;

	private String clockText;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	
	private SimpleDateFormat mSimpleDateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);

		// The dialog must exist before it is shown. It is dismissed only in getWork.onPostExecute.
		InitProgress();
		mpDialog.show();

		// Must run before the animation lines, because it assigns loadinggif.
		initWegit();

		// 动画
		anim = new AnimationDrawable();
		// Takes the frame animation that is the image's background; the cast needs that background
		// to be an AnimationDrawable.
		anim = (AnimationDrawable) loadinggif.getBackground();
		// Stopping first makes start play from the first frame, since start has no effect on a
		// running animation.
		anim.stop();
		anim.start();
	}

	/**
	 * Updates the address label and stops the spinner animation for network fixes and other
	 * non-GPS fixes, then stops the client so each start yields one handled result.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returning here skips the stop at the end, so the client keeps running.
			if (location == null)
				return;
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());

			// In the GPS branch only the text buffer grows: the label, coordinates and animation
			// are left as they were.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());// 单位：公里每小时
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());

				myLocation = location.getAddrStr().toString();

				// Coordinates are kept as decimal strings, ready for the form parameters.
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());

				// An empty address shows the loca_no_attendance text instead.
				if (!TextUtils.isEmpty(myLocation)) {
					text_address.setText(myLocation);
					anim.stop();
				}else {
					text_address.setText(getString(R.string.loca_no_attendance));
					anim.stop();
				}

			} else {
				// 其他定位结果：显示上次的地址
				if (!TextUtils.isEmpty(myLocation)) {
					text_address.setText(myLocation);
					anim.stop();
				}else {
					text_address.setText(getString(R.string.loca_no_attendance));
					anim.stop();
				}
			}

			mLocationClient.stop();
		}

		/**
		 * Builds a text summary only and changes no state.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			}
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SimpleDateFormat")
	private void initWegit() {
		// Set before the clock starts so that ticks update the label.
		timer_state = true;
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		Uid = Shared.getString("UID", "");

		attendance_url = getString(R.string.attendance_url);
		attendance_url2 = getString(R.string.attendance_url2);

		// This id is resolved through the com.evtania.app resource class, unlike the other views.
		text_time = (TextView) findViewById(com.evtania.app.R.id.time);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_down = (Button) findViewById(R.id.btn_down);
		sign_no_time = (TextView) findViewById(R.id.sign_no_time);
		text_address = (TextView) findViewById(R.id.text_address);
		loadinggif = (ImageView) findViewById(R.id.image_locate);

		mList = new ArrayList<Map<String, Object>>();
		content_list = new ArrayList<Map<String, Object>>();
		state_map = new HashMap<String, String>();
		sign_state = new HashMap<String, String>();

		now_listview = (ListView) findViewById(R.id.now_lv);

		// Returns twelve zeros when no address can be read.
		MAC = getMacAddress(getApplicationContext());
		Log.d("mac====", MAC);

		// Safe to start before mSimpleDateFormat is assigned: onPostExecute, which starts the
		// clock, runs on the main thread only after onCreate returns.
		new getWork().execute();

		new SimpleDateFormat("yyyy-MM-dd");
		
		// Formats in the default time zone; in UTC, 3661 seconds shows as 01:01:01.
		mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		//设置定位参数
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数

		//设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		// 3,600,000 ms. The listener stops the client after its first result, so periodic scans do
		// not continue past it.
		option.setScanSpan(60 * 1000 * 60);// 3600秒钟
		// 扫描间隔
		mLocationClient.setLocOption(option);
		// 返回地址显示文字
		text_address.setText(getString(R.string.waiting_for_loca));
		// Lookup is asynchronous; the waiting text stays until the listener replaces it.
		mLocationClient.start();
	}

	// 初始化滚动条
	private void InitProgress() {
		String Str_loading = getString(R.string.loading_please_wait);

		// Touching outside does not close it, so it stays until the first fetch completes.
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);// 点击屏幕后Progress依旧显示
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(Str_loading);
		mpDialog.setIndeterminate(false);

	}

	/*
	 * 重新定位（非Google定位）
	 */
	public void reLocate(View view) {
		// Restarted here; the listener stops it when a result is handled.
		anim.start();

		// 百度定位
		mLocationClient.start();// 开始定位
		text_address.setText(getString(R.string.waiting_for_loca));

		// requestLocation is only sent to a client that reports it has started.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();

		// Also refreshes the button state alongside the new location.
		new getState().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops clock updates; the Timer itself is not cancelled here.
		timer_state = false;
	}

	public void onSignIn(final View view) {

		// Before getWork fills state_map, this lookup gives null.
		REG_TYPE = state_map.get("attend_before_value");

		new getSignIn().execute();
	}

	public void onSignOut(View view) {

		// Uses the sign-out value that getFirstTime or getButtonState stored.
		REG_TYPE = state_map.get("attend_after_value");
		new getSignIn().execute();
	}

	/**
	 * OK opens Reason with the sign timestamp as the attend_timestamp extra; Cancel only closes
	 * the dialog.
	 */
	public void showDialog(String tips, final String timestamp) {
		System.out.println("path===" + tips);
		System.out.println("timestamp===" + timestamp);

		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setIcon(android.R.drawable.ic_dialog_info);
		builer.setTitle(getString(R.string.prompt));
		builer.setMessage(tips);

		builer.setNegativeButton(getString(R.string.cancel), null);
		builer.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {

						Intent intent = new Intent(Record.this, Reason.class);
						intent.putExtra("attend_timestamp", timestamp);
						startActivity(intent);
					}
				});
		builer.create().show();
	}

	/**
	 * Only dismisses; there is no follow-up action.
	 */
	public void showDialogFailed(String tips) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setIcon(android.R.drawable.ic_dialog_info);
		builer.setTitle(getString(R.string.prompt));
		builer.setMessage(tips);
		builer.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		builer.create().show();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. msg.obj
	 * is the formatted time from the timer thread, and msg.what is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			text_time.setText((String) msg.obj);

		}
	};

	// 时间开启
	public void getTimer() {
		// Each call makes a new Timer; getWork.onPostExecute is what calls it.
		timer = new Timer();
		// Fires immediately, then every 1000 ms on the timer's own thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					if (timer_state) {
						// Formats, then increments: time 3661 shows 01:01:01 in UTC, and the next
						// tick shows 3662.
						clockSeconds = time;
						Date d = new Date(clockSeconds * 1000L);
						clockText = mSimpleDateFormat.format(d);

						time++;
						// 绑定所需要完成的任务，即要传递的数据
						handler.sendMessage(handler.obtainMessage(100, clockText));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000);
	}

	// 获取考勤状态
	public List<Map<String, Object>> getFirstTime(String uri) {

		// 使用get的方式传递数据
		HttpGet get = new HttpGet(uri);
		// 得到连接服务器的客户端
		HttpClient client = new DefaultHttpClient();

		// 设置网络连接超时
		int timeoutConnection = 10000;
		// Both the connect and read timeouts are 10 seconds.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				timeoutConnection);

		// 设置网络通信超时
		int timeoutSocket = 10000;
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeoutSocket);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),
						"utf-8");

				// Drops any text before the first "{". With no "{", indexOf gives -1, substring
				// throws, and the catch returns content_list unchanged.
				String final_result = result.substring(result.indexOf("{"),
						result.length());
				System.out.println("final_result===" + final_result);

				JSONObject jo = new JSONObject(final_result);
				String timestamp = jo.getString("timestamp");
				String time = jo.getString("time");
				String attend_disable = jo.getString("attend_disable");

				// When attend_disable is "1", only the tips are stored. Otherwise the four button
				// fields are read and stored.
				if (attend_disable.equals("1")) {
					attend_tips = jo.getString("attend_tips");
					state_map.put("attend_tips", attend_tips);

				} else {
					String attend_before_show = jo
							.getString("attend_before_show");
					String attend_before_value = jo
							.getString("attend_before_value");
					String attend_after_show = jo
							.getString("attend_after_show");
					String attend_after_value = jo
							.getString("attend_after_value");

					state_map.put("attend_before_show", attend_before_show);
					state_map.put("attend_before_value", attend_before_value);
					state_map.put("attend_after_show", attend_after_show);
					state_map.put("attend_after_value", attend_after_value);
				}

				state_map.put("timestamp", timestamp);
				state_map.put("time", time);
				state_map.put("attend_disable", attend_disable);

				// Rows are appended to content_list without clearing it first.
				JSONArray jArray = jo.getJSONArray("attend_list");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					Map<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("register_type",
							jObject.getString("register_type"));
					mMap.put("register_time",
							jObject.getString("register_time"));
					mMap.put("duty_type", jObject.getString("duty_type"));
					mMap.put("attend_time", jObject.getString("attend_time"));
					mMap.put("attend_location",
							jObject.getString("attend_location"));
					mMap.put("attend_result",
							jObject.getString("attend_result"));
					content_list.add(mMap);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the shared list itself; getWork checks only its size.
		return content_list;
	}

	// 获取按钮状态
	public List<Map<String, Object>> getButtonState(String uri) {

		// 使用get的方式传递数据
		HttpGet get = new HttpGet(uri);
		// 得到连接服务器的客户端
		HttpClient client = new DefaultHttpClient();

		// No timeouts are set on this client.
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),
						"utf-8");
				String final_result = result.substring(result.indexOf("{"),
						result.length());

				JSONObject jo = new JSONObject(final_result);
				String timestamp = jo.getString("timestamp");
				String time = jo.getString("time");
				String attend_disable = jo.getString("attend_disable");

				// All four button fields are read whatever attend_disable is. If one is missing,
				// the getString call throws, and nothing from this response reaches state_map.
				String attend_before_show = jo.getString("attend_before_show");
				String attend_before_value = jo
						.getString("attend_before_value");
				String attend_after_show = jo.getString("attend_after_show");
				String attend_after_value = jo.getString("attend_after_value");

				if (attend_disable.equals("1")) {
					attend_tips = jo.getString("attend_tips");
					state_map.put("attend_tips", attend_tips);
				}

				state_map.put("timestamp", timestamp);
				state_map.put("time", time);
				state_map.put("attend_disable", attend_disable);

				state_map.put("attend_before_show", attend_before_show);
				state_map.put("attend_before_value", attend_before_value);
				state_map.put("attend_after_show", attend_after_show);
				state_map.put("attend_after_value", attend_after_value);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// content_list is returned untouched; only state_map changes.
		return content_list;
	}

	// 签到签退结果
	public Map<String, String> getSignInResult(String uri, String REG_TYPE) {
		// Only an "ok" answer replaces content_list with its attend_today rows, on the UI thread where
		// the adapter reads it. A failed request or sign leaves the shown rows as they were.
		final List<Map<String, Object>> today = new ArrayList<Map<String, Object>>();
		// A request or parse that fails leaves this failure, not the last attempt's answer.
		sign_state.put("status", "failed");
		sign_state.put("tips", getString(R.string.connection_failed));
		HttpPost mPost = new HttpPost(uri);
		// The session is sent both as a cookie and inside the p parameter as Uid;Psession.
		mPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p", Uid + ";" + Psession));
		params.add(new BasicNameValuePair("LNG", longitude));
		params.add(new BasicNameValuePair("LAT", latitude));
		params.add(new BasicNameValuePair("LOCATION", myLocation));
		params.add(new BasicNameValuePair("REG_TYPE", REG_TYPE));


		try {
			mPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpClient mClient = new DefaultHttpClient();
			HttpResponse mResponse = mClient.execute(mPost);
			if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is given here, unlike the GET responses, which are read as utf-8.
				String result = EntityUtils.toString(mResponse.getEntity());
				System.out.println("result=====" + result);
				JSONObject jo = new JSONObject(result);

				// status and tips are stored before the ok check, so a refusal's own tips reach
				// the dialog.
				String status = jo.getString("status");
				String tips = jo.getString("tips");

				sign_state.put("status", status);
				sign_state.put("tips", tips);

				if (status.equals("ok")) {

					JSONObject mJsonObject = jo.getJSONObject("data");

					String attend_timestamp = mJsonObject
							.getString("attend_timestamp");

					sign_state.put("attend_timestamp", attend_timestamp);

					JSONArray jArray = mJsonObject.getJSONArray("attend_today");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);

						Map<String, Object> mMap = new HashMap<String, Object>();
						mMap.put("register_type",
								jObject.getString("register_type"));
						mMap.put("register_time",
								jObject.getString("register_time"));
						mMap.put("duty_type", jObject.getString("duty_type"));
						mMap.put("attend_time",
								jObject.getString("attend_time"));
						mMap.put("attend_location",
								jObject.getString("attend_location"));
						mMap.put("attend_result",
								jObject.getString("attend_result"));
						today.add(mMap);
					}
					// Posted to the main thread from the background before doInBackground returns,
					// so the swap lands before onPostExecute rebinds the list.
					runOnUiThread(new Runnable() {
						public void run() {
							content_list.clear();
							content_list.addAll(today);
						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign_state;
	}

	/**
	 * Strips colons, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff. It returns twelve zeros when there
	 * is no Wi-Fi service, no connection info, an empty address or any exception.
	 */
	public static String getMacAddress(Context ctx) {

		try {
			WifiManager wifi = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null) {
				if (TextUtils.isEmpty(info.getMacAddress()))
					return "000000000000";
				else
					return info.getMacAddress().replace(":", "");
			} else {
				return "000000000000";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "000000000000";
		}
	}

	// 考勤历史记录跳转
	public void onMyRecord(View v) {
		Intent intent = new Intent();
		intent.setClass(Record.this, MyRecord.class);
		startActivity(intent);

	}

	// 关闭页面并停止计时
	public void OnBackToMain(View view) {
		// Also cancels the Timer, if the clock was started, so ticks stop.
		finish();
		timer_state = false;
		// 停止时间
		if (timer != null) {
			timer.cancel();
		}
	}

	public class getWork extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {

			// Builds OaUrl + attendance_url + "?p=" + Uid + ";" + Psession; getState uses the same
			// URL.
			return getFirstTime(OaUrl + attendance_url + "?p=" + Uid + ";"
					+ Psession);
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			mpDialog.dismiss();
			// An empty timestamp means the fetch or parse failed before storing it, so only a
			// toast is shown.
			if (state_map != null
					&& !TextUtils.isEmpty(state_map.get("timestamp"))) {

				time = Long.valueOf(state_map.get("timestamp"));

				// The adapter is bound only when rows came back, so an empty day leaves the list
				// without one.
				if (result.size() != 0) {
					mAdapter = new myAdapter(getApplicationContext());
					now_listview.setAdapter(mAdapter);

				}

				getTimer();

				if (state_map.get("attend_disable").equals("0")) {
					btn_sign.setVisibility(View.VISIBLE);
					btn_down.setVisibility(View.VISIBLE);
					sign_no_time.setVisibility(View.GONE);

					// At most one button is greyed: if attend_before_show is "0",
					// attend_after_show is not checked.
					if (state_map.get("attend_before_show").equals("0")) {
						btn_sign.setTextColor(getResources().getColor(
								R.color.noMonth));
						btn_sign.setClickable(false);

					} else if (state_map.get("attend_after_show").equals("0")) {
						btn_down.setTextColor(getResources().getColor(
								R.color.noMonth));
						btn_down.setClickable(false);
					}

				} else if (state_map.get("attend_disable").equals("1")) {
					btn_sign.setVisibility(View.GONE);
					btn_down.setVisibility(View.GONE);
					sign_no_time.setText(state_map.get("attend_tips"));
					sign_no_time.setVisibility(View.VISIBLE);

				}

				super.onPostExecute(result);
			} else {
				Toast.makeText(Record.this,
						getString(R.string.connection_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class myAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public class ViewHolder {

			private TextView tv_now_time, address, sign_time_job;
			private Button bt_state;


		}

		public myAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the live shared list, so it reflects any swap made by getSignInResult.
			return content_list.size();
		}

		@Override
		public Object getItem(int position) {
			return content_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.record_item, null);
				viewHolder = new ViewHolder();

				viewHolder.address = (TextView) convertView
						.findViewById(R.id.address);

				viewHolder.tv_now_time = (TextView) convertView
						.findViewById(R.id.tv_now_time);

				viewHolder.sign_time_job = (TextView) convertView
						.findViewById(R.id.sign_time_job);

				viewHolder.bt_state = (Button) convertView
						.findViewById(R.id.bt_state);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// An odd register_type is labelled 上班 and an even one 下班: 1 gives 上班, 2 gives 下班. A
			// non-numeric value throws here.
			if ((Integer.valueOf(content_list.get(position).get("register_type")
					.toString()) % 2) != 0) {
				viewHolder.sign_time_job.setText("上班");
			} else {
				viewHolder.sign_time_job.setText("下班");
			}

			viewHolder.address.setText(content_list.get(position)
					.get("attend_location").toString());

			viewHolder.tv_now_time.setText(content_list.get(position)
					.get("attend_time").toString());

			viewHolder.bt_state.setText((String) content_list.get(position).get(
					"attend_result"));

			// 早退 and 迟到 get the early and late colours; any other result gets the normal colour.
			if (content_list.get(position).get("attend_result").equals("早退")) {
				viewHolder.bt_state.setBackgroundColor(getResources().getColor(
						R.color.early));
			} else if (content_list.get(position).get("attend_result")
					.equals("迟到")) {
				viewHolder.bt_state.setBackgroundColor(getResources().getColor(
						R.color.late));
			} else {
				viewHolder.bt_state.setBackgroundColor(getResources().getColor(
						R.color.normal));
			}

			return convertView;
		}
	}

	public class getState extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {

			return getButtonState(OaUrl + attendance_url + "?p=" + Uid + ";"
					+ Psession);
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Requires attend_disable, which getButtonState stores only after a full successful
			// parse.
			if (state_map != null
					&& !TextUtils.isEmpty(state_map.get("attend_disable"))) {

				if (state_map.get("attend_disable").equals("0")) {
					btn_sign.setVisibility(View.VISIBLE);
					btn_down.setVisibility(View.VISIBLE);
					sign_no_time.setVisibility(View.GONE);

					if (state_map.get("attend_before_show").equals("0")) {
						btn_sign.setTextColor(getResources().getColor(
								R.color.noMonth));
						btn_sign.setClickable(false);

					} else if (state_map.get("attend_after_show").equals("0")) {
						btn_down.setTextColor(getResources().getColor(
								R.color.noMonth));
						btn_down.setClickable(false);
					}

				} else if (state_map.get("attend_disable").equals("1")) {
					btn_sign.setVisibility(View.GONE);
					btn_down.setVisibility(View.GONE);
					sign_no_time.setText(state_map.get("attend_tips"));
					sign_no_time.setVisibility(View.VISIBLE);

				}

				super.onPostExecute(result);
			} else {
				Toast.makeText(Record.this,
						getString(R.string.connection_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class getSignIn extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Void... arg0) {

			// REG_TYPE is read from the field when the task runs, as set by onSignIn or onSignOut.
			return getSignInResult(OaUrl + attendance_url2, REG_TYPE);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {

			// result is sign_state itself, never empty: a failed request leaves status "failed"
			// with the connection_failed tips. A status other than "ok" or "failed" shows no dialog.
			if (result.size() != 0) {
				// Rebinds so the list shows content_list after any swap made by getSignInResult.
				mAdapter = new myAdapter(getApplicationContext());
				now_listview.setAdapter(mAdapter);
				// Fetches fresh button state after every attempt, whether it succeeded or failed.
				new getState().execute();

				if (sign_state.get("status").equals("ok")) {
					String timestamp = sign_state.get("attend_timestamp");
					showDialog(sign_state.get("tips"), timestamp);
				} else if (sign_state.get("status").equals("failed")) {
					showDialogFailed(sign_state.get("tips"));
				}
			}

			super.onPostExecute(result);
		}
	}
}
