/*
 * Drives the mail screens in Robolectric against a session that is opened before each test and
 * closed after it. Each test builds the mail home activity and clicks a box row. It then builds
 * the next activity from the intent Robolectric recorded, since started activities are recorded
 * rather than launched. The static helpers wait for the pull-to-refresh list to fill, find a row
 * by its text, pick an entry from the long-press menu, and click a row to capture the detail
 * intent. Server-side effects are checked by reading the mailbox again through the NewEmailTest
 * helpers.
 */
package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.TongDagov.NewEmailTest;
import com.android.TongDagov.R;
import com.td.lib.PullToRefreshListView;
import com.td.view.emailDraftboxview;
import com.td.view.emailOutboxview;
import com.td.view.emailview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LoggedIn;
import standin.Ui;

/** 邮件主页（三个信箱及数目）、收件箱（标记已读、打开、删除）、已发送与草稿箱 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailListsTest {
	/**
	 * Per-test session; detail URLs are asserted against its url field, and server checks reuse
	 * it.
	 */
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/**
	 * Returns the inner ListView of the pull-to-refresh wrapper only once its adapter has at least
	 * one row, so callers never read rows while the background load is still running; an empty box
	 * keeps Ui.until waiting.
	 */
	static ListView list(Activity a) throws Exception {
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.emaillist)).getRefreshableView();
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/**
	 * Renders each row fresh through getView and returns the first index whose collected text
	 * contains the given text; it is a substring match, so the first of several matching rows
	 * wins.
	 */
	static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (Ui.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return i;
		throw new AssertionError(text + " not listed");
	}

	/** 长按一行，在菜单里点 id 这一项 */
	static void menu(ListView lv, int p, int id) {
		// Calls the long-click listener directly with a freshly rendered row, passing the position
		// as both position and id; the assertion below fails if the listener showed another dialog
		// or none.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(p, null, lv), p, p);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof emailItemMenuDialog);
		d.findViewById(id).performClick();
		// Runs the queued main-looper work so the menu action has started before the caller goes
		// on.
		Ui.idle();
	}

	static Intent open(Activity from, ListView lv, int p) {
		// Only the recorded intent is returned; callers must build the target activity from it
		// themselves.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void homeAndInbox() throws Exception {
		final emailTable home = Robolectric.buildActivity(emailTable.class, new Intent().putExtra("title", "电子邮件")).setup().get();
		final ListView boxes = (ListView) home.findViewById(R.id.myListView);
		// The counts load asynchronously, so waiting for "(2)" in the first row keeps the
		// exact-text assertions below from reading rows that are not yet filled.
		Ui.until(() -> Ui.texts(boxes.getAdapter().getView(0, null, boxes)).contains("(2)"));
		assertEquals("收件箱\n(2)\n", Ui.texts(boxes.getAdapter().getView(0, null, boxes)));
		assertEquals("已发送\n(1)\n", Ui.texts(boxes.getAdapter().getView(1, null, boxes)));
		assertEquals("草稿箱\n(1)\n", Ui.texts(boxes.getAdapter().getView(2, null, boxes)));
		assertEquals("电子邮件", ((android.widget.TextView) home.findViewById(R.id.textView1)).getText().toString());

		// Row 0 is the inbox; rows 1 and 2 are the sent box and the drafts, in the order asserted
		// above.
		Intent in = open(home, boxes, 0);
		assertEquals(emaillist.class.getName(), in.getComponent().getClassName());
		emaillist inbox = Robolectric.buildActivity(emaillist.class, in).setup().get();
		final ListView lv = list(inbox);
		assertEquals(2, lv.getAdapter().getCount());

		// 长按"系统升级通知"标为已读
		final int p = row(lv, "系统升级通知");
		assertEquals(View.VISIBLE, lv.getAdapter().getView(p, null, lv).findViewById(R.id.unread_flag).getVisibility());
		menu(lv, p, R.id.btnRead);
		// The wait ends once the unread flag of that same row is no longer visible.
		Ui.until(() -> lv.getAdapter().getView(p, null, lv).findViewById(R.id.unread_flag).getVisibility() != View.VISIBLE);
		// Re-reads the inbox from the server; a read_flag of "1" shows the mark-as-read reached
		// it, not only the view.
		assertEquals("1", NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email, null), "系统升级通知").getString("read_flag"));

		// 打开"会议纪要"：详情页拿到完整地址和附件号
		int m = row(lv, "会议纪要");
		Intent detail = open(inbox, lv, m);
		assertEquals(emailview.class.getName(), detail.getComponent().getClassName());
		assertEquals(oa.url + "/mobile/email/read/ID/1", detail.getStringExtra("detail_url"));
		assertEquals("1", detail.getStringExtra("isCanReply"));
		// Only the prefix is asserted, so more attachment ids may follow it.
		assertTrue(detail.getStringExtra("attachment_id").startsWith("5"));

		// 长按删除，确认后从列表和服务器上去掉
		menu(lv, m, R.id.btnDelete);
		// Deletion happens only after the confirmation dialog's positive button; the row count
		// then drops from 2 to 1 once the list reloads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> lv.getAdapter().getCount() == 1);
		assertNull(NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email, null), "会议纪要"));
	}

	@Test
	public void sentAndDrafts() throws Exception {
		emailTable home = Robolectric.buildActivity(emailTable.class, new Intent().putExtra("title", "电子邮件")).setup().get();
		ListView boxes = (ListView) home.findViewById(R.id.myListView);

		// Row 1 is the sent box; the recorded intent goes straight into the builder.
		emailOutbox sent = Robolectric.buildActivity(emailOutbox.class, open(home, boxes, 1)).setup().get();
		ListView lv = list(sent);
		Intent detail = open(sent, lv, row(lv, "考核表已提交"));
		assertEquals(emailOutboxview.class.getName(), detail.getComponent().getClassName());
		assertEquals("张伟", detail.getStringExtra("to_name"));
		assertEquals("2", detail.getStringExtra("to_user_id"));
		assertEquals(oa.url + "/mobile/email/readout/ID/2", detail.getStringExtra("detail_url"));

		Intent drafts = open(home, boxes, 2);
		assertEquals(emailDraftbox.class.getName(), drafts.getComponent().getClassName());
		emailDraftbox box = Robolectric.buildActivity(emailDraftbox.class, drafts).setup().get();
		final ListView dl = list(box);
		int p = row(dl, "培训安排（草稿）");
		// Opening the draft only checks the target class; the same row p is then deleted through
		// the menu.
		assertEquals(emailDraftboxview.class.getName(), open(box, dl, p).getComponent().getClassName());
		menu(dl, p, R.id.btnDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits on the server's draft box rather than on the list, so the test passes only once
		// the deletion is stored.
		Ui.until(() -> NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email_draftbox, null), "培训安排（草稿）") == null);
	}
}
