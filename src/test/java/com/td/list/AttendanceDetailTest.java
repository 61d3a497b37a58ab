package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.view.AttendanceApplyJobsTest;
import com.td.view.PatchCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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

}
