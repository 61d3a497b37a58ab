package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.td.lib.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.LoggedIn;
import standin.Ui;

/** 考勤申请与外出签到：请假、外出、加班、补卡，外出签到与备注，外出督查（作为 lina 登录） */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.TongDagov.Userinfo.class)
public class AttendanceApplyJobsTest {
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

	/** 在最新打开的选择框（PickDialog）里点这一项 */
	static void pick(final String value) throws Exception {
		final ListView[] lv = new ListView[1];
		Ui.until(() -> (lv[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null && indexOf(lv[0], value) >= 0);
		int i = indexOf(lv[0], value);
		lv[0].performItemClick(lv[0].getAdapter().getView(i, null, lv[0]), i, i);
	}

	private static int indexOf(ListView lv, String value) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (value.equals(String.valueOf(lv.getAdapter().getItem(i)))) return i;
		return -1;
	}

	private static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	static ListAdapter rows(Activity a, int id) {
		ListAdapter ad = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** 提交后服务器里“我的申请”（待审批）的回复 */
	private String myWaiting() throws Exception {
		return new org.json.JSONArray(Ui.post(oa.url + "/mobile/attendance/mystart", oa.sess, "A=loadList&FTYPE=00&STATUS=0")).toString();
	}

	/** 换一个用户登录，改写 login 配置里的 UID 和会话 */
	public static void loginAs(LoggedIn oa, String user, String password) throws Exception {
		JSONObject j = new JSONObject(Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(R.string.url_login), null,
				"USERNAME=" + user + "&PASSWORD=" + password + "&P_VER=6&C_VER=1"));
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("UID", j.getString("uid")).putString("Psession", j.getString("session_id")).commit();
	}

	@Test
	public void leaveNeedsAnApproverThenOpensItsFlow() throws Exception {
		NewOutActivity leave = Robolectric.buildActivity(NewOutActivity.class, new Intent().putExtra("type", "请假")).setup().get();
		Ui.until(() -> "事假".equals(((TextView) leave.findViewById(R.id.leave_type)).getText().toString()));
		set(leave, R.id.start_time, "2030-03-02 09:00");
		set(leave, R.id.end_time, "2030-03-03 18:00");
		set(leave, R.id.reason, "家中有事");
		leave.findViewById(R.id.submit).performClick();
		assertEquals("请选择审批人员", ShadowToast.getTextOfLatestToast());

		leave.findViewById(R.id.approvel_person).performClick();
		pick("张伟");
		leave.findViewById(R.id.submit).performClick();
		Intent flow = Ui.nextStarted(leave);
		assertEquals(work_flowview2.class.getName(), flow.getComponent().getClassName());
		assertTrue(flow.getStringExtra("detail_url").startsWith(oa.url + "/mobile/workflow/"));
		assertTrue(myWaiting().contains("请假：事假 2030-03-02 09:00 至 2030-03-03 18:00"));
	}

	@Test
	public void goingOutOvertimeAndDaoXiuAreFiled() throws Exception {
		NewOutActivity out = Robolectric.buildActivity(NewOutActivity.class, new Intent().putExtra("type", "外出")).setup().get();
		Ui.until(() -> !out.mpDialog.isShowing());
		set(out, R.id.start_time, "2030-03-04 09:00");
		set(out, R.id.end_time, "2030-03-04 12:00");
		set(out, R.id.addr_et, "市档案馆");
		set(out, R.id.reason, "查阅档案");
		out.findViewById(R.id.approvel_person).performClick();
		pick("张伟");
		out.findViewById(R.id.submit).performClick();
		Ui.until(() -> out.isFinishing());

		JiaBanRegisterActivity overtime = Robolectric.buildActivity(JiaBanRegisterActivity.class).setup().get();
		Ui.until(() -> !overtime.mpDialog.isShowing());
		set(overtime, R.id.start_time, "2030-03-05 18:00");
		set(overtime, R.id.end_time, "2030-03-05 20:30");
		set(overtime, R.id.reason, "整理材料");
		overtime.findViewById(R.id.approvel_person).performClick();
		pick("张伟");
		overtime.findViewById(R.id.submit).performClick();
		assertEquals(work_flowview2.class.getName(), Ui.nextStarted(overtime).getComponent().getClassName());

		// 倒休按请假登记，类型和审批人都要选
		DaoXiuRegisterActivity daoxiu = Robolectric.buildActivity(DaoXiuRegisterActivity.class, new Intent().putExtra("type", "倒休")).setup().get();
		Ui.until(() -> !daoxiu.mpDialog.isShowing());
		daoxiu.findViewById(R.id.leave_type).performClick();
		pick("年休假");
		set(daoxiu, R.id.start_time, "2030-03-06 09:00");
		set(daoxiu, R.id.end_time, "2030-03-06 18:00");
		set(daoxiu, R.id.reason, "加班倒休");
		daoxiu.findViewById(R.id.approvel_person).performClick();
		pick("张伟");
		daoxiu.findViewById(R.id.submit).performClick();
		assertEquals(work_flowview2.class.getName(), Ui.nextStarted(daoxiu).getComponent().getClassName());

		String mine = myWaiting();
		assertTrue(mine.contains("外出：市档案馆 2030-03-04 09:00 至 2030-03-04 12:00"));
		assertTrue(mine.contains("加班：2030-03-05 18:00 至 2030-03-05 20:30"));
		assertTrue(mine.contains("请假：年休假 2030-03-06 09:00 至 2030-03-06 18:00"));
	}

	@Test
	public void missedPunchIsApplied() throws Exception {
		Calendar d = Calendar.getInstance();
		d.add(Calendar.DAY_OF_MONTH, -2);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(d.getTime());
		PatchCardActivity patch = Robolectric.buildActivity(PatchCardActivity.class,
				new Intent().putExtra("date", day).putExtra("register_type", "1")).setup().get();
		Ui.until(() -> !patch.mpDialog.isShowing());
		set(patch, R.id.reason, "忘记打卡");
		patch.findViewById(R.id.approvel_person).performClick();
		pick("张伟");
		patch.findViewById(R.id.submit).performClick();
		Intent flow = Ui.nextStarted(patch);
		assertEquals("patch_card", flow.getStringExtra("ftype"));
		assertTrue(myWaiting().contains("补卡：" + day + " 上班"));
	}

	@Test
	public void homeOpensEachEntry() throws Exception {
		MotivateCheck home = Robolectric.buildActivity(MotivateCheck.class, new Intent().putExtra("title", "考勤")).setup().get();
		int[] ids = { R.id.check_record, R.id.check_leave, R.id.check_out, R.id.check_overtime, R.id.check_daoxiu, R.id.check_mystart,
				R.id.check_outapprove, R.id.check_outsign };
		String[] screens = { "com.practice.Record", NewOutActivity.class.getName(), NewOutActivity.class.getName(),
				JiaBanRegisterActivity.class.getName(), DaoXiuRegisterActivity.class.getName(), MyStartActivity.class.getName(),
				"com.td.list.GetOutApproveList", CheckOutRecord.class.getName() };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i], next.getComponent().getClassName());
		}
	}

	/** 以 lina 的会话直接提交一份请假（leader 为空时不走审批，直接生效） */
	private void leaveFiled(String leader, String day) throws Exception {
		Ui.post(oa.url + "/mobile/attendance/leave", oa.sess, "leave_date1=" + day + "+09:00&leave_date2=" + day + "+18:00&leave_type=2&reason=%E7%9C%8B%E7%97%85&leader_id=" + leader);
	}

	/** 我的申请第 tab 页的列表（页面显示后才有） */
	private static ListView tabList(MyStartActivity a, int tab) {
		java.util.List<android.support.v4.app.Fragment> f = a.getSupportFragmentManager().getFragments();
		return f.size() <= tab || f.get(tab).getView() == null ? null
				: ((PullToRefreshListView) f.get(tab).getView().findViewById(R.id.list)).getRefreshableView();
	}

	private static ListAdapter data(ListView lv) {
		ListAdapter ad = lv == null ? null : lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	@Test
	public void myApplicationsAreListedByState() throws Exception {
		leaveFiled("2", "2030-04-01");
		leaveFiled("", "2030-04-02");
		MyStartActivity mine = Robolectric.buildActivity(MyStartActivity.class).setup().get();
		Ui.until(() -> data(tabList(mine, 0)) != null && data(tabList(mine, 0)).getCount() == 1);
		ListView waiting = tabList(mine, 0);
		View row = data(waiting).getView(0, null, waiting);
		assertEquals("请假：病假 2030-04-01 09:00 至 2030-04-01 18:00", text(row, com.evtania.app.R.id.title));
		assertEquals("张伟", text(row, com.evtania.app.R.id.content));
		waiting.performItemClick(row, 0, 0);
		assertEquals(work_flowview_done.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		// 不需审批的已生效，在“已通过”里
		mine.findViewById(R.id.pass_verify_tv).performClick();
		Ui.until(() -> data(tabList(mine, 1)) != null && data(tabList(mine, 1)).getCount() == 1);
		ListView passed = tabList(mine, 1);
		assertTrue(text(data(passed).getView(0, null, passed), com.evtania.app.R.id.title).contains("2030-04-02"));
		passed.performItemClick(data(passed).getView(0, null, passed), 0, 0);
		assertEquals(work_flowview.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	private static View refusedList(MyStartActivity a) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof RefuseVerifyFragment && f.getView() != null) return f.getView();
		return null;
	}

	@Test
	public void refusedApplicationsComeBackAfterRotation() throws Exception {
		ActivityController<MyStartActivity> mine = Robolectric.buildActivity(MyStartActivity.class).setup();
		mine.get().findViewById(R.id.refuse_verify_tv).performClick();
		Ui.until(() -> refusedList(mine.get()) != null && refusedList(mine.get()).findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		// 转屏：系统按类名重建“未通过”列表，它再载入一次
		mine.recreate();
		Ui.until(() -> refusedList(mine.get()) != null && refusedList(mine.get()).findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void passedApplicationDateFieldOpensThePicker() throws Exception {
		final work_flowview form = Robolectric.buildActivity(work_flowview.class, new Intent().putExtra("detail_url", oa.url + "/mobile/workflow/view")).setup().get();
		// 页面经 Android.mobileSelectDate 要日期，WebView 在 JavaBridge 线程上调用
		Thread bridge = new Thread(() -> form.mobileSelectDate("DATA_1", "date"), "JavaBridge");
		bridge.start();
		bridge.join();
		Ui.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	private static BDLocation here() {
		BDLocation l = new BDLocation();
		l.setLocType(BDLocation.TypeNetWorkLocation);
		l.setAddrStr("建设大街88号");
		l.setLatitude(38.05);
		l.setLongitude(114.49);
		return l;
	}

	@Test
	public void fieldTripIsCreatedSignedAndRemarked() throws Exception {
		CheckOutRecord mine = Robolectric.buildActivity(CheckOutRecord.class).setup().get();
		Ui.until(() -> mine.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);

		mine.findViewById(R.id.add).performClick();
		Intent create = shadowOf(mine).getNextStartedActivity();
		NewOutCheckActivity trip = Robolectric.buildActivity(NewOutCheckActivity.class, create).setup().get();
		trip.OnSend(null);
		assertEquals(trip.getString(R.string.empty_alert), ShadowToast.getTextOfLatestToast());
		((EditText) trip.findViewById(com.evtania.app.R.id.content)).setText("走访企业");
		trip.OnSend(null);
		Ui.until(() -> trip.isFinishing());
		shadowOf(mine).receiveResult(create, shadowOf(trip).getResultCode(), null);
		Ui.until(() -> rows(mine, R.id.emaillist).getCount() == 1);
		View row = rows(mine, R.id.emaillist).getView(0, null, null);
		assertEquals("走访企业", text(row, R.id.subject_title));

		// 没有位置不能签到；有了位置后做到达签到
		row.findViewById(R.id.state1).performClick();
		assertEquals(mine.getString(R.string.loca_no_attendance), ShadowToast.getTextOfLatestToast());
		LocationClient.setLocation(here());
		Ui.until(() -> "建设大街88号".equals(((TextView) mine.findViewById(R.id.addr)).getText().toString()));
		row.findViewById(R.id.state1).performClick();
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("到达签到成功", shadowOf(ask).getTitle().toString());
		Ui.until(() -> "建设大街88号".equals(text(rows(mine, R.id.emaillist).getView(0, null, null), R.id.address1)));

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent remark = Ui.nextStarted(mine);
		assertEquals("arrive", remark.getStringExtra("type"));
		RemarkActivity note = Robolectric.buildActivity(RemarkActivity.class, remark).setup().get();
		((EditText) note.findViewById(R.id.reason)).setText("与企业负责人座谈");
		note.findViewById(R.id.button1).performClick();
		Ui.until(() -> note.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		rows(mine, R.id.emaillist).getView(0, null, null).findViewById(R.id.look_details).performClick();
		Intent detail = Ui.nextStarted(mine);
		assertEquals(MyWebView.class.getName(), detail.getComponent().getClassName());
		assertTrue(Ui.post(oa.url + detail.getStringExtra("detail_url"), oa.sess, "").contains("与企业负责人座谈"));
	}

	@Test
	public void supervisorSeesHisStaffsTrips() throws Exception {
		// 王强是刘洋的领导；种子数据里刘洋昨天有一条外出记录
		loginAs(oa, "wangqiang", "wq1234");

		Out_Supervisor_List staff = Robolectric.buildActivity(Out_Supervisor_List.class).setup().get();
		Ui.until(() -> rows(staff, R.id.emaillist).getCount() == 1);
		ListView lv = ((PullToRefreshListView) staff.findViewById(R.id.emaillist)).getRefreshableView();
		assertEquals("刘洋", text(rows(staff, R.id.emaillist).getView(0, null, lv), R.id.name));
		lv.performItemClick(rows(staff, R.id.emaillist).getView(0, null, lv), 0, 0);
		Intent open = Ui.nextStarted(staff);

		OutSupervisor_Record trips = Robolectric.buildActivity(OutSupervisor_Record.class, open).setup().get();
		Ui.until(() -> rows(trips, R.id.emaillist).getCount() == 1);
		assertEquals("路面巡查", text(rows(trips, R.id.emaillist).getView(0, null, null), R.id.subject_title));
		// 地址一栏：点一下重新定位，有了位置即显示
		trips.findViewById(R.id.addr).performClick();
		LocationClient.setLocation(here());
		Ui.until(() -> "建设大街88号".equals(((TextView) trips.findViewById(R.id.addr)).getText().toString()));
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_MONTH, -1);
		trips.startAct(new SimpleDateFormat("yyyy-MM-dd").format(y.getTime()));
		ScearchExractResult day = Robolectric.buildActivity(ScearchExractResult.class, Ui.nextStarted(trips)).setup().get();
		Ui.until(() -> rows(day, R.id.emaillist).getCount() == 1);
		assertEquals("建设大街", text(rows(day, R.id.emaillist).getView(0, null, null), R.id.address1));
	}
}
