package com.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.td.view.PatchCardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.LoggedIn;
import standin.Ui;

/** 考勤：上下班打卡（带位置）与考勤说明，我的考勤月历与某日明细（作为 lina 登录） */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.TongDagov.Userinfo.class)
public class AttendanceJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		LocationClient.setLocation(null);
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		LocationClient.setLocation(null);
		oa.close();
	}

	static BDLocation here() {
		BDLocation l = new BDLocation();
		l.setLocType(BDLocation.TypeNetWorkLocation);
		l.setAddrStr("机关大院");
		l.setLatitude(38.04);
		l.setLongitude(114.51);
		return l;
	}

	private static AlertDialog nextDialog(final AlertDialog before) throws Exception {
		// 等待框（ProgressDialog）也是 AlertDialog，跳过
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void clockInNeedsLocationThenReasonIsKept() throws Exception {
		Record rec = Robolectric.buildActivity(Record.class).setup().get();
		final ListView rows = (ListView) rec.findViewById(R.id.now_lv);
		Ui.until(() -> rows.getAdapter() != null);

		// 还没有位置：服务器不收
		rec.findViewById(R.id.btn_sign).performClick();
		AlertDialog refused = nextDialog(null);
		assertEquals("未获取到位置，无法考勤", shadowOf(refused).getMessage().toString());
		refused.dismiss();

		LocationClient.setLocation(here());
		Ui.idle();
		assertEquals("机关大院", ((TextView) rec.findViewById(R.id.text_address)).getText().toString());
		rec.findViewById(R.id.btn_sign).performClick();
		AlertDialog done = nextDialog(refused);
		assertTrue(shadowOf(done).getMessage().toString().startsWith("上班登记成功"));
		assertEquals("上班", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.sign_time_job)).getText().toString());
		assertEquals("机关大院", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.address)).getText().toString());
		String time = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_now_time)).getText().toString();

		// 确定后填写说明
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent why = Ui.nextStarted(rec);
		assertEquals(Reason.class.getName(), why.getComponent().getClassName());
		rec.OnBackToMain(null);
		Reason reason = Robolectric.buildActivity(Reason.class, why).setup().get();
		((EditText) reason.findViewById(R.id.reason)).setText("路上堵车");
		reason.findViewById(R.id.button1).performClick();
		Ui.until(() -> reason.isFinishing());
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		assertTrue(new JSONObject(Ui.post(oa.url + "/mobile/attendance/detail", oa.sess, "month=" + month)).toString().contains("上班 " + time + "（路上堵车）"));
	}

	@Test
	public void failedSignAfterASuccessShowsTheFailure() throws Exception {
		Record rec = Robolectric.buildActivity(Record.class).setup().get();
		final ListView rows = (ListView) rec.findViewById(R.id.now_lv);
		Ui.until(() -> rows.getAdapter() != null);
		LocationClient.setLocation(here());
		Ui.idle();
		rec.findViewById(R.id.btn_sign).performClick();
		AlertDialog done = nextDialog(null);
		assertTrue(shadowOf(done).getMessage().toString().startsWith("上班登记成功"));
		done.dismiss();
		// 服务器连不上时下班登记：报连接失败，不再弹上次的成功
		ReflectionHelpers.setField(rec, "OaUrl", "http://127.0.0.1:1");
		rec.findViewById(R.id.btn_down).performClick();
		assertEquals(rec.getString(R.string.connection_failed), shadowOf(nextDialog(done)).getMessage().toString());
	}

	@Test
	public void refusedSignKeepsTodaysRecords() throws Exception {
		Record rec = Robolectric.buildActivity(Record.class).setup().get();
		final ListView rows = (ListView) rec.findViewById(R.id.now_lv);
		Ui.until(() -> rows.getAdapter() != null);
		int shown = rows.getAdapter().getCount();
		// 还没有位置：服务器不收，今天的记录照样显示
		rec.findViewById(R.id.btn_sign).performClick();
		assertEquals("未获取到位置，无法考勤", shadowOf(nextDialog(null)).getMessage().toString());
		assertEquals(shown, rows.getAdapter().getCount());
		// 定位还开着：关掉，下一个测试给的位置才不会落到这个界面
		Record.mLocationClient.stop();
	}

	@Test
	public void myMonthShowsStatesAndADaysRecords() throws Exception {
		MyRecord my = Robolectric.buildActivity(MyRecord.class).setup().get();
		// 种子数据：lina 昨天上下班都已登记
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_MONTH, -1);
		if (y.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) my.onPreMonth(null);
		final GridView grid = (GridView) ((ViewGroup) ((ViewGroup) my.findViewById(R.id.calendar_main)).getChildAt(0)).getChildAt(0);
		final CalendarGridViewAdapter days = (CalendarGridViewAdapter) grid.getAdapter();
		final int pos = days.firstday + y.get(Calendar.DAY_OF_MONTH) - 1;
		Ui.until(() -> "正常".equals(((CalendarGridViewAdapter.ViewHolder) days.getView(pos, null, grid).getTag()).day_state.getText().toString()));

		grid.performItemClick(days.getView(pos, null, grid), pos, pos);
		final ListView rows = (ListView) my.findViewById(R.id.lv_history);
		Ui.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2
				&& "08:52:10".equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_now_time)).getText().toString()));
		assertEquals("下班", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.sign_time_job)).getText().toString());

		// 再点回高亮的那一天（未打卡），列表换成那一天的
		grid.performItemClick(days.getView(days.POSITION, null, grid), days.POSITION, days.POSITION);
		Ui.until(() -> "".equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_now_time)).getText().toString()));
	}
}
