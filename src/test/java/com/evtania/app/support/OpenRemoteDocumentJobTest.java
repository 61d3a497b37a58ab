package com.evtania.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.EditText;

import com.evtania.app.R;
import com.evtania.app.TestDocs;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.support.view.WPSAppDownloadActivity;
import com.evtania.app.support.internal.license.LicenseInputActivity;
import com.evtania.app.view.loading.FileDownloadingTaskActivity;
import com.td.utils.NTKOOfficeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.LoggedIn;

/**
 * 客户端"在线编辑"打开服务器上的 PDF：文档组件用自己的网络库从替身服务器下载，随后授权检查不放行。
 * （组件自带宽限：初始化后的第一次打开尚不检查，第二次起检查。）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenRemoteDocumentJobTest {

	private LoggedIn server;

	@After
	public void tearDown() {
		if (server != null) server.server.stop();
	}

	@Test
	public void downloadsThroughSdkThenLicenceGateRefuses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		PackageInfo wps = new PackageInfo();
		wps.packageName = "com.kingsoft.moffice_pro";
		shadowOf(app.getPackageManager()).installPackage(wps);
		server = LoggedIn.start();
		String fileUrl = server.url + "/mobile/default/download/id/10/" + URLEncoder.encode("内部简报2019年第5期.pdf", "UTF-8").replace("+", "%20");

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> downloaded = new ArrayList<>();
		final List<Throwable> failures = new ArrayList<>();
		DocumentsCompatAgent agent = NTKOOfficeUtils.initOfficeLib(host, "RH-0000-TEST-SN");
		agent.addLifecycleListener(new LifecycleListenerImpl() {
			@Override
			public void onDownloadComplete(String path) {
				downloaded.add(path);
			}

			@Override
			public void onDocumentOpenFailed(Throwable throwable) {
				failures.add(throwable);
			}
		});
		// 初始化时激活失败（授权校验库不可用、无已存授权），弹出授权界面
		assertEquals(LicenseInputActivity.class.getName(), nextStarted(host).getComponent().getClassName());

		// 第一次打开：下载完成后组件的宽限放行，启动阅读器
		NTKOOfficeUtils.openPDFFromURL2(agent, host, "李娜", "内部简报2019年第5期.pdf", fileUrl, "", true);
		download(nextStarted(host));
		TestDocs.await(() -> downloaded.size() == 1, 10000);
		assertTrue(new File(downloaded.get(0)).length() > 0);
		assertEquals(PDFEditorMainActivity.class.getName(), nextStarted(host).getComponent().getClassName());

		// 第二次打开：下载完成后授权检查不放行，显示授权界面并回调打开失败
		NTKOOfficeUtils.openPDFFromURL2(agent, host, "李娜", "内部简报2019年第5期.pdf", fileUrl, "", true);
		download(nextStarted(host));
		TestDocs.await(() -> downloaded.size() == 2, 10000);
		Intent gate = nextStarted(host);
		assertEquals(LicenseInputActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals(1, failures.size());
		assertEquals("无效的序列号", failures.get(0).getMessage());

		// 在授权界面输入序列号也不能通过
		LicenseInputActivity input = Robolectric.buildActivity(LicenseInputActivity.class, gate).setup().get();
		assertEquals("RH-0000-TEST-SN", ((EditText) input.findViewById(R.id.rhmo_license_number_input)).getText().toString());
		input.findViewById(R.id.rhmo_validate_and_save).performClick();
		assertTrue(input.findViewById(R.id.rhmo_license_number_input).isEnabled());
		assertEquals(0, new SQLitDbHelper(app).getSerialNumberVerificationDbHelper().queryAll().size());
	}

	@Test
	public void wpsAppIsDownloadedIntoTheAppsOwnFolder() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		server = LoggedIn.start();
		Intent intent = new Intent(app, WPSAppDownloadActivity.class).putExtra("address", server.url + "/mobile/default/icon/wps.png");
		Robolectric.buildActivity(WPSAppDownloadActivity.class, intent).setup();
		TestDocs.await(() -> shadowOf(app).peekNextStartedService() != null, 10000);
		String apk = shadowOf(app).getNextStartedService().getStringExtra("com.evtania.app.office.extra.ApkFile");
		assertTrue(apk, apk.startsWith(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()));
	}

	private static Intent nextStarted(Activity host) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull("没有启动界面", intent);
		return intent;
	}

	private static void download(Intent intent) {
		assertEquals(FileDownloadingTaskActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(FileDownloadingTaskActivity.class, intent).setup();
	}
}
