/*
 * Tests the note category and note screens, which use RecyclerViews, plus the older ListView notes
 * list, against a per-test session. rows joins the text of only those rows that currently have
 * view holders, so it sees what has been laid out. Server state is checked by posting to the
 * note-list URL through Calls.post. Dialogs are read with latest, which casts the newest dialog to
 * the support AlertDialog. The second test adds notes straight to the server to check that
 * select-all also deletes rows that were never laid out.
 */
package com.td.list;

import static com.td.view.Calls.texts;
import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.TongDagov.R;
import com.android.TongDagov.newnotes;
import com.td.view.Calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoggedIn;

/** 便签：分类列表与新建分类（含空名称的检查）、分类下的便签、写新便签、删除便签 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotesJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/** RecyclerView 已排好的各行文字 */
	static String rows(RecyclerView rv) {
		StringBuilder b = new StringBuilder();
		// findViewHolderForAdapterPosition gives null for rows that are not laid out, so those
		// rows are skipped and their text never appears.
		for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++)
			if (rv.findViewHolderForAdapterPosition(i) != null) b.append(texts(rv.findViewHolderForAdapterPosition(i).itemView));
		return b.toString();
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void categoriesAndNotes() throws Exception {
		final NoteCategoryList cats = Robolectric.buildActivity(NoteCategoryList.class, new Intent().putExtra("title", "便签")).setup().get();
		final RecyclerView catView = (RecyclerView) cats.findViewById(R.id.recycler_view);
		// Loading is treated as finished once the category rows show and index 4 of the activity's
		// static colorArray is set.
		until(() -> rows(catView).contains("生活") && NoteCategoryList.colorArray[4] != null);

		cats.findViewById(R.id.title_menu).performClick();
		// Confirming with an empty name must only raise the toast awaited below.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "请填写便签分类名称".equals(ShadowToast.getTextOfLatestToast()));
		cats.findViewById(R.id.title_menu).performClick();
		AlertDialog add = latest();
		((EditText) add.findViewById(R.id.add_note_category_et)).setText("会议记录");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows(catView).contains("会议记录"));

		// 打开“工作”分类
		catView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
		Intent open = shadowOf(cats).getNextStartedActivity();
		assertEquals("工作", open.getStringExtra("note_title"));
		final NoteList notes = Robolectric.buildActivity(NoteList.class, open).setup().get();
		// The recycler's id comes from a different R class than the other layout ids.
		final RecyclerView noteView = (RecyclerView) notes.findViewById(com.evtania.app.R.id.recycler_view);
		until(() -> rows(noteView).contains("周五前提交考核表"));

		// 写新便签，返回即保存
		notes.findViewById(R.id.create_note_img).performClick();
		final newnotes write = Robolectric.buildActivity(newnotes.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		((EditText) write.findViewById(R.id.notes)).setText("周一交月度小结");
		write.OnBack(null);
		// Going back saves the note and finishes the editor; the list shows the note after it
		// reloads.
		until(() -> write.isFinishing() && rows(noteView).contains("周一交月度小结"));

		// 长按删除最早那条
		int row = 0;
		while (!texts(noteView.findViewHolderForAdapterPosition(row).itemView).contains("周五前提交考核表")) row++;
		notes.onItemLongClickListener(row);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !rows(noteView).contains("周五前提交考核表"));
		// The p parameter joins uid and session with a semicolon; the response keeps non-ASCII
		// text as escapes, which is why the checks below look for escaped text.
		String left = Calls.post(oa, cats.getString(R.string.url_get_note_list), "A", "loadlist", "p", oa.uid + ";" + oa.sess, "type_id", "1");
		assertTrue(left.contains("\\u5468\\u4e00\\u4ea4\\u6708\\u5ea6\\u5c0f\\u7ed3"));
		assertFalse(left.contains("\\u8003\\u6838\\u8868"));

		// 旧版便签列表
		noteslist old = Robolectric.buildActivity(noteslist.class, new Intent().putExtra("q_id", "2").putExtra("note_title", "生活")).setup().get();
		final android.widget.ListView oldView = (android.widget.ListView) old.findViewById(R.id.noteslist);
		until(() -> CalendarJobsTest.rows(oldView).contains("周末去超市"));
	}

	@Test
	public void selectAllDeletesNotesOffScreenToo() throws Exception {
		final NoteCategoryList cats = Robolectric.buildActivity(NoteCategoryList.class, new Intent().putExtra("title", "便签")).setup().get();
		until(() -> NoteCategoryList.colorArray[4] != null);
		for (int i = 1; i <= 9; i++)
			Calls.post(oa, cats.getString(R.string.url_create_note), "p", oa.uid + ";" + oa.sess, "type_id", "2", "content", "购物清单" + i, "color", "1");
		final NoteList notes = Robolectric.buildActivity(NoteList.class, new Intent().putExtra("q_id", "2").putExtra("note_title", "生活")).setup().get();
		final RecyclerView noteView = (RecyclerView) notes.findViewById(com.evtania.app.R.id.recycler_view);
		until(() -> noteView.getAdapter() != null && noteView.getAdapter().getItemCount() == 10);
		notes.findViewById(R.id.title_menu).performClick();
		notes.findViewById(R.id.select_all).performClick();
		until(() -> ((android.widget.CheckBox) noteView.getChildAt(0).findViewById(R.id.check_box)).isChecked());
		// Fewer than ten children shows that some rows are off screen, so the deletion must work
		// from the adapter data, not from the views.
		assertTrue(noteView.getChildCount() < 10);
		// In selection mode this button deletes the checked notes.
		notes.findViewById(R.id.create_note_img).performClick();
		until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		String left = Calls.post(oa, cats.getString(R.string.url_get_note_list), "A", "loadlist", "p", oa.uid + ";" + oa.sess, "type_id", "2");
		// The server answers with the JSON string NODATA once the category is empty.
		assertEquals("\"NODATA\"", left);
	}
}
