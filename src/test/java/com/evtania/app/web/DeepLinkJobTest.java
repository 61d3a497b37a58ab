/*
 * Sends a deep link whose args query parameter holds a JSON request into WebLinksInvokerActivity
 * under Robolectric, then checks which screens the activity starts. A valid open request must
 * start FileDownloadingTaskActivity with the download URL, the callback type and a parcelable
 * Params built from the request body. Before that, activation with the request's serial number
 * fails and the license screen is started. The captured download intent is also used to build the
 * download screen, so its permission prompt can be checked. A malformed request must make the
 * activity finish with result code 404; openLink supplies the storage state and permissions the
 * valid path needs.
 */
package com.evtania.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evtania.app.R;

import com.evtania.app.support.Params;
import com.evtania.app.support.internal.license.LicenseInputActivity;
import com.evtania.app.view.loading.FileDownloadingTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** 深度链接 rhmo://open.oav.app?args=<JSON>：请求变为文档组件的打开调用 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkJobTest {

	/**
	 * The request carried by the link: body.downloadURL and uploadURL must come back as the intent
	 * extra and the Params upload address, and config.readOnly true must become view mode
	 * "ReadOnly".
	 */
	private static final String REQUEST = "{\"type\":\"open\",\"invoke\":\"server\",\"body\":{"
			+ "\"fileName\":\"%E5%90%88%E5%90%8C\",\"fileType\":\".pdf\","
			+ "\"downloadURL\":\"http://127.0.0.1:8765/mobile/default/download/id/10/a.pdf\","
			+ "\"uploadURL\":\"http://127.0.0.1:8765/mobile/default/upload/id/10\",\"version\":\"latest\","
			+ "\"config\":{\"username\":\"%E6%9D%8E%E5%A8%9C\",\"readOnly\":true,\"inkColor\":\"#FF0000\",\"inkSize\":4,"
			+ "\"license1\":\"RH-0000-TEST-SN\"}}}";

	@Test
	public void requestBecomesPdfOpenCall() throws Exception {
		WebLinksInvokerActivity activity = openLink();

		// 下载请求中的文件，参数来自请求（最近启动的界面）
		Intent download = shadowOf(activity).getNextStartedActivity();
		// The download start is read first and the license screen second, so the download screen
		// was started later even though activation ran before it.
		assertEquals(FileDownloadingTaskActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/mobile/default/download/id/10/a.pdf", download.getStringExtra("downloadURL"));
		assertEquals("PDF", download.getStringExtra("callbackType"));
		// The extras bundle gets the app's class loader before getParcelableExtra, so Params can
		// be found when the bundle is unparcelled.
		download.getExtras().setClassLoader(Params.class.getClassLoader());
		Params params = download.getParcelableExtra("callbackParams");
		// fileName and username travel percent-encoded inside the JSON, so these two asserts only
		// pass if the activity decodes them before it fills Params.
		assertEquals("合同", params.getDocumentTitle());
		assertEquals("李娜", params.getSessionUser());
		assertEquals("ReadOnly", params.getViewMode());
		assertEquals("http://127.0.0.1:8765/mobile/default/upload/id/10", params.getDocumentUploadAddress());
		// Only the presence of sessionId is checked, not its value.
		assertTrue(download.getParcelableExtra("sessionId") != null);
		// 在此之前，请求中的序列号用于初始化组件：激活失败，显示了授权界面
		assertEquals(LicenseInputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadWaitsWhileOneRequestedPermissionIsDenied() {
		WebLinksInvokerActivity activity = openLink();
		// Building the screen from the captured intent gives it the request's extras, and idling
		// the main looper runs posted work so the snackbar exists before its action is clicked.
		FileDownloadingTaskActivity loading = Robolectric.buildActivity(FileDownloadingTaskActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// 用户点"授予权限"，系统询问后：第一项允许，其余拒绝
		loading.findViewById(android.support.design.R.id.snackbar_action).performClick();
		// Request code 1 with one grant and two denials: any denial must keep the screen waiting
		// on the click-to-grant message instead of starting the download.
		loading.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(loading.getString(R.string.rhmo_click_to_grant_permission),
				((TextView) loading.findViewById(R.id.rhmo_message_view)).getText().toString());
	}

	@Test
	public void malformedRequestEndsWith404() {
		Application app = RuntimeEnvironment.getApplication();
		// The argument is URI-encoded, so the link itself parses and only the JSON parsing fails.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rhmo://open.oav.app?args=" + Uri.encode("{not json")),
				app, WebLinksInvokerActivity.class);
		WebLinksInvokerActivity activity = Robolectric.buildActivity(WebLinksInvokerActivity.class, link).setup().get();
		// setup() runs create, start and resume, so by the time get() returns the activity has
		// already chosen to finish with 404.
		assertTrue(activity.isFinishing());
		assertEquals(404, shadowOf(activity).getResultCode());
	}

	// 网页里的链接带着 REQUEST 打开本组件
	private static WebLinksInvokerActivity openLink() {
		Application app = RuntimeEnvironment.getApplication();
		// setup() runs onCreate straight away, so the mounted storage state and the granted
		// permissions must be in place before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("rhmo://open.oav.app?args=" + Uri.encode(REQUEST)), app, WebLinksInvokerActivity.class);
		return Robolectric.buildActivity(WebLinksInvokerActivity.class, link).setup().get();
	}
}
