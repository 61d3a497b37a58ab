/*
 * Checks that applying for an NTKO online-editing license from this phone adds one pending entry
 * for the device. setUp opens a session and fixes the telephony device id, which the screen sends
 * and the list shows back. The screen is reached from the bind-phone action of the more-info page.
 */
package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.android.TongDagov.moreinfo;
import com.td.model.NtkoDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoggedIn;
import standin.Ui;

/** E7：本机申请在线编辑（NTKO）授权 */
@RunWith(RobolectricTestRunner.class)
public class NtkoOperateActivityTest {

	private LoggedIn ll;

	@Before
	public void setUp() throws Exception {
		ll = LoggedIn.start();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is set before any activity reads it; the same value is expected in the
		// list below.
		shadowOf(tm).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		ll.close();
	}

	@Test
	public void applyShowsThisPhoneAsPending() throws Exception {
		// “更多”页的绑定手机
		moreinfo more = Robolectric.buildActivity(moreinfo.class).setup().get();
		more.onBindPhoneClick(null);
		NtkoOperateActivity a = Robolectric.buildActivity(NtkoOperateActivity.class, Ui.nextStarted(more)).setup().get();
		final View apply = a.findViewById(R.id.right_oeprate_btn);
		// The apply button appears only after the device list has loaded.
		Ui.until(() -> apply.getVisibility() == View.VISIBLE);
		apply.performClick();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// After applying, the button is hidden and the list holds one entry.
		assertEquals(View.GONE, apply.getVisibility());
		// 服务器记下了本机的申请（待审批）
		NtkoDeviceInfo.DeviceData d = (NtkoDeviceInfo.DeviceData) list.getAdapter().getItem(0);
		assertEquals("860000000000001", d.getImei());
		assertEquals("0", d.getStatus());
	}
}
