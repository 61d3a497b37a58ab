package com.td.list;

import static com.td.list.CalendarJobsTest.rows;
import static com.td.view.Calls.texts;
import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.android.TongDagov.newdiary;
import com.google.gson.JsonObject;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.Calls;
import com.td.view.personaldiaryview;
import com.td.view.sharediaryview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LoggedIn;

/** 工作日志列表：个人、共享、他人日志树，阅读，长按删除，写日志前取日志类型 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiaryListTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	static void clickRow(ListView lv, String text) {
		int row = 0;
		while (!texts(lv.getAdapter().getView(row, null, lv)).contains(text)) row++;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	@Test
	public void browseReadDeleteAndWrite() throws Exception {
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.diarylist)).getRefreshableView();
		until(() -> rows(lv).contains("今日工作"));
		clickRow(lv, "今日工作");
		Intent read = shadowOf(list).getNextStartedActivity();
		assertEquals(personaldiaryview.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getStringExtra("detail_url").endsWith("/mobile/diary/view/id/1"));

		list.sharediarylist(null);
		until(() -> rows(lv).contains("周工作小结"));
		clickRow(lv, "周工作小结");
		assertEquals(sharediaryview.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// 他人日志：部门 → 人员 → 日志
		list.othersdiarylist(null);
		until(() -> rows(lv).contains("交警大队"));
		clickRow(lv, "办公室");
		until(() -> rows(lv).contains("张伟"));
		clickRow(lv, "张伟");
		until(() -> rows(lv).contains("周工作小结"));
		list.OnBackToMain(null);
		until(() -> rows(lv).contains("张伟"));

		// 个人日志：长按删除
		list.diary(null);
		until(() -> rows(lv).contains("今日工作"));
		list.onItemLongClick(lv, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		findText(confirm.getWindow().getDecorView(), list.getString(R.string.confirm)).performClick();
		until(() -> !rows(lv).contains("今日工作"));
		assertFalse(Calls.post(oa, list.getString(R.string.url_diary), "A", "loadList", "p", oa.uid + ";" + oa.sess, "FTYPE", "personal")
				.contains("\\u4eca\\u65e5\\u5de5\\u4f5c"));

		// 写日志：先取日志类型
		list.OnNewBlog(null);
		until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent write = shadowOf(list).getNextStartedActivity();
		assertEquals(newdiary.class.getName(), write.getComponent().getClassName());
		assertEquals(new ArrayList<String>(Arrays.asList("工作日志", "个人日志")), write.getStringArrayListExtra("valuelist"));
		assertEquals(new ArrayList<String>(Arrays.asList("1", "2")), write.getStringArrayListExtra("keylist"));
	}

	@Test
	public void othersFolderLoadsWithoutTouchingShownRows() throws Exception {
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.diarylist)).getRefreshableView();
		until(() -> rows(lv).contains("今日工作"));
		list.othersdiarylist(null);
		until(() -> rows(lv).contains("交警大队"));
		clickRow(lv, "办公室");
		// 下一级在后台取回、主线程尚未接手时，列表所挂的数据仍是它已知的那一级
		Thread.sleep(1000);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		until(() -> rows(lv).contains("张伟"));
	}

	@Test
	public void personalPullAddsRowsOnTheMainThread() throws Exception {
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.diarylist)).getRefreshableView();
		until(() -> rows(lv).contains("今日工作"));
		JsonObject fresh = oa.table("diary").get(0).deepCopy();
		fresh.addProperty("q_id", "4");
		fresh.addProperty("subject", "值班安排");
		oa.table("diary").add(fresh);
		// 下拉刷新带回新日志：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(list.findViewById(R.id.diarylist), "onRefreshListener").onRefresh();
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		until(() -> rows(lv).contains("值班安排"));
	}

	@Test
	public void shareMoreLoadsWithoutPersonalDiaries() throws Exception {
		// 自己没写过日志，同事共享了一页多
		List<JsonObject> diaries = oa.table("diary");
		JsonObject shared = diaries.get(1);
		diaries.clear();
		for (int i = 1; i <= 11; i++) {
			JsonObject d = shared.deepCopy();
			d.addProperty("q_id", String.valueOf(i));
			d.addProperty("subject", "共享日志" + i + "号");
			diaries.add(d);
		}
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.diarylist)).getRefreshableView();
		until(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		list.sharediarylist(null);
		until(() -> rows(lv).contains("共享日志2号"));
		ReflectionHelpers.<View> getField(list, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> rows(lv).contains("共享日志1号"));
	}

	@Test
	public void dragWhilePersonalTabLoadsWithoutPersonalDiaries() throws Exception {
		// 自己没写过日志，只有同事共享的一篇
		List<JsonObject> diaries = oa.table("diary");
		diaries.retainAll(Arrays.asList(diaries.get(1)));
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.diarylist)).getRefreshableView();
		until(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		list.sharediarylist(null);
		until(() -> rows(lv).contains("周工作小结"));
		// 切回个人日志，重载还没回来时拖动仍显示着的列表
		list.diary(null);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		until(() -> list.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
	}

	static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
