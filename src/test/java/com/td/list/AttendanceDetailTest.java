package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.view.AttendanceApplyJobsTest;
import com.td.lib.PullToRefreshListView;
import com.td.view.PatchCardActivity;
import com.td.view.work_flowview2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import standin.LoggedIn;
import standin.Ui;

/** 考勤详情（按月的分类统计，缺卡可补卡）与团队统计 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.TongDagov.Userinfo.class)
public class AttendanceDetailTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	private static int group(ExpandableListAdapter a, String title) {
		for (int g = 0; g < a.getGroupCount(); g++)
			if (title.equals(((TextView) a.getGroupView(g, false, null, null).findViewById(R.id.title_tv)).getText().toString())) return g;
		return -1;
	}

	@Test
	public void missedDayOfLastMonthOpensPatchCard() throws Exception {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 1);
		while (last.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || last.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			last.add(Calendar.DAY_OF_MONTH, 1);
		kaoQinDetailListActivity detail = Robolectric.buildActivity(kaoQinDetailListActivity.class, new Intent()
				.putExtra("currDateYD", new SimpleDateFormat("yyyy-MM").format(last.getTime())).putExtra("user_id", oa.uid)
				.putExtra("isShowRightBtn", true)).setup().get();
		final ExpandableListView elv = (ExpandableListView) detail.findViewById(R.id.expandable_listview);
		Ui.until(() -> elv.getExpandableListAdapter() != null);
		assertEquals("李娜", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
		int queka = group(elv.getExpandableListAdapter(), "缺卡");
		elv.expandGroup(queka);
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(queka, 0)), 0);
		Intent patch = shadowOf(detail).getNextStartedActivity();
		assertEquals(PatchCardActivity.class.getName(), patch.getComponent().getClassName());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()), patch.getStringExtra("date"));
	}

	@Test
	public void leaderOpensTeamThenAMembersDetail() throws Exception {
		AttendanceApplyJobsTest.loginAs(oa, "zhangwei", "zw1234");
		kaoQinDetailListActivity mine = Robolectric.buildActivity(kaoQinDetailListActivity.class, new Intent()
				.putExtra("user_id", "2").putExtra("isShowRightBtn", true)).setup().get();
		Ui.until(() -> ((ExpandableListView) mine.findViewById(R.id.expandable_listview)).getExpandableListAdapter() != null);
		assertTrue(mine.findViewById(R.id.team_statistics_btn).isShown());
		mine.findViewById(R.id.team_statistics_btn).performClick();

		TeamStatisticsListAct team = Robolectric.buildActivity(TeamStatisticsListAct.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) team.findViewById(R.id.contactlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		int row = -1;
		for (int i = 0; i < 3; i++) if (Ui.texts(lv.getAdapter().getView(i, null, lv)).contains("李娜")) row = i;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent member = shadowOf(team).getNextStartedActivity();
		assertEquals("3", member.getStringExtra("user_id"));

		kaoQinDetailListActivity hers = Robolectric.buildActivity(kaoQinDetailListActivity.class, member).setup().get();
		Ui.until(() -> "李娜".equals(((TextView) hers.findViewById(R.id.name_tv)).getText().toString()));
	}

	@Test
	public void outRequestOfStaffIsApproved() throws Exception {
		// 王强提出外出，审批人选李娜
		JSONObject wq = new JSONObject(Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(R.string.url_login), null,
				"USERNAME=wangqiang&PASSWORD=wq1234&P_VER=6&C_VER=1"));
		Ui.post(oa.url + "/mobile/attendance/out", wq.getString("session_id"),
				"out_time1=2030-05-06+09:00&out_time2=2030-05-06+11:00&place=%E5%B8%82%E6%94%BF%E5%BA%9C&reason=%E9%80%81%E6%9D%90%E6%96%99&leader_id=3");

		GetOutApproveList todo = Robolectric.buildActivity(GetOutApproveList.class, new Intent().putExtra("title", "外出审批")).setup().get();
		final ListView lv = ((PullToRefreshListView) todo.findViewById(R.id.documentlist)).getRefreshableView();
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(Ui.texts(lv.getAdapter().getView(0, null, lv)).contains("外出：市政府 2030-05-06 09:00 至 2030-05-06 11:00"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent open = shadowOf(todo).getNextStartedActivity();
		assertEquals(work_flowview2.class.getName(), open.getComponent().getClassName());
		assertEquals("OutApprove", open.getStringExtra("ftype"));
		assertTrue(open.getStringExtra("detail_url").startsWith(oa.url + "/mobile/workflow/"));
	}

	@Test
	public void outApprovalsReachTheShownListOnTheUiThread() throws Exception {
		JSONObject wq = new JSONObject(Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(R.string.url_login), null,
				"USERNAME=wangqiang&PASSWORD=wq1234&P_VER=6&C_VER=1"));
		Ui.post(oa.url + "/mobile/attendance/out", wq.getString("session_id"),
				"out_time1=2030-05-06+09:00&out_time2=2030-05-06+11:00&place=%E5%B8%82%E6%94%BF%E5%BA%9C&reason=%E9%80%81%E6%9D%90%E6%96%99&leader_id=3");
		// 列表的请求排在这件事之后，等画面建好再去问
		final CountDownLatch opened = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { opened.await(); } catch (InterruptedException e) { } });
		GetOutApproveList todo = Robolectric.buildActivity(GetOutApproveList.class, new Intent().putExtra("title", "外出审批")).setup().get();
		final ListView lv = ((PullToRefreshListView) todo.findViewById(R.id.documentlist)).getRefreshableView();
		opened.countDown();
		// 回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Ui.until(() -> lv.getAdapter().getCount() == 1);
	}
}
