/*
 * Tests the phrase list and editor: creating a phrase with a check for empty input, and editing or
 * deleting a phrase that is already gone on the server. The local waitUntil polls a
 * BooleanSupplier every 20 ms and runs main-looper tasks between tries. It treats a runtime
 * exception in the check as not yet true. The editor is built from the intent the list recorded,
 * and its result is handed back to the list by hand.
 */
package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.PullToRefreshListView;
import com.td.view.Calls;
import com.td.view.PhraseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LoggedIn;

/** 常用语：列表、新建（含空内容的输入检查）、已不存在的常用语改不了也删不掉 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhraseJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	static void waitUntil(BooleanSupplier c) throws InterruptedException {
		// Gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!holds(c)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			// Running queued main-thread work lets posted callbacks and list updates land between
			// checks.
			ShadowLooper.idleMainLooper();
		}
	}

	/** 列表可能正被后台任务改写，读到一半出错时当作条件尚未满足 */
	private static boolean holds(BooleanSupplier c) {
		try {
			return c.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			// Rows without this view are skipped instead of failing.
			if (row.findViewById(id) != null) l.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return l;
	}

	@Test
	public void listAndCreatePhrase() throws Exception {
		PhraseListActivity list = Robolectric.buildActivity(PhraseListActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.prtlistview)).getRefreshableView();
		waitUntil(() -> texts(lv, R.id.phrase_tv).contains("请领导审批。"));

		list.findViewById(R.id.save_btn).performClick();
		Intent create = shadowOf(list).getNextStartedActivity();
		// The type extra tells the editor to create rather than modify.
		assertEquals("create", create.getStringExtra("type"));
		final PhraseActivity edit = Robolectric.buildActivity(PhraseActivity.class, create).setup().get();
		edit.findViewById(R.id.save_btn).performClick();
		// Empty input only raises a toast, and the editor stays open.
		assertEquals(edit.getString(R.string.please_input_phrase), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.input_phrase_et)).setText("已阅，同意。");
		edit.findViewById(R.id.save_btn).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// The list reloads only when it receives the editor's OK result, which Robolectric does
		// not pass back by itself.
		shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
		waitUntil(() -> texts(lv, R.id.phrase_tv).contains("已阅，同意。"));
		assertTrue(texts(lv, R.id.phrase_tv).contains("请领导审批。"));
	}

	@Test
	public void missingPhraseIsNeitherEditedNorDeleted() throws Exception {
		final PhraseListActivity list = Robolectric.buildActivity(PhraseListActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.prtlistview)).getRefreshableView();
		waitUntil(() -> texts(lv, R.id.phrase_tv).contains("请领导审批。"));
		// 列表上还在，服务器上已在别处删掉
		Calls.post(oa, list.getString(R.string.delete_phrase_url), "q_id", "3");

		// Long-press with a null view; menu item 0 opens the editor, and item 1 below deletes.
		list.onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final PhraseActivity edit = Robolectric.buildActivity(PhraseActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.save_btn).performClick();
		waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed update keeps the editor open.
		assertFalse(edit.isFinishing());

		list.onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed delete leaves the row in the list.
		assertTrue(texts(lv, R.id.phrase_tv).contains("请领导审批。"));
	}
}
