/*
 * Hosts the main screen as four tabs (oa, message, more, sms), each an embedded activity, switched
 * by custom radio buttons that share one theme-dependent highlight background. Session values from
 * the "login" preferences drive the logout request and the remote alert icon. Two runtime
 * broadcasts feed it: "messagepush" updates the unread badge on the message tab and the launcher
 * icon count, and "com.bjszt.user.offline" sends the user back to login while the screen is
 * visible. Back opens exitdialog for a result, and a confirmed exit stops the services and ends
 * the process. A stored alert JSON can lock the tabs until its dialog is acknowledged.
 */
package com.android.TongDagov;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.td.lib.BaseActivityGroup;
import com.td.lib.PreferenceHelper;
import com.td.list.MessegeMainActivity;
import com.td.list.smslist;
import com.td.model.AlertDataInfo;
import com.td.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ispirittab extends BaseActivityGroup {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Request code passed to startActivityForResult for exitdialog and matched again in
	 * onActivityResult.
	 */
	private final int EXIT_DIALOG = 1;
	TabHost tabHost;
	private FrameLayout frame;
	private RelativeLayout frame1;
	private FrameLayout frame2;
	private FrameLayout frame3;

	private RadioButton tab_oa;
	private RadioButton tab_message;
	private RadioButton tab_more;
	private RadioButton tab_sms;
	private SharedPreferences Shared;

	DataReceiver dataReceiver;
	private OfflineReceiver offlineReceiver;

	private int imservercheck;

	private String Uid;
	private String weburl;
	private String Psession;
	private String OaUrl;
	/**
	 * Cookie name for the session id, read from resources in onCreate and used by logout to build
	 * the Cookie header.
	 */
	private static String phpsessidName;
	/**
	 * Background given to the selected tab's frame: a mipmap for the blue theme, a color for the
	 * red one. Any other theme leaves it 0, and setBackgroundResource(0) then clears the frame's
	 * background.
	 */
	private int bottom_checked_resource;
	private Dialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ispirit);

		Shared = getSharedPreferences("login", MODE_PRIVATE);
		imservercheck = Shared.getInt("imserverconfig", 0);
		OaUrl = Shared.getString("OaUrl", "");
		Uid = Shared.getString("UID", "");
		// A resource path that logout appends to OaUrl.
		weburl = getString(R.string.LOGIN_UID);
		Psession = Shared.getString("Psession", "");

		// Empty when no alert was saved, and then the alert check at the end of onCreate is
		// skipped.
		String alertJson = this.Shared.getString("alertJson", "");

		System.out.println("------isprittab Psession----------");

		phpsessidName = getString(R.string.sessid_name);

		frame3 = (FrameLayout) this.findViewById(R.id.frameLayout3);
		frame2 = (FrameLayout) this.findViewById(R.id.frameLayout2);
		frame1 = (RelativeLayout) this.findViewById(R.id.frameLayout1);

		frame = (FrameLayout) this.findViewById(R.id.frameLayout);
		tabHost = (TabHost) this.findViewById(R.id.tabhost);// tabhost控件
		tabHost.setup(this.getLocalActivityManager());// 后面要启动activity，必须要有这句
		// 添加第一个标签页
		tabHost.addTab(tabHost
				.newTabSpec("oa")
				.setIndicator("oa")
				.setContent(new Intent(this, siximage.class)));

		tabHost.addTab(tabHost
				.newTabSpec("message")
				.setIndicator("message")
				.setContent(new Intent(this, MessegeMainActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("more")
				.setIndicator("more")
				.setContent(new Intent(this, moreinfo.class)));

		tabHost.addTab(tabHost
				.newTabSpec("sms")
				.setIndicator("sms")
				.setContent(new Intent(this, smslist.class)));

		// 注册动态广播，获取微讯推送的未读消息数量
		dataReceiver = new DataReceiver();
		IntentFilter it = new IntentFilter();
		it.addAction("messagepush");
		// Both receivers registered here are unregistered in onDestroy.
		registerAppReceiver(dataReceiver, it);

		// 注册离线广播 被踢下线
		offlineReceiver = new OfflineReceiver();
		IntentFilter offlineit = new IntentFilter();
		offlineit.addAction("com.bjszt.user.offline");
		registerAppReceiver(offlineReceiver, offlineit);

		MessagePush = (TextView) this.findViewById(R.id.MessagePush);

		int ThemeOther = PreferenceHelper.getTheme(getApplicationContext());
		if (ThemeOther == R.style.AppTheme_Blue) {

			bottom_checked_resource = R.mipmap.footer_bg1;
		} else if (ThemeOther == R.style.AppTheme_Red) {

			bottom_checked_resource = R.color.white;
		}

		MessagePush = (TextView) this.findViewById(R.id.MessagePush);
		frame2.setBackgroundResource(bottom_checked_resource);
		// Must run before the alert check below, because that check disables the tab buttons that
		// init looks up.
		init();

		if (!TextUtils.isEmpty(alertJson)) {
			AlertDataInfo alertDataInfo = parseJson(alertJson);
			// Only alert_show equal to "1" locks the tabs. A parse failure returns null, and the
			// screen then opens unlocked.
			if (alertDataInfo != null && "1".equals(alertDataInfo.getAlert_show())) {
				tab_oa.setEnabled(false);
				tab_message.setEnabled(false);
				tab_more.setEnabled(false);
				tab_sms.setEnabled(false);
				showExplainDialog(alertDataInfo);
			}
		}

	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Android 13 added the overload that takes an export flag. RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app, and older versions fall back to the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * getString throws if any of the six keys is missing, so one absent field makes the whole
	 * result null rather than a partly filled object.
	 */
	private AlertDataInfo parseJson(String json) {
		AlertDataInfo alertDataInfo = null;
		try {
			JSONObject jo = new JSONObject(json);
			String alert_button = jo.getString("alert_button");
			String alert_content = jo.getString("alert_content");
			String alert_icon = jo.getString("alert_icon");
			String alert_show = jo.getString("alert_show");
			String alert_title = jo.getString("alert_title");
			String alert_content_align = jo.getString("alert_content_align");

			alertDataInfo = new AlertDataInfo();

			alertDataInfo.setAlert_button(alert_button);
			alertDataInfo.setAlert_content(alert_content);
			alertDataInfo.setAlert_icon(alert_icon);
			alertDataInfo.setAlert_show(alert_show);
			alertDataInfo.setAlert_title(alert_title);
			alertDataInfo.setAlert_content_align(alert_content_align);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alertDataInfo;

	}

	/**
	 * Builds a full-screen dialog from the alert fields. Touches outside it are ignored, the
	 * button re-enables the tabs and dismisses it, and any cancel, such as Back, finishes the
	 * activity and ends the process.
	 */
	private void showExplainDialog(AlertDataInfo alertDataInfo) {
		View layout = View.inflate(this, R.layout.custome_alertdialog_layout,
				null);

		mAlertDialog = new Dialog(this, R.style.custom_dialog);
		mAlertDialog.setContentView(layout);
		mAlertDialog.setCanceledOnTouchOutside(false);

		ImageView icon_iv = (ImageView) layout.findViewById(R.id.icon_iv);
		TextView title_tv = (TextView) layout.findViewById(R.id.title_tv);
		TextView message_tv = (TextView) layout.findViewById(R.id.message_tv);
		TextView ok_tv = (TextView) layout.findViewById(R.id.ok_tv);

		mAlertDialog.show();
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				System.exit(0);

			}
		});

		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		// The window attributes are copied, widened to MATCH_PARENT and applied after show(), so
		// the dialog fills the screen instead of wrapping its content.
		p.copyFrom(mAlertDialog.getWindow().getAttributes());
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;

		mAlertDialog.show();
		mAlertDialog.getWindow().setAttributes(p);

		try {

			// alert_icon is appended to OaUrl, so it is treated as a path on that server. NO_CACHE
			// makes Picasso skip its memory cache, so a changed icon is loaded again.
			Picasso.with(this).load(OaUrl + alertDataInfo.getAlert_icon())
					.memoryPolicy(MemoryPolicy.NO_CACHE).into(icon_iv);

		} catch (Exception e) {

			e.printStackTrace();

		}
		title_tv.setText(alertDataInfo.getAlert_title());

		String alert_content_align = alertDataInfo.getAlert_content_align();

		// Align codes are "0" left, "1" center and "2" right. Any other value keeps the gravity
		// set in the layout.
		if ("0".equals(alert_content_align)) {

			message_tv.setGravity(Gravity.LEFT);

		} else if ("1".equals(alert_content_align)) {

			message_tv.setGravity(Gravity.CENTER);

		} else if ("2".equals(alert_content_align)) {

			message_tv.setGravity(Gravity.RIGHT);

		}

		message_tv.setText(alertDataInfo.getAlert_content());

		ok_tv.setText(alertDataInfo.getAlert_button());

		ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tab_oa.setEnabled(true);
				tab_message.setEnabled(true);
				tab_more.setEnabled(true);
				tab_sms.setEnabled(true);

				mAlertDialog.dismiss();
			}
		});

	}

	/**
	 * Set in onResume and cleared in onStop, so OfflineReceiver forces a relogin only while this
	 * screen is visible. A kick that arrives in the background is ignored.
	 */
	private boolean isForeground;

	@Override
	protected void onResume() {
		super.onResume();

		isForeground = true;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Both branches start login with RELOGIN=TRUE and finish. They differ only in that PushServer
	 * is also stopped when imservercheck is 0.
	 */
	public void ReLogin() {
		stopService(new Intent(this, useronlientask.class));

		stopService(new Intent(this, UserIsOnlineService.class));
		if (imservercheck == 0) {
			stopService(new Intent(this, PushServer.class));
			
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "TRUE");
			intent.setClass(ispirittab.this, login.class);
			startActivity(intent);
			finish();
		} else {
			
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "TRUE");
			intent.setClass(ispirittab.this, login.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * When imservercheck is 0, the home screen is brought forward before the process is killed;
	 * otherwise the activity is finished first.
	 */
	public void exit() {
		stopService(new Intent(this, useronlientask.class));

		if (imservercheck == 0) {
			stopService(new Intent(this, PushServer.class));
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Wraps logout so its blocking HTTP call runs off the main thread. The result is always 1, and
	 * onPostExecute does nothing with it.
	 */
	private class logoutasync extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			logout();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
		}
	}

	/**
	 * Each button shows its tab, puts the highlight on its own frame, clears the other three
	 * frames and unchecks the other buttons by hand, so the four radios behave as one group. The
	 * frame for each button is tab_oa→frame2, tab_message→frame1, tab_more→frame and
	 * tab_sms→frame3.
	 */
	private void init() {
		tab_oa = (RadioButton) this.findViewById(R.id.tabOA);
		tab_message = (RadioButton) this.findViewById(R.id.tabMessage);

		tab_more = (RadioButton) this.findViewById(R.id.tabMore);
		tab_sms = (RadioButton) this.findViewById(R.id.tabsms);

		tab_oa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("oa");

				frame2.setBackgroundResource(bottom_checked_resource);
				frame.setBackgroundColor(Color.TRANSPARENT);
				frame1.setBackgroundColor(Color.TRANSPARENT);

				frame3.setBackgroundColor(Color.TRANSPARENT);
				tab_message.setChecked(false);
				tab_more.setChecked(false);
				tab_sms.setChecked(false);
			}
		});

		tab_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frame1.setBackgroundResource(bottom_checked_resource);
				frame.setBackgroundColor(Color.TRANSPARENT);
				frame2.setBackgroundColor(Color.TRANSPARENT);

				frame3.setBackgroundColor(Color.TRANSPARENT);
				tabHost.setCurrentTabByTag("message");
				tab_oa.setChecked(false);
				tab_more.setChecked(false);
				tab_sms.setChecked(false);
			}
		});

		tab_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("more");
				frame.setBackgroundResource(bottom_checked_resource);
				frame1.setBackgroundColor(Color.TRANSPARENT);
				frame2.setBackgroundColor(Color.TRANSPARENT);

				frame3.setBackgroundColor(Color.TRANSPARENT);
				tab_oa.setChecked(false);
				tab_message.setChecked(false);
				tab_sms.setChecked(false);
			}
		});

		tab_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frame3.setBackgroundResource(bottom_checked_resource);
				frame.setBackgroundColor(Color.TRANSPARENT);
				frame1.setBackgroundColor(Color.TRANSPARENT);
				frame2.setBackgroundColor(Color.TRANSPARENT);

				tabHost.setCurrentTabByTag("sms");
				tab_oa.setChecked(false);
				tab_message.setChecked(false);
				tab_more.setChecked(false);
			}
		});
	}

	private TextView MessagePush;

	/**
	 * 
	 * 改变微讯角标数字
	 * 
	 */

	private void changeWeiXunConerNumber(JSONObject jsonObj) {

		try {

			String jsonObjStr = jsonObj.toString();

			// Tests the serialized text rather than the keys, so it passes whenever "message"
			// appears anywhere. If it is not actually a key, getString throws and the catch leaves
			// the badge unchanged.
			if (jsonObjStr.contains("message")) {

				String messageStr = jsonObj.getString("message");

				// Empty or "0" hides the badge; any other text, such as "12", is shown as it is.
				if (!TextUtils.isEmpty(messageStr) && !"0".equals(messageStr)) {

					MessagePush.setVisibility(View.VISIBLE);

					MessagePush.setText(messageStr);

				} else {

					MessagePush.setVisibility(View.GONE);

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Sums every value in the object, "message" included, into the launcher badge count. For
	 * example, {"message":"3","mail":"2"} gives 5 if StringUtils.stringCaseToInt reads both as
	 * numbers. An exception anywhere skips the badge update entirely.
	 */
	private void changeAppCornerNumber(JSONObject jsonObj) {

		try {

			Iterator<String> it = jsonObj.keys();

			int appNum = 0;

			while (it.hasNext()) {

				String key = it.next();

				String value = jsonObj.getString(key);

				int subAppNum = StringUtils.stringCaseToInt(value);

				if (subAppNum != 0) {
					appNum += subAppNum;
				}

			}

			ShortcutBadger.applyCount(this, appNum);

		} catch (Exception e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * 继承BroadcastReceiver,动态注册接收推送微讯消息的广播
	 */

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (arg1 != null) {
				try {
					// jsonData is JSON array text, and only its first object is used. A missing
					// extra or malformed text throws into the catch, and both badges keep their
					// previous values.
					String jsonData = arg1.getStringExtra("jsonData");
					JSONArray jsonArr = new JSONArray(jsonData);

					JSONObject jsonObj = jsonArr.getJSONObject(0);

					changeWeiXunConerNumber(jsonObj);
					changeAppCornerNumber(jsonObj);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	private class OfflineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (isForeground) {
				ReLogin();
			}

		}

	}

	/**
	 * 注销
	 */
	public void logout() {
		System.out.println("ispirittable----------logout()");
		// Posts LOGIN_UID as a UTF-8 form to OaUrl plus the LOGIN_UID resource path, with the
		// session id sent as a cookie whose name comes from resources. The call blocks on the
		// network, so it has to run off the main thread, as logoutasync does. Only a 200 body is
		// read, and it is only printed; errors are printed and swallowed.
		String URL = OaUrl + weburl;
		HttpPost httprequest = new HttpPost(URL);
		httprequest.setHeader("Cookie", phpsessidName + "=" + Psession);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 向POST添加UID
		params.add(new BasicNameValuePair("LOGIN_UID", Uid));
		try {
			// 发出HTTP request
			httprequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 取得HTTP response
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httprequest);
			StringBuilder sb = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) // 若状态码为200
			{
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String s1 = bufferedReader.readLine();
				while (s1 != null) {
					sb.append(s1);
					s1 = bufferedReader.readLine();
				}

				String result = sb.toString(); // 这是服务器返回的数据

				System.out.println("ispirittable-----logout()-----result=====" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// Releases the two receivers registered in onCreate, so no broadcast reaches this activity
		// after it is destroyed.
		if (dataReceiver != null) {

			unregisterReceiver(dataReceiver);

		}

		if (offlineReceiver != null) {
			unregisterReceiver(offlineReceiver);

		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing result intent or an exit value of 0 (Cancel) leaves the app running.
		if (requestCode == EXIT_DIALOG && data != null) {
			int exit = data.getIntExtra("exit", 0);
			if (exit == 1) {

				// Here PushServer is stopped whatever imservercheck holds, whereas ReLogin and
				// exitdialog stop it only when imservercheck is 0.
				stopService(new Intent(ispirittab.this, PushServer.class));
				stopService(new Intent(ispirittab.this, useronlientask.class));
				stopService(new Intent(ispirittab.this,
						UserIsOnlineService.class));

				// On Android 8 and later, the notification posted under useronlientask.NOTIFY_ID
				// is also cancelled before exit.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					// 关闭时清除通知
					NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.cancel(useronlientask.NOTIFY_ID);

				}

				finish();
				// System.exit ends the whole process, so the embedded tab activities and any
				// services still running in it go down too.
				System.exit(0);

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		System.out.println("执行了....");
		// The first Back press opens exitdialog for a result instead of leaving. Repeats from a
		// held key, and all other keys, get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(this, exitdialog.class);
			startActivityForResult(intent, EXIT_DIALOG);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
