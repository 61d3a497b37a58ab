package com.td.list;

import static com.td.view.Calls.texts;
import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newcalendar;
import com.td.view.Calls;
import com.td.view.calendarview;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.LoggedIn;

/** 日程：列表与详情、同步到手机日历、新建（含输入检查）、给下属指派任务 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarJobsTest {
	private LoggedIn oa;
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/** 列表各行的文字（按适配器逐行取视图） */
	static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) b.append(texts(lv.getAdapter().getView(i, null, lv)));
		} catch (RuntimeException e) {
			return ""; // 列表正在后台重载
		}
		return b.toString();
	}

	@Test
	public void listDetailAndSyncToPhoneCalendar() throws Exception {
		org.robolectric.android.controller.ActivityController<calendarlist> screen = Robolectric.buildActivity(calendarlist.class,
				new Intent().putExtra("title", "日程安排")).setup();
		calendarlist list = screen.get();
		final ListView lv = (ListView) list.findViewById(R.id.calendarlist);
		until(() -> rows(lv).contains("参加人事工作会议"));
		assertTrue(rows(lv).contains("09:30"));

		int row = 0;
		while (!texts(lv.getAdapter().getView(row, null, lv)).contains("参加人事工作会议")) row++;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(calendarview.class.getName(), detail.getComponent().getClassName());
		assertEquals("参加人事工作会议", detail.getStringExtra("content"));
		assertEquals("工作事务", detail.getStringExtra("type"));

		// 详情里改内容（时间不动，仍是原来那天）
		calendarview view = Robolectric.buildActivity(calendarview.class, detail).setup().get();
		assertTrue(texts(view.getWindow().getDecorView()).contains("参加人事工作会议"));
		view.OnEdit(null);
		final newcalendar edit = Robolectric.buildActivity(newcalendar.class, shadowOf(view).getNextStartedActivity()).setup().get();
		final android.widget.Spinner types = (android.widget.Spinner) edit.findViewById(R.id.spinner1);
		until(() -> types.getAdapter().getCount() == 2 && "工作事务".equals(types.getAdapter().getItem(0)));
		((EditText) edit.findViewById(R.id.editContent)).setText("参加人事工作会议并发言");
		edit.OnSave(null);
		until(() -> edit.isFinishing());
		screen.pause().resume();
		until(() -> rows(lv).contains("参加人事工作会议并发言"));
		assertTrue(Calls.post(oa, list.getString(R.string.url_calendar), "A", "loadList", "user_id", "").contains("\"cal_date\":\"" + today + "\""));

		// 手机日历里已有本人的日历账户
		PhoneCalendar.account = oa.uid + "@calendar.example";
		Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
		list.findViewById(R.id.sync_calendar_tv).performClick();
		final String done = list.getString(R.string.synchronize_calendar_msg);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ContentValues event = null;
		for (ContentValues v : PhoneCalendar.events)
			if ("参加人事工作会议并发言".equals(v.getAsString(CalendarContract.Events.TITLE))) event = v;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(today + " 09:30").getTime(),
				(long) event.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(7, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
	}

	/** 手机日历：一个日历账户，记下写入的事件 */
	public static class PhoneCalendar extends ContentProvider {
		static String account;
		static final List<ContentValues> events = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME });
			c.addRow(new Object[] { 7, account });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			if (uri.getPath().endsWith("/events")) events.add(values);
			return ContentUris.withAppendedId(uri, events.size());
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void createEventChecksContent() throws Exception {
		Intent create = new Intent().putExtra("q_id", "").putExtra("cal_time", "").putExtra("end_time", "").putExtra("content", "")
				.putExtra("level_desc", "").putExtra("cal_date", today).putExtra("type", "");
		final newcalendar form = Robolectric.buildActivity(newcalendar.class, create).setup().get();
		final android.widget.Spinner types = (android.widget.Spinner) form.findViewById(R.id.spinner1);
		until(() -> types.getAdapter().getCount() == 2 && "工作事务".equals(types.getAdapter().getItem(0)));
		((TextView) form.findViewById(R.id.editStart)).setText(today + " 15:00");
		((TextView) form.findViewById(R.id.editEnd)).setText(today + " 16:00");
		form.OnSave(null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.inputcontent), shadowOf(alert).getMessage().toString());

		((EditText) form.findViewById(R.id.editContent)).setText("起草人事简报");
		form.OnSave(null);
		until(() -> form.isFinishing());
		String mine = Calls.post(oa, form.getString(R.string.url_calendar), "A", "loadList", "user_id", "");
		assertTrue(mine.contains("\\u8d77\\u8349\\u4eba\\u4e8b\\u7b80\\u62a5"));
		assertTrue(mine.contains("\"cal_date\":\"" + today + "\""));
	}

	@Test
	public void saveThatCannotReachTheServerKeepsTheForm() throws Exception {
		Intent create = new Intent().putExtra("q_id", "").putExtra("cal_time", today + " 15:00").putExtra("end_time", today + " 16:00")
				.putExtra("content", "起草人事简报").putExtra("level_desc", "").putExtra("cal_date", today).putExtra("type", "");
		final newcalendar form = Robolectric.buildActivity(newcalendar.class, create).setup().get();
		final android.widget.Spinner types = (android.widget.Spinner) form.findViewById(R.id.spinner1);
		until(() -> types.getAdapter().getCount() == 2);
		// 填好后网络断了：保存失败，表单留着并提示
		oa.close();
		form.OnSave(null);
		until(() -> form.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()) || form.isFinishing());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void saveWithoutCalendarTypesDoesNotCrash() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("OaUrl", "http://127.0.0.1:1").commit();
		Intent create = new Intent().putExtra("q_id", "").putExtra("cal_time", today + " 15:00").putExtra("end_time", today + " 16:00")
				.putExtra("content", "起草人事简报").putExtra("level_desc", "").putExtra("cal_date", today).putExtra("type", "");
		final newcalendar form = Robolectric.buildActivity(newcalendar.class, create).setup().get();
		final android.widget.Spinner types = (android.widget.Spinner) form.findViewById(R.id.spinner1);
		until(() -> types.getAdapter().getCount() == 0);
		form.OnSave(null);
		assertEquals(form.getString(R.string.get_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void leaderAssignsTaskToSubordinate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 张伟是李娜的上级
		JSONObject login = new JSONObject(Calls.post(oa, app.getString(R.string.url_login), "USERNAME", "zhangwei", "PASSWORD", "zw1234", "P_VER", "6"));
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("UID", login.getString("uid")).putString("Psession", login.getString("session_id")).commit();

		CalendarAssginUserList users = Robolectric.buildActivity(CalendarAssginUserList.class).setup().get();
		final ListView lv = (ListView) users.findViewById(R.id.contactlist);
		until(() -> rows(lv).contains("李娜"));
		int row = 0;
		while (!texts(lv.getAdapter().getView(row, null, lv)).contains("李娜")) row++;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent tasks = shadowOf(users).getNextStartedActivity();
		assertEquals(AssginTaskActivity.class.getName(), tasks.getComponent().getClassName());

		AssginTaskActivity assign = Robolectric.buildActivity(AssginTaskActivity.class, tasks).setup().get();
		assign.OnNewCalendar(null);
		Intent create = shadowOf(assign).getNextStartedActivity();
		final newcalendar form = Robolectric.buildActivity(newcalendar.class, create).setup().get();
		assertEquals(form.getString(R.string.new_assgin_task), ((TextView) form.findViewById(R.id.textView1)).getText().toString());
		final android.widget.Spinner types = (android.widget.Spinner) form.findViewById(R.id.spinner1);
		until(() -> types.getAdapter().getCount() == 2 && "工作事务".equals(types.getAdapter().getItem(0)));
		((TextView) form.findViewById(R.id.editStart)).setText(today + " 10:00");
		((TextView) form.findViewById(R.id.editEnd)).setText(today + " 11:00");
		((EditText) form.findViewById(R.id.editContent)).setText("核对考勤数据");
		form.OnSave(null);
		until(() -> form.isFinishing());

		// 李娜（oa 的会话）自己的日程里有这项任务，她是执行人
		String hers = Calls.post(oa, app.getString(R.string.url_calendar), "A", "loadList", "user_id", "");
		JSONObject rowOf = null;
		org.json.JSONArray days = new org.json.JSONArray(hers);
		for (int i = 0; i < days.length(); i++)
			for (int j = 0; j < days.getJSONObject(i).getJSONArray("cal_content").length(); j++)
				if (days.getJSONObject(i).getJSONArray("cal_content").getJSONObject(j).getString("content").equals("核对考勤数据"))
					rowOf = days.getJSONObject(i).getJSONArray("cal_content").getJSONObject(j);
		assertTrue(("," + rowOf.getString("tasker_id") + ",").contains("," + oa.uid + ","));
		assertEquals("0", rowOf.getString("is_create"));
	}

	@Test
	public void clearedSearchKeepsAssigneesSortedByPinyin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		JSONObject login = new JSONObject(Calls.post(oa, app.getString(R.string.url_login), "USERNAME", "zhangwei", "PASSWORD", "zw1234", "P_VER", "6"));
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("UID", login.getString("uid")).putString("Psession", login.getString("session_id")).commit();
		// 刘洋也归张伟管：服务器按 李娜、王强、刘洋 的顺序给出
		((com.google.gson.JsonObject) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(oa.server, "db"), "user",
				ReflectionHelpers.ClassParameter.from(String.class, "5"))).addProperty("leader", "2");
		CalendarAssginUserList users = Robolectric.buildActivity(CalendarAssginUserList.class).setup().get();
		final ListView lv = (ListView) users.findViewById(R.id.contactlist);
		until(() -> rows(lv).contains("刘洋"));
		EditText search = (EditText) users.findViewById(R.id.editname);
		search.setText("w");
		search.setText("");
		String names = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) names += ((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("psn_name") + " ";
		assertEquals("李娜 刘洋 王强 ", names);
	}
}
