/*
 * Tests the inbox, outbox and draft detail activities against a server that LoggedIn starts before
 * each test and closes after it. Each test builds the activity from the extras a mail list would
 * pass. It then plays the page's part by calling the bridge methods buildHead and
 * docFormAttachData with JSON cut out of the server's own page. Started intents are followed into
 * newemail to send a reply, a forward or a draft. Results are checked on the server by searching a
 * mailbox listing with NewEmailTest.find.
 */
package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.TongDagov.NewEmailTest;
import com.android.TongDagov.R;
import com.android.TongDagov.newemail;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LoggedIn;
import standin.Ui;

/** 读收件箱的信：上一封/下一封、打开附件、回复、删除；读已发送的信并转发 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailViewTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/** emaillist.itemClickEvent 传给详情页的 extra（李娜收件箱新到旧：3 系统升级通知，1 会议纪要） */
	private Intent inboxMail(String qid, int position, String from, String fromUid, String subject) {
		// isCanReply "1" keeps the reply entry in the popup menu; the delete test overrides it
		// with "0" to hide that entry.
		return new Intent().putExtra("q_id", qid).putExtra("position", position).putExtra("from_name", from)
				.putExtra("subject", subject).putExtra("from_user_id", fromUid).putExtra("isCanReply", "1")
				.putExtra("detail_url", oa.url + "/mobile/email/read/ID/" + qid).putExtra("attachment_id", "");
	}

	private static String shownUrl(Activity a) {
		// The first ViewFlipper child is the WebView showing the mail, and its shadow records the
		// last loaded URL, so this tells which mail is on screen without rendering anything.
		return shadowOf((WebView) ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildAt(0)).getLastLoadedUrl();
	}

	/** 手指在信的网页上横划，依次经过 xs 各点，每点相隔 10 毫秒 */
	private static void swipe(Activity a, float... xs) {
		View web = ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildAt(0);
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last is UP and any between are MOVE; with three points
			// the finger goes down at xs[0], moves to xs[1] and lifts at xs[2]. Event times are
			// i*10 ms and y stays at 100.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			web.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 100, 0));
		}
		Ui.idle();
	}

	@Test
	public void readAttachmentPreviousAndReply() throws Exception {
		final emailview view = Robolectric.buildActivity(emailview.class, inboxMail("1", 1, "张伟", "2", "会议纪要")).setup().get();
		assertTrue(shownUrl(view).endsWith("/mobile/email/read/ID/1"));
		// 上一封、下一封还没问到时快速右划：不翻页，也不崩溃
		swipe(view, 100, 300, 500);
		assertTrue(shownUrl(view).endsWith("/mobile/email/read/ID/1"));
		// 页面载入后调 Android.buildHead，随后问服务器上一封、下一封
		String page = Ui.post(oa.url + "/mobile/email/read/ID/1", oa.sess, "");
		// The lazy .*? stops at the first "});", so the match holds only if HEAD contains no such
		// sequence inside it.
		Matcher head = Pattern.compile("var HEAD=(\\{.*?\\});").matcher(page);
		assertTrue(head.find());
		view.buildHead(head.group(1));
		final View last = view.findViewById(R.id.btn_last_title), next = view.findViewById(R.id.btn_next_title);
		// Mail 1 is at position 1 of a two-mail inbox that lists newest first (3, then 1), so only
		// the button toward mail 3 appears and the other stays GONE.
		Ui.until(() -> last.getVisibility() == View.VISIBLE && next.getVisibility() == View.GONE);
		assertEquals("会议纪要", ((TextView) view.findViewById(R.id.textTitle)).getText().toString());

		// 附件：页面经 Android.docFormAttachData 交来，选"查阅"进下载页
		Matcher att = Pattern.compile("var ATT=\\[(\\{.*?\\})\\];").matcher(page);
		assertTrue(att.find());
		view.docFormAttachData(att.group(1));
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dl = shadowOf(view).getNextStartedActivity();
		assertEquals(downloadprogress.class.getName(), dl.getComponent().getClassName());
		// Only the prefix of the download URL for attachment id 5 is checked; the rest of the URL
		// is not compared.
		assertTrue(dl.getStringExtra("url").startsWith(oa.url + "/mobile/default/download/id/5/"));
		assertEquals("会议纪要.txt", dl.getStringExtra("filename"));

		// 上一封：系统管理员的"系统升级通知"
		last.performClick();
		// The neighbour's URL is loaded straight into the same WebView, so the check reads the
		// same child as before.
		assertTrue(shownUrl(view).endsWith("/mobile/email/read/ID/3"));

		// 回复：弹出菜单里点"回复"，写信页带入发件人
		view.findViewById(R.id.img_reply).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// In this menu the view with id item_popupwindows_camera is the reply entry and
		// item_popupwindows_Photo is the forward entry, as the operate types asserted in this file
		// show.
		menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent reply = shadowOf(view).getNextStartedActivity();
		assertEquals(290, reply.getIntExtra("EmailOperateType", 0));
		final newemail form = Robolectric.buildActivity(newemail.class, reply).setup().get();
		assertTrue(Ui.texts(form.findViewById(R.id.receiver_layout)).contains("系统管理员"));
		form.findViewById(R.id.btnSend).performClick();
		Ui.until(() -> form.isFinishing());
		// Robolectric does not pass results between activities that were built separately, so the
		// form's result is delivered to the detail view by hand.
		shadowOf(view).receiveResult(reply, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Logs in as a second account so that its inbox can be listed and the reply found there,
		// with the current user as sender.
		String adminSession = new org.json.JSONObject(Ui.post(oa.url + view.getString(R.string.url_login), null,
				"USERNAME=admin&PASSWORD=admin888&P_VER=6")).getString("session_id");
		assertEquals("李娜", NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email, adminSession), "回复:系统升级通知").getString("from_name"));
	}

	@Test
	public void deleteFromDetailAndNoReplyWithoutWhitelist() throws Exception {
		final emailview view = Robolectric.buildActivity(emailview.class,
				inboxMail("3", 0, "系统管理员", "1", "系统升级通知").putExtra("isCanReply", "0")).setup().get();
		// 不在白名单：菜单里只有转发
		view.findViewById(R.id.img_reply).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With isCanReply "0" the reply part of the menu is hidden, so it is dismissed without
		// choosing anything.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.linearlayout).getVisibility());
		menu.dismiss();

		view.findViewById(R.id.img_delete).performClick();
		// Confirming the dialog deletes the mail on the server, and the activity finishes only
		// after that.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> view.isFinishing());
		assertEquals(emailview.DELETE_RESULT_CODE, shadowOf(view).getResultCode());
		// deletedPosition echoes the position extra (0) from the intent, so the caller can tell
		// which row went away.
		assertEquals(0, shadowOf(view).getResultIntent().getIntExtra("deletedPosition", -1));
		// The deleted subject must be gone from the inbox listing on the server.
		assertNull(NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email, null), "系统升级通知"));
	}

	@Test
	public void forwardSentMail() throws Exception {
		// 李娜已发送的"考核表已提交"（q_id 2，发给张伟）
		Intent sent = new Intent().putExtra("q_id", "2").putExtra("position", 0).putExtra("to_name", "张伟").putExtra("to_user_id", "2")
				.putExtra("subject", "考核表已提交").putExtra("detail_url", oa.url + "/mobile/email/readout/ID/2").putExtra("attachment_id", "");
		// No isCanReply extra is given here, and the outbox view hides the reply part of its menu
		// anyway.
		emailOutboxview view = Robolectric.buildActivity(emailOutboxview.class, sent).setup().get();
		assertTrue(shownUrl(view).endsWith("/mobile/email/readout/ID/2"));
		view.findViewById(R.id.img_reply).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.linearlayout).getVisibility());
		menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent fw = shadowOf(view).getNextStartedActivity();
		assertEquals(291, fw.getIntExtra("EmailOperateType", 0));
		assertEquals("outbox", fw.getStringExtra("EmailType"));
		final newemail form = Robolectric.buildActivity(newemail.class, fw).setup().get();
		// The subject is prefilled from the original mail with the forward prefix, and the
		// receiver row carries over the original receiver.
		assertEquals("转发：考核表已提交", ((TextView) form.findViewById(R.id.editSubject)).getText().toString());
		assertTrue(Ui.texts(form.findViewById(R.id.receiver_layout)).contains("张伟"));
		form.findViewById(R.id.btnSend).performClick();
		Ui.until(() -> form.isFinishing());
		// The forwarded copy appears in the sender's outbox, addressed to the original mail's
		// receiver.
		assertEquals("张伟", NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email_outbox, null), "转发：考核表已提交").getString("to_name"));
	}

	@Test
	public void draftResentToItsReceiver() throws Exception {
		// 草稿箱的"培训安排（草稿）"（q_id 4，写给刘洋）
		Intent draft = new Intent().putExtra("q_id", "4").putExtra("position", 0).putExtra("to_name", "刘洋").putExtra("to_user_id", "5")
				.putExtra("subject", "培训安排（草稿）").putExtra("detail_url", oa.url + "/mobile/email/readdraft/ID/4");
		emailDraftboxview view = Robolectric.buildActivity(emailDraftboxview.class, draft).setup().get();
		// 上一封、下一封还没问到时右划：提示无新邮件，不崩溃
		swipe(view, 100, 200, 200);
		assertEquals("无新邮件", ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.img_reply).performClick();
		// On the draft screen the reply button starts the compose form directly, with no popup
		// menu in between.
		final newemail form = Robolectric.buildActivity(newemail.class, shadowOf(view).getNextStartedActivity()).setup().get();
		assertTrue(Ui.texts(form.findViewById(R.id.receiver_layout)).contains("刘洋"));
		((TextView) form.findViewById(R.id.editSubject)).setText("培训安排");
		form.findViewById(R.id.btnSend).performClick();
		Ui.until(() -> form.isFinishing());
		assertEquals("刘洋", NewEmailTest.find(NewEmailTest.box(oa, R.string.url_email_outbox, null), "培训安排").getString("to_name"));
	}
}
