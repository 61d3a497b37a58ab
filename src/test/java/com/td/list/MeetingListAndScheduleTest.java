package com.td.list;

import static com.td.list.CalendarJobsTest.rows;
import static com.td.list.DiaryListTest.clickRow;
import static com.td.view.Calls.texts;
import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.MettingClassifyActivity;
import com.android.TongDagov.NewMettingActivity;
import com.android.TongDagov.R;
import com.google.gson.JsonObject;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.Calls;
import com.td.view.meetingview;
import com.td.view.meetingview2;
import com.td.view.scheduleDetils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.LoggedIn;
import standin.Ui;

/** 会议列表与类别、旧版会议页的签收，领导本周日程及其详情 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeetingListAndScheduleTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	@Test
	public void meetingListCategoriesAndOldPageAccept() throws Exception {
		meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		clickRow(lv, "月度工作例会");
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(meetingview2.class.getName(), detail.getComponent().getClassName());
		assertEquals("/mobile/meeting/detail/id/1", detail.getStringExtra("detail_url"));
		list.OnNewEmail(null);
		assertEquals(NewMettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// 类别：待开会议一场，会议纪要一份（上周的会）
		MettingClassifyActivity kinds = Robolectric.buildActivity(MettingClassifyActivity.class).setup().get();
		final ListView kv = (ListView) kinds.findViewById(R.id.lv);
		until(() -> texts(kv.getAdapter().getView(0, null, kv)).contains("(1)"));
		assertTrue(texts(kv.getAdapter().getView(4, null, kv)).contains("(1)"));

		// 旧版会议页：签收
		final meetingview old = Robolectric.buildActivity(meetingview.class, new Intent().putExtra("id", "1").putExtra("meeting_id", "1")
				.putExtra("detail_url", "/mobile/meeting/detail/id/1")).setup().get();
		old.findViewById(R.id.group_chat).performClick();
		until(() -> old.isFinishing());
		assertEquals("已接受", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meetingListReloadShowsTheNoDataNotice() throws Exception {
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		// 新建会议回来后重新载入，这时服务器答“无数据”
		ReflectionHelpers.setField(list, "httprequest", new HttpRequest() {
			@Override
			public String getDataList(String path, String phpsessid, String listStatus, String uid) {
				return "\"NODATA\"";
			}
		});
		list.OnNewEmail(null);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		until(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂时无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meetingListShowsTheFirstMeetingCreatedOnAnEmptyList() throws Exception {
		List<JsonObject> seeded = new ArrayList<JsonObject>(oa.table("meeting"));
		oa.table("meeting").clear();
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		until(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		// 新建了会议回来，重新载入
		oa.table("meeting").addAll(seeded);
		list.OnNewEmail(null);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.nodata_layout).getVisibility());
	}

	@Test
	public void meetingMoreBarTappedBesideItsButtonOpensNothing() throws Exception {
		for (int id = 3; id <= 8; id++) {
			JsonObject more = oa.table("meeting").get(0).deepCopy();
			more.addProperty("q_id", String.valueOf(id));
			oa.table("meeting").add(more);
		}
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> lv.getFooterViewsCount() == 1);
		// 末尾“查看更多”那一栏点在按钮之外（如加载中的进度处），列表也把它当一行点
		int bar = lv.getCount() - 1;
		assertTrue(lv.getAdapter().isEnabled(bar));
		lv.performItemClick(ReflectionHelpers.getField(list, "moreview"), bar, bar);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// 看完一个会议回来，重新载入同样的七行，末尾仍只有一栏“查看更多”
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		standin.Ui.untilQueuedTasksRan();
		standin.Ui.idle();
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void meetingListSaysAllIsLoadedPastTheLastMeeting() throws Exception {
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		// 点“查看更多”（不满一页时它不在界面上，取它的字段）：服务器已无更多
		final TextView more = ReflectionHelpers.getField(list, "moretext");
		((View) more.getParent()).performClick();
		until(() -> more.getText().toString().equals(list.getString(R.string.all_been_loaded)));
	}

	@Test
	public void meetingListReloadKeepsTheListViewInStep() throws Exception {
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.newslist)).getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		final CountDownLatch answer = new CountDownLatch(1);
		ReflectionHelpers.setField(list, "httprequest", new HttpRequest() {
			@Override
			public String getDataList(String path, String phpsessid, String listStatus, String uid) {
				try {
					answer.await();
				} catch (InterruptedException e) {
				}
				return super.getDataList(path, phpsessid, listStatus, uid);
			}
		});
		// 新建会议回来后清空重载：等回复时、回复已到而主线程还没接手时，ListView 的行数都得与 adapter 一致
		list.OnNewEmail(null);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		answer.countDown();
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		until(() -> rows(lv).contains("月度工作例会"));
	}

	@Test
	public void meetingListRefreshAddsRowsOnTheMainThread() throws Exception {
		final meetinglist list = Robolectric.buildActivity(meetinglist.class, new Intent().putExtra("title", "会议")).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.newslist);
		final ListView lv = pull.getRefreshableView();
		until(() -> rows(lv).contains("月度工作例会"));
		Calls.post(oa, list.getString(R.string.url_create_metting), "name", "季度总结会", "start_time", "2030-01-10 09:00");
		// 下拉刷新带回新会议：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(pull, "onRefreshListener").onRefresh();
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		until(() -> rows(lv).contains("季度总结会"));
	}

	@Test
	public void leaderScheduleOfThisWeek() throws Exception {
		LeaderSchedule week = Robolectric.buildActivity(LeaderSchedule.class, new Intent().putExtra("title", "领导日程")).setup().get();
		final ListView lv = ((PullToRefreshListView) week.findViewById(R.id.emaillist)).getRefreshableView();
		until(() -> rows(lv).contains("调研交通秩序整治"));
		clickRow(lv, "调研交通秩序整治");
		final scheduleDetils detail = Robolectric.buildActivity(scheduleDetils.class, shadowOf(week).getNextStartedActivity()).setup().get();
		until(() -> "交警大队".equals(((TextView) detail.findViewById(R.id.location)).getText().toString()));
		assertEquals("调研", ((TextView) detail.findViewById(R.id.project)).getText().toString());
		assertEquals("王强", ((TextView) detail.findViewById(R.id.participants)).getText().toString());
	}

	@Test
	public void leaderScheduleMoreButtonAsksOffTheMainThread() throws Exception {
		final LeaderSchedule week = Robolectric.buildActivity(LeaderSchedule.class, new Intent().putExtra("title", "领导日程")).setup().get();
		final ListView lv = ((PullToRefreshListView) week.findViewById(R.id.emaillist)).getRefreshableView();
		until(() -> rows(lv).contains("调研交通秩序整治"));
		ReflectionHelpers.setField(week, "httprequest", Ui.refusingTheMainThread());
		ReflectionHelpers.<View> getField(week, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final TextView moretext = ReflectionHelpers.getField(week, "moretext");
		until(() -> moretext.getText().toString().equals(week.getString(R.string.all_been_loaded)));
	}
}
