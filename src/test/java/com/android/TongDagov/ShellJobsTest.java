/*
 * Covers three jobs outside the mail and list screens, each test standing alone. The first runs
 * the forgotten-password flow from SMS code through reset to a fresh login. The second adds an
 * installed app to the app list and checks it carries a bitmap icon. The third checks that the
 * online-check service broadcasts OFFLINE_ACTION when the stored session is invalid. Tests that
 * need the server start a LoggedIn and close it in finally.
 */
package com.android.TongDagov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.td.constans.MyConstans;
import com.td.list.myAppList;
import com.td.view.FindPasswordActivity;
import com.td.view.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.LoggedIn;
import standin.Ui;

/** 找回密码（短信验证码）和被踢下线后的广播 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoggedIn in = LoggedIn.start();
		try {
			FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
					new Intent().putExtra("OaUrl", in.url)).setup().get();
			// Clicking next before any phone number or code is entered must not start the reset
			// screen.
			find.onNextClick(null);
			assertEquals(null, shadowOf(find).getNextStartedActivity());
			((EditText) find.findViewById(R.id.mobile_et)).setText("13800000003");
			find.onGetCodeClick(null);
			// Sent codes are read by reflection from a static map keyed by phone number; the wait
			// is needed because the code request completes asynchronously.
			final Map<String, String> codes = ReflectionHelpers.getStaticField(Class.forName("standin.Shell"), "smsCodes");
			Ui.until(() -> codes.containsKey("13800000003"));
			((EditText) find.findViewById(R.id.sms_code_et)).setText(codes.get("13800000003"));
			find.onNextClick(null);
			// With a correct code, the started Intent is passed unchanged to
			// ResetPasswordActivity.
			Intent next = Ui.nextStarted(find);
			ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
			((EditText) reset.findViewById(R.id.pwd_et)).setText("new1234");
			((EditText) reset.findViewById(R.id.confirm_pwd_et)).setText("new1234");
			reset.onSubmitClick(null);
			Ui.until(reset::isFinishing);
			String reply = Ui.post(in.url + RuntimeEnvironment.getApplication().getString(R.string.url_login), null,
					"USERNAME=" + LoggedIn.USER + "&PASSWORD=new1234&P_VER=6&C_VER=2.0");
			// The login reply must contain the quoted YES token; on failure the assertion message
			// shows the whole reply.
			assertTrue(reply, reply.contains("\"YES\""));
		} finally {
			in.close();
		}
	}

	@Test
	public void anyInstalledAppIsAddedWithItsIcon() throws Exception {
		// 没有自带图标的应用用系统默认图标（SDK 35 上是自适应图标，不是 BitmapDrawable）
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
		myAppList apps = Robolectric.buildActivity(myAppList.class).setup().get();
		ListView lv = (ListView) apps.findViewById(R.id.myListView);
		Ui.until(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows are matched by the package name shown in the num view, and only the matching
			// row is clicked.
			if (notes.packageName.equals(((TextView) row.findViewById(R.id.num)).getText().toString())) lv.performItemClick(row, i, i);
		}
		Intent added = shadowOf(apps).getResultIntent();
		assertEquals(notes.packageName, added.getStringExtra("packageName"));
		// The icon extra must be a Bitmap even for the default icon.
		assertTrue(added.getParcelableExtra("appIcon") instanceof Bitmap);
	}

	@Test
	public void lostSessionMakesTheOnlineServiceBroadcastOffline() throws Exception {
		LoggedIn in = LoggedIn.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// A session value the server does not know, committed synchronously so the service
			// sees it on its first check.
			app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("Psession", "gone").commit();
			// A one-element array lets the anonymous receiver set a flag that the wait lambda
			// reads.
			final boolean[] offline = new boolean[1];
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent i) {
					offline[0] = true;
				}
			}, new IntentFilter(MyConstans.BroadcastActions.OFFLINE_ACTION), Context.RECEIVER_NOT_EXPORTED);
			// Only create and one start command are issued; the test then waits for the broadcast.
			Robolectric.buildService(UserIsOnlineService.class).create().startCommand(0, 1);
			Ui.until(() -> offline[0]);
		} finally {
			in.close();
		}
	}
}
