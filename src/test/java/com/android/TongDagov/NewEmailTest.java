/*
 * Drives the compose-mail screen against a live server session, then checks the server's mailbox
 * listings. Each test builds newemail, fills its fields, picks recipients through the tree picker
 * with chooseReceiver, and either sends or saves a draft. It waits for the activity to finish,
 * then verifies by posting loadList through box and find. Every helper reads the url and session
 * from the LoggedIn field, so setUp must run first, and tearDown closes it after each test.
 */
package com.android.TongDagov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.td.constans.MyConstans;
import com.zalrofen.tree_structure.Node;
import com.zalrofen.tree_structure.Tree_Structure_Activity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.LoggedIn;
import standin.Ui;

/** 写邮件：选收件人发送（含未选人的检查）、存草稿后再发、转发带原附件和本地文件 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewEmailTest {
	/**
	 * Started fresh for each test; it supplies the server base url and the sender session that box
	 * uses when no session is passed.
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

	/** 某个信箱（url_email / url_email_outbox / url_email_draftbox）第一页，session 为空时用李娜的会话 */
	public static JSONArray box(LoggedIn oa, int urlRes, String session) throws Exception {
		// A null session falls back to oa.sess, so passing a loginAs result reads another user's
		// mailbox instead.
		String s = Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(urlRes), session == null ? oa.sess : session, "A=loadList");
		// Any reply not starting with '[' becomes an empty array, so find returns null instead of
		// the JSON parse throwing.
		return s.startsWith("[") ? new JSONArray(s) : new JSONArray();
	}

	public static JSONObject find(JSONArray a, String subject) throws Exception {
		// Returns the first entry whose subject matches exactly; later duplicates are ignored.
		for (int i = 0; i < a.length(); i++) if (subject.equals(a.getJSONObject(i).getString("subject"))) return a.getJSONObject(i);
		return null;
	}

	static String loginAs(LoggedIn oa, String user, String pwd) throws Exception {
		// Only session_id is kept; a reply without it makes getString throw and the test fail.
		return new JSONObject(Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(R.string.url_login), null,
				"USERNAME=" + user + "&PASSWORD=" + pwd + "&P_VER=6")).getString("session_id");
	}

	/** 点收件人的"+"，在组织树里勾上 name，确定后把结果交回写信页 */
	static void chooseReceiver(newemail form, String name) throws Exception {
		form.findViewById(R.id.btnAddReceiver).performClick();
		// The same picker Intent is used both to build the tree activity and to route its result
		// back through receiveResult.
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals("email", pick.getStringExtra("type"));
		Tree_Structure_Activity tree = Robolectric.buildActivity(Tree_Structure_Activity.class, pick).setup().get();
		final ListView lv = (ListView) tree.findViewById(R.id.id_tree);
		// The tree adapter is set asynchronously, so wait for it before reading items.
		Ui.until(() -> lv.getAdapter() != null);
		ListAdapter ad = lv.getAdapter();
		int p = 0;
		while (!name.equals(((Node) ad.getItem(p)).getName())) p++;
		lv.performItemClick(ad.getView(p, null, lv), p, p);
		tree.findViewById(R.id.button_ok).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
	}

	@Test
	public void composeAndSendToAColleague() throws Exception {
		final newemail form = Robolectric.buildActivity(newemail.class).setup().get();
		((EditText) form.findViewById(R.id.editSubject)).setText("周五例会");
		((EditText) form.findViewById(R.id.editContent)).setText("周五下午三点开会。");

		// 未选收件人：提示至少选一位，不发送
		form.findViewById(R.id.btnSend).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.select_at_least), shadowOf(alert).getMessage().toString());
		// The form must still be open, which shows the send was refused.
		assertFalse(form.isFinishing());

		chooseReceiver(form, "张伟");
		assertTrue(Ui.texts(form.findViewById(R.id.receiver_layout)).contains("张伟"));
		// important1 is what makes important_desc read 1 in the recipient's inbox below.
		form.findViewById(R.id.important1).performClick();
		form.findViewById(R.id.btnSend).performClick();
		// Sending completes asynchronously, and RESULT_OK confirms the form closed after success.
		Ui.until(() -> form.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());

		// 张伟的收件箱里有这封未读、重要的信；李娜的已发送里也有
		JSONObject got = find(box(oa, R.string.url_email, loginAs(oa, "zhangwei", "zw1234")), "周五例会");
		assertEquals("李娜", got.getString("from_name"));
		assertEquals("0", got.getString("read_flag"));
		assertEquals("1", got.getString("important_desc"));
		assertEquals("张伟", find(box(oa, R.string.url_email_outbox, null), "周五例会").getString("to_name"));
	}

	@Test
	public void draftIsSavedThenSentOnce() throws Exception {
		// Extras preselect one recipient, so the receiver row must show that name before any
		// picking.
		final newemail form = Robolectric.buildActivity(newemail.class,
				new Intent().putExtra("user_id", "4").putExtra("user_name", "王强").putExtra("chooseintent", 2)).setup().get();
		assertTrue(Ui.texts(form.findViewById(R.id.receiver_layout)).contains("王强"));
		((EditText) form.findViewById(R.id.editSubject)).setText("培训名单");
		form.findViewById(R.id.btnDraft).performClick();
		// Saving is done once the progress dialog closes and the draft box lists the subject; the
		// form stays open and nothing reaches the outbox.
		Ui.until(() -> !form.mpDialog.isShowing() && find(box(oa, R.string.url_email_draftbox, null), "培训名单") != null);
		assertFalse(form.isFinishing());
		assertEquals(null, find(box(oa, R.string.url_email_outbox, null), "培训名单"));

		// Sending the same form afterwards moves the message: it leaves the draft box and appears
		// in the outbox.
		form.findViewById(R.id.btnSend).performClick();
		Ui.until(() -> form.isFinishing());
		assertEquals(null, find(box(oa, R.string.url_email_draftbox, null), "培训名单"));
		assertEquals("王强", find(box(oa, R.string.url_email_outbox, null), "培训名单").getString("to_name"));
	}

	@Test
	public void forwardCarriesOriginalAndChosenFiles() throws Exception {
		// 收件箱里张伟的"会议纪要"带一个附件，转发时 emailview 传的 extra
		Intent fw = new Intent().putExtra("subject", "转发：会议纪要").putExtra("user_name", "张伟").putExtra("chooseintent", 1)
				.putExtra("url", oa.url + "/mobile/email/read/ID/1").putExtra("attachment_id", "5,").putExtra("q_id", "1")
				.putExtra("EmailOperateType", 291).putExtra("EmailType", "inbox");
		// attachment_id names one original attachment ('5,'), so the form reports one attachment
		// and starts with no recipients.
		final newemail form = Robolectric.buildActivity(newemail.class, fw).setup().get();
		assertEquals("原邮件1个附件", ((TextView) form.findViewById(R.id.fw_attach_text)).getText().toString());
		assertEquals("", Ui.texts(form.findViewById(R.id.receiver_layout)));

		// 从本地下载文件页再选一个文件
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "日程表.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("周一 例会".getBytes("UTF-8"));
		out.close();
		form.findViewById(R.id.btnAddAttach).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(f.getAbsolutePath());
		shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", paths));
		assertTrue(Ui.texts(form.findViewById(R.id.attach_layout)).contains("日程表.txt"));

		chooseReceiver(form, "刘洋");
		form.findViewById(R.id.btnSend).performClick();
		Ui.until(() -> form.isFinishing());
		JSONObject sent = find(box(oa, R.string.url_email, loginAs(oa, "liuyang", "ly1234")), "转发：会议纪要");
		// Two ids are expected, the forwarded original plus the new local file; split drops the
		// trailing empty piece.
		assertEquals(2, sent.getString("attachment_id").split(",").length);
		// The message page fetched with the sender's session must list both file names.
		String page = Ui.post(oa.url + sent.getString("detail_url"), oa.sess, "");
		assertTrue(page.contains("会议纪要.txt") && page.contains("日程表.txt"));
	}
}
