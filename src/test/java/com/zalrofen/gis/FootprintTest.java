/*
 * Drives the footprint feature end to end against a local server started by LoggedIn. The
 * Footprint screen starts a timed LocationService, which leaves two alarms behind: one aimed at
 * GetLocationService and one at Alarm. The test runs GetLocationService by hand with a fixed
 * BDLocation and waits until it stops itself. It then opens GISView to check that the uploaded
 * point comes back in the list, and fires Alarm to check that the "state" preference is reset. The
 * second test seeds points over HTTP and checks that the detail list shows every one; each test
 * needs the fresh login made in setUp.
 */
package com.zalrofen.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.LoggedIn;
import standin.Ui;

/** 足迹：开启一个时段，定时取到的位置上传到服务器，足迹详情读回；到结束时间记录状态被清掉。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FootprintTest {

	/**
	 * Running server plus the session and uid of the seeded user; created in setUp and closed in
	 * tearDown.
	 */
	private LoggedIn in;
	private Context app;

	@Before
	public void setUp() throws Exception {
		in = LoggedIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// LocationClient.setLocation is static, so the fixed point set in the first test is
		// cleared here before any other test runs.
		LocationClient.setLocation(null);
		in.close();
	}

	@Test
	public void recordsFootprintsForAPeriodAndShowsThem() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the clicks.
		Footprint screen = Robolectric.buildActivity(Footprint.class).setup().get();
		// The picker is opened, then the choice is made by clicking the container of R.id.thirty_m
		// rather than that view itself; the checks below expect the resulting period to be 10800
		// seconds.
		screen.findViewById(R.id.foot_btn).performClick();
		((View) screen.findViewById(R.id.thirty_m).getParent()).performClick();
		screen.findViewById(R.id.foot_ok).performClick();
		assertTrue(screen.isFinishing());
		// With default false this passes only if Footprint really stored state_flag as true.
		assertTrue(app.getSharedPreferences("state", Context.MODE_PRIVATE).getBoolean("state_flag", false));

		// 足迹界面启动计时服务，时长 3 小时
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		// The duration travels as an int extra in seconds: 3 h × 3600 s = 10800; a missing extra
		// would read 0 and fail.
		assertEquals(10800, start.getIntExtra("time", 0));
		// Robolectric does not run started services by itself, so LocationService is built from
		// the captured intent and its onStartCommand is called with flags 0 and start id 1.
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

		// 取位置的闹钟响：GetLocationService 取一次定位并上传
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Both alarms are picked out by the component class of the intent saved in their
		// PendingIntent, so the order of getScheduledAlarms does not matter.
		ShadowAlarmManager.ScheduledAlarm locate = null, end = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(GetLocationService.class.getName())) locate = a;
			if (i.getComponent() != null && i.getComponent().getClassName().equals(Alarm.class.getName())) end = a;
		}
		assertNotNull(locate);
		assertNotNull(end);
		// The end alarm must lie more than 10700 s ahead; the 100 s below 10800 leave room for the
		// time spent between scheduling and this check.
		assertTrue(end.triggerAtTime - System.currentTimeMillis() > 10700 * 1000L);
		// GetLocationService is started from the very intent the locate alarm would deliver.
		GetLocationService locator = Robolectric.buildService(GetLocationService.class, shadowOf(locate.operation).getSavedIntent())
				.create().startCommand(0, 1).get();
		BDLocation here = new BDLocation();
		here.setLatitude(38.0428);
		here.setLongitude(114.5149);
		here.setAddrStr("河北省石家庄市建设大街");
		here.setTime("2019-05-01 09:30:00");
		// The fixed point is handed to LocationClient only after the service has started; its
		// coordinates, address and time are what the detail list is expected to show.
		LocationClient.setLocation(here);
		// Polls at most 100 rounds of 50 ms, about 5 s, running due main-thread messages each
		// round; the service stopping itself marks the end of its locate-and-upload run.
		for (int i = 0; i < 100 && !shadowOf(locator).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(shadowOf(locator).isStoppedBySelf());

		// 足迹详情读回上传的点
		GISView gis = Robolectric.buildActivity(GISView.class).setup().get();
		ListView list = (ListView) gis.findViewById(R.id.footprint_list);
		// Waits up to about 5 s for GISView to put an adapter on the list; the count is only
		// checked once one is there.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The first line joins time and address with two spaces; the second gives latitude and
		// longitude as set above, separated by ", ".
		assertEquals("2019-05-01 09:30:00  河北省石家庄市建设大街", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("38.0428, 114.5149", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		// 到结束时间：Alarm 清掉记录状态
		new Alarm().onReceive(app, shadowOf(end.operation).getSavedIntent());
		// With default true this passes only if Alarm wrote state_flag as false; a removed key
		// would read true and fail.
		assertFalse(app.getSharedPreferences("state", Context.MODE_PRIVATE).getBoolean("state_flag", true));
	}

	/**
	 * Points go straight to the footprints URL with the session cookie, bypassing both services,
	 * with addresses p0 to p35.
	 */
	@Test
	public void detailListsEveryStoredPoint() throws Exception {
		// 3 小时、每 5 分钟一个点
		for (int i = 0; i < 36; i++)
			Ui.post(in.url + app.getString(R.string.footprints_url), in.sess,
					"latitude=38.04&longitude=114.51&address=p" + i);
		GISView gis = Robolectric.buildActivity(GISView.class).setup().get();
		final ListView list = (ListView) gis.findViewById(R.id.footprint_list);
		// Ui.until runs main-thread messages and checks every 50 ms for up to about 15 s before
		// failing the test.
		Ui.until(() -> list.getAdapter() != null);
		assertEquals(36, list.getAdapter().getCount());
	}
}
