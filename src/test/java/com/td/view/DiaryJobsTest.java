package com.td.view;

import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.editdiary;
import com.android.TongDagov.newdiary;
import com.sun.net.httpserver.HttpServer;
import com.td.list.diarylist;

import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LoggedIn;
import standin.Ui;

/** 工作日志：写新日志（含空标题的检查、附件、共享），审核人与走流程按写日志的人，修改自己的日志 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiaryJobsTest {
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
	public void writeDiaryWithAttachment() throws Exception {
		// 日志列表取得类型后带过来的 extras
		Intent open = new Intent().putStringArrayListExtra("keylist", new ArrayList<String>(Arrays.asList("1", "2")))
				.putStringArrayListExtra("valuelist", new ArrayList<String>(Arrays.asList("工作日志", "个人日志")))
				.putStringArrayListExtra("auditkeylist", new ArrayList<String>()).putStringArrayListExtra("auditvaluelist", new ArrayList<String>());
		final newdiary form = Robolectric.buildActivity(newdiary.class, open).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.auditLayout).getVisibility());
		form.OnSave(null);
		assertEquals("请输入日志标题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) form.findViewById(R.id.diarySubject)).setText("本周人事工作");
		((EditText) form.findViewById(R.id.diaryContent)).setText("完成招聘面试三场。");
		((Spinner) form.findViewById(R.id.diaryTypeSpinner)).setSelection(1);
		((CheckBox) form.findViewById(R.id.diaryShare)).setChecked(true);
		form.OnAddAttach(null);
		Intent choose = shadowOf(form).getNextStartedActivity();
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "面试安排.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("周二、周四下午".getBytes("UTF-8"));
		out.close();
		shadowOf(form).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("file", f.getAbsolutePath()));
		form.OnSave(null);
		until(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		JSONObject first = new JSONArray(Calls.post(oa, form.getString(R.string.url_diary), "A", "loadList", "p", oa.uid + ";" + oa.sess, "FTYPE", "personal"))
				.getJSONObject(0);
		assertTrue(first.getString("subject").startsWith("本周人事工作"));
		assertEquals("1", first.getString("has_attachment"));
		JSONObject read = new JSONObject(Calls.post(oa, form.getString(R.string.url_diary_read), "ATYPE", "getDiaryContent", "Q_ID", first.getString("q_id")));
		assertEquals("个人日志", read.getString("dia_type_desc"));
		assertTrue(read.getString("attachment_name").contains("面试安排.txt"));

		// 阅读日志，附件选"查阅"进下载页
		String url = oa.url + "/mobile/diary/view/id/" + first.getString("q_id");
		final personaldiaryview view = Robolectric.buildActivity(personaldiaryview.class, new Intent().putExtra("detail_url", url)).setup().get();
		assertEquals("面试安排.txt", Ui.readAttachment(view, Ui.post(url, oa.sess, ""), view::docFormAttachData).getStringExtra("filename"));
	}

	@Test
	public void reviewerAndWorkflowFollowTheWriter() throws Exception {
		// 张伟的日志走流程：写日志不打开表单
		AttendanceApplyJobsTest.loginAs(oa, "zhangwei", "zw1234");
		diarylist flow = Robolectric.buildActivity(diarylist.class).setup().get();
		flow.OnNewBlog(null);
		// 李娜：表单的审核人一栏列出她的上级张伟
		AttendanceApplyJobsTest.loginAs(oa, LoggedIn.USER, LoggedIn.PASSWORD);
		final diarylist list = Robolectric.buildActivity(diarylist.class).setup().get();
		list.OnNewBlog(null);
		until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent write = shadowOf(list).getNextStartedActivity();
		// 后台任务依次执行：李娜的表单打开时张伟那次已答完，没有打开别的
		assertNull(shadowOf(flow).peekNextStartedActivity());
		newdiary form = Robolectric.buildActivity(newdiary.class, write).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.auditLayout).getVisibility());
		assertEquals("张伟", ((Spinner) form.findViewById(R.id.auditSpinner)).getSelectedItem());
	}

	@Test
	public void diaryContentLoadsOffTheMainThread() throws Exception {
		final String path = RuntimeEnvironment.getApplication().getString(R.string.url_diary_read);
		final String answer = Calls.post(oa, path, "ATYPE", "getDiaryContent", "Q_ID", "1");
		final CountDownLatch opened = new CountDownLatch(1);
		// 如同真机不许主线程连网：替身等界面打开之后才答，主线程上等答复的只拿到空应答
		ReflectionHelpers.<HttpServer>getField(oa.server, "http").createContext(path, x -> {
			boolean inTime = false;
			try { inTime = opened.await(3, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			byte[] b = (inTime ? answer : "").getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		final diaryview view = Robolectric.buildActivity(diaryview.class, new Intent().putExtra("q_id", "1")).setup().get();
		opened.countDown();
		until(() -> "今日工作".equals(((TextView) view.findViewById(R.id.subjectText)).getText().toString()));
	}

	@Test
	public void editOwnDiary() throws Exception {
		final diaryview view = Robolectric.buildActivity(diaryview.class, new Intent().putExtra("q_id", "1")).setup().get();
		until(() -> "今日工作".equals(((TextView) view.findViewById(R.id.subjectText)).getText().toString()));
		assertEquals(View.VISIBLE, view.findViewById(R.id.editButton).getVisibility());
		view.OnEdit(null);
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(editdiary.class.getName(), edit.getComponent().getClassName());
		final editdiary form = Robolectric.buildActivity(editdiary.class, edit).setup().get();
		final Spinner types = (Spinner) form.findViewById(R.id.diaryTypeSpinner);
		until(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		assertEquals("工作日志", types.getSelectedItem());
		assertEquals("今日工作", ((EditText) form.findViewById(R.id.diarySubject)).getText().toString());
		((EditText) form.findViewById(R.id.diarySubject)).setText("今日工作（补记）");
		form.OnSave(null);
		until(() -> form.isFinishing());
		JSONObject read = new JSONObject(Calls.post(oa, form.getString(R.string.url_diary_read), "ATYPE", "getDiaryContent", "Q_ID", "1"));
		assertEquals("今日工作（补记）", read.getString("subject"));
		assertEquals("工作日志", read.getString("dia_type_desc"));
	}
}
