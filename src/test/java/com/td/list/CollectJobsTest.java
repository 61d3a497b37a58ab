/*
 * Drives the information-report screens end to end under Robolectric, starting from the
 * collectlist screen. One test goes through the workflow form newcollectflow to the collectview
 * page. The other logs in as a different account and goes through the direct form newcollect. Both
 * tests hand RESULT_OK back to the list by hand, so the list reloads and must show the new
 * subject. A LoggedIn session is started before every test and closed after it, so no server or
 * login state carries over between tests.
 */
package com.td.list;

import static com.td.list.WorkflowJobsTest.texts;
import static com.td.list.WorkflowJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.TongDagov.R;
import com.android.TongDagov.newcollect;
import com.android.TongDagov.newcollectflow;
import com.td.view.AttendanceApplyJobsTest;
import com.td.view.collectview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoggedIn;

/** 信息报送：列表、经表单新建（newcollectflow，李娜）、直接上报（newcollect，张伟不走流程） */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectJobsTest {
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
	public void listAndNewThroughForm() throws Exception {
		// setup() runs the activity through create, start and resume, which starts the first list
		// load. Rows arrive asynchronously, so the test waits for a known subject instead of
		// reading the adapter at once.
		final collectlist list = Robolectric.buildActivity(collectlist.class, new Intent().putExtra("title", "信息报送")).setup().get();
		final ListView lv = WorkflowJobsTest.list(list, R.id.notifylist);
		waitUntil(() -> texts(lv, R.id.subjectText).contains("人事处五月工作动态"));

		// OnNewCollect is called with a null View, so it must not use its argument. The next
		// activity is started only after some asynchronous work, so the test waits on peek before
		// taking the intent off the queue.
		list.OnNewCollect(null);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent go = shadowOf(list).getNextStartedActivity();
		assertEquals(newcollectflow.class.getName(), go.getComponent().getClassName());

		final newcollectflow form = Robolectric.buildActivity(newcollectflow.class, go).setup().get();
		((EditText) form.findViewById(R.id.editName)).setText("六月工作动态");
		// Submitting the form is expected to open collectview with a detail_url extra. The next
		// assertions tie the WebView's last loaded URL to exactly that extra.
		form.OnOK(null);
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals(collectview.class.getName(), view.getComponent().getClassName());
		collectview page = Robolectric.buildActivity(collectview.class, view).setup().get();
		assertEquals(view.getStringExtra("detail_url"), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Robolectric never delivers activity results on its own. The test passes RESULT_OK for
		// the original request intent back to the list, which must then refresh to show the new
		// entry.
		shadowOf(list).receiveResult(go, Activity.RESULT_OK, null);
		waitUntil(() -> texts(lv, R.id.subjectText).contains("六月工作动态"));
	}

	@Test
	public void submitDirectlyToAuditor() throws Exception {
		// The session is switched to another account before the list is built. For this account
		// the test expects the direct newcollect form instead of the workflow form.
		AttendanceApplyJobsTest.loginAs(oa, "zhangwei", "zw1234");
		final collectlist list = Robolectric.buildActivity(collectlist.class).setup().get();
		list.OnNewCollect(null);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent go = shadowOf(list).getNextStartedActivity();
		assertEquals(newcollect.class.getName(), go.getComponent().getClassName());
		final newcollect form = Robolectric.buildActivity(newcollect.class, go).setup().get();
		((EditText) form.findViewById(R.id.editName)).setText("信息简报第6期");
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
		((EditText) form.findViewById(R.id.editContent)).setText("本期要点……");
		form.OnOK(null);
		// Unlike the workflow form, the direct form opens no view page: it just finishes, and the
		// result code it set is checked.
		waitUntil(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		shadowOf(list).receiveResult(go, Activity.RESULT_OK, null);
		final ListView lv = WorkflowJobsTest.list(list, R.id.notifylist);
		waitUntil(() -> texts(lv, R.id.subjectText).contains("信息简报第6期"));
		// Reading get(0) assumes the newly reported entry is listed first.
		assertEquals("信息简报", texts(lv, R.id.categoryText).get(0));
	}
}
