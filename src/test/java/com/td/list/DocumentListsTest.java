package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.siximage;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.view.documentlist_unread;
import com.td.view.documentview;
import com.td.view.documentview2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedList;
import java.util.Map;

import standin.LoggedIn;
import standin.Ui;

/** 公文首页、各列表、查询与拆分应用（E1 E4 E6），从主界面宫格进入，用户李娜 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest {

	private LoggedIn ll;

	@Before
	public void setUp() throws Exception {
		ll = LoggedIn.start();
	}

	@After
	public void tearDown() {
		ll.close();
	}

	/** 主界面宫格里点标题为 title 的图标，返回它打开的 Intent */
	public static Intent fromGrid(String title) throws Exception {
		final siximage grid = Robolectric.buildActivity(siximage.class).setup().get();
		Ui.until(() -> Ui.withText(grid.getWindow().getDecorView(), title) != null);
		View cell = Ui.withText(grid.getWindow().getDecorView(), title);
		while (!(cell.getParent() instanceof GridView)) cell = (View) cell.getParent();
		GridView gv = (GridView) cell.getParent();
		int pos = gv.indexOfChild(cell);
		gv.performItemClick(cell, pos, pos);
		return Ui.nextStarted(grid);
	}

	/** 列表有了条目后，点第 pos 行，返回打开的 Intent */
	static Intent clickRow(Activity a, ListView lv, int pos) {
		ListAdapter ad = lv.getAdapter();
		View row = ad.getView(pos, null, lv);
		lv.performItemClick(row, pos, ad.getItemId(pos));
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void homeCountsThenUnreadListOpensReader() throws Exception {
		Activity home = Robolectric.buildActivity(documentTable2.class, fromGrid("公文")).setup().get();
		final TextView sign = (TextView) home.findViewById(R.id.doc_wait_sign_num_tv);
		Ui.until(() -> "(1)".equals(sign.getText().toString()));
		assertEquals("(1)", ((TextView) home.findViewById(R.id.doc_unread_num_tv)).getText().toString());
		assertEquals("(0)", ((TextView) home.findViewById(R.id.doc_todo_num_tv)).getText().toString());

		home.findViewById(R.id.doc_wait_read_relativelayout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(documentlist_unread.class.getName(), next.getComponent().getClassName());
		Activity unread = Robolectric.buildActivity(documentlist_unread.class, next).setup().get();
		final ListView lv = list(unread, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("关于规范公务用车管理的通知", rowText(lv, 0, R.id.doc_titleText));
		Intent read = clickRow(unread, lv, 0);
		assertEquals(documentview2.class.getName(), read.getComponent().getClassName());
		assertEquals("2", read.getStringExtra("q_id"));
		assertEquals("alreadyread", read.getStringExtra("ftype"));
		assertTrue(read.getStringExtra("detail_url").endsWith("/mobile/document/read/id/2"));

		// 待签收：同一份公文，以旧版阅读页打开
		home.findViewById(R.id.doc_wait_sign_relativelayout).performClick();
		Activity agent = Robolectric.buildActivity(documentlist.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView al = list(agent, R.id.documentlist);
		Ui.until(() -> al.getAdapter() != null && al.getAdapter().getCount() == 1);
		assertEquals("关于规范公务用车管理的通知", rowText(al, 0, R.id.subjectText));
		Intent toSign = clickRow(agent, al, 0);
		assertEquals(documentview.class.getName(), toSign.getComponent().getClassName());
		assertEquals("agent", toSign.getStringExtra("ftype"));

		// 功能菜单：统计
		((documentTable2) home).Operation(null);
		home.findViewById(R.id.group_chat).performClick();
		Intent stat = shadowOf(home).getNextStartedActivity();
		assertEquals("/mobile/document/total", stat.getStringExtra("detail_url"));
	}

	@Test
	public void finishedListLoadsMoreUntilAllLoaded() throws Exception {
		Activity over = Robolectric.buildActivity(documentlist_over.class).setup().get();
		final ListView lv = list(over, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("关于做好年度考核工作的通知", rowText(lv, 0, R.id.doc_titleText));
		// 加载更多：服务器已无更多
		final TextView moretext = findMoreText(over);
		moretext.setText("");
		((View) moretext.getParent()).findViewById(R.id.relativeLayout2).performClick();
		Ui.until(() -> moretext.getText().toString().equals(over.getString(R.string.all_been_loaded)));
		assertEquals(1, lv.getAdapter().getCount());

		// 草稿、已批阅：李娜都没有，显示无数据
		Activity draft = Robolectric.buildActivity(DocumentlistDraft.class).setup().get();
		Activity piyue = Robolectric.buildActivity(DocumentAlreadySign.class, new Intent().putExtra("ftype", "alreadyPiyue")).setup().get();
		final View n1 = draft.findViewById(R.id.nodata_layout), n2 = piyue.findViewById(R.id.nodata_layout);
		Ui.until(() -> n1.getVisibility() == View.VISIBLE && n2.getVisibility() == View.VISIBLE);
	}

	@Test
	public void finishedListSwitchesToGridWithMoreBar() throws Exception {
		// 李娜拟稿十份并转交，已办共十一份：列表第一页十条，底部有“更多”栏
		for (int i = 0; i < 10; i++) {
			String id = new org.json.JSONObject(com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "稿" + i)).getString("document_id");
			com.td.view.Calls.post(ll, "/mobile/document/handle/id/" + id, "ACTION", "turn");
		}
		documentlist_over over = Robolectric.buildActivity(documentlist_over.class).setup().get();
		final ListView lv = list(over, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		lv.setSelection(10);
		Ui.until(() -> lv.getLastVisiblePosition() == 10);
		// 改为网格：“更多”栏成为网格的最后一格，不再同时挂在列表上
		over.gridView(null);
		final GridView gv = ((PullToRefreshGridView) over.findViewById(R.id.myGridView)).getRefreshableView();
		Ui.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 11);
		gv.setSelection(10);
		Ui.until(() -> gv.getLastVisiblePosition() == 10);
		View bar = (View) findMoreText(over).getParent().getParent();
		assertEquals(gv, bar.getParent());
		assertEquals(-1, lv.indexOfChild(bar));
	}

	@Test
	public void todoListMoreBarLoadsTodo() throws Exception {
		// 李娜拟稿十份，待办第一页十条，底部有“更多”栏；点它只取待办，服务器已无更多
		for (int i = 0; i < 10; i++) com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "稿" + i);
		Activity todo = Robolectric.buildActivity(documentlist.class, new Intent().putExtra("ftype", "todo")).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		final TextView moretext = findMoreText(todo);
		((View) moretext.getParent()).performClick();
		Ui.until(() -> moretext.getText().toString().equals(todo.getString(R.string.all_been_loaded)));
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void todoListScrolledToItsEndLoadsMoreOffTheMainThread() throws Exception {
		// 李娜拟稿十一份：待办第一页十条；拖到页脚再松手，第十一份在主线程外取来，只取一次
		for (int i = 0; i < 11; i++) com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "稿" + i);
		documentlist todo = Robolectric.buildActivity(documentlist.class, new Intent().putExtra("ftype", "todo")).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		ReflectionHelpers.setField(todo, "httprequest", Ui.refusingTheMainThread());
		ReflectionHelpers.setField(todo, "lastVisibleIndex", 10);
		todo.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		todo.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final View more = ReflectionHelpers.getField(todo, "morebutton");
		Ui.until(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(12, lv.getAdapter().getCount());
	}

	/** 适配器在主线程上读 owner 的 field 列表，换成只许在主线程上改的同样内容 */
	static LinkedList<Map<String, Object>> changedOnlyOnUiThread(Object owner, String field) {
		LinkedList<Map<String, Object>> shown = WorkflowJobsTest.changedOnlyOnUiThread(ReflectionHelpers.<LinkedList<Map<String, Object>>> getField(owner, field));
		ReflectionHelpers.setField(owner, field, shown);
		return shown;
	}

	/** 在列表上下拉刷新 */
	static void pull(Activity a) {
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(a.findViewById(R.id.documentlist), "onRefreshListener").onRefresh();
	}

	@Test
	public void finishedListPullAddsTheNewDocumentOnTheUiThread() throws Exception {
		documentlist_over over = Robolectric.buildActivity(documentlist_over.class).setup().get();
		final ListView lv = list(over, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		changedOnlyOnUiThread(over, "mListItems");
		// 李娜又拟了一份稿并转交，下拉后它排在最前
		String id = new org.json.JSONObject(com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "新稿")).getString("document_id");
		com.td.view.Calls.post(ll, "/mobile/document/handle/id/" + id, "ACTION", "turn");
		pull(over);
		Ui.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("新稿", rowText(lv, 0, R.id.doc_titleText));
	}

	@Test
	public void todoListPullAddsTheNewDocumentOnTheUiThread() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "旧稿");
		documentlist_todo todo = Robolectric.buildActivity(documentlist_todo.class).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		changedOnlyOnUiThread(todo, "mListItems");
		// 李娜又拟了一份稿，下拉后它排在最前
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "新稿");
		pull(todo);
		Ui.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("新稿", rowText(lv, 0, R.id.doc_titleText));
	}

	@Test
	public void todoListReloadOnReturnKeepsTheListViewInStep() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "旧稿");
		org.robolectric.android.controller.ActivityController<documentlist_todo> screen = Robolectric.buildActivity(documentlist_todo.class).setup();
		final ListView lv = list(screen.get(), R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// 看完一份回来时又多了一份稿，onRestart 重载：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "新稿");
		screen.pause().stop().restart().resume();
		Ui.untilQueuedTasksRan();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Ui.until(() -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void signedListPullAddsTheNewDocumentOnTheUiThread() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/handle/id/2", "ACTION", "sign");
		DocumentAlreadySign signed = Robolectric.buildActivity(DocumentAlreadySign.class).setup().get();
		final ListView lv = list(signed, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		changedOnlyOnUiThread(signed, "mListItems");
		// 又有一份李娜已签收的公文，下拉后它排在最前
		com.google.gson.JsonObject fresh = ll.table("doc").get(1).deepCopy();
		fresh.addProperty("q_id", "3");
		fresh.addProperty("doc_title", "关于节约用电的通知");
		ll.table("doc").add(fresh);
		pull(signed);
		Ui.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("关于节约用电的通知", rowText(lv, 0, R.id.subjectText));
	}

	@Test
	public void signedListReloadKeepsTheListViewInStep() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/handle/id/2", "ACTION", "sign");
		DocumentAlreadySign signed = Robolectric.buildActivity(DocumentAlreadySign.class).setup().get();
		final ListView lv = list(signed, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// 又有一份已签收的公文，再点“列表”重载：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		com.google.gson.JsonObject fresh = ll.table("doc").get(1).deepCopy();
		fresh.addProperty("q_id", "3");
		ll.table("doc").add(fresh);
		signed.listView(null);
		Ui.untilQueuedTasksRan();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Ui.until(() -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void documentListPullAddsTheNewTodoOnTheUiThread() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "旧稿");
		documentlist todo = Robolectric.buildActivity(documentlist.class, new Intent().putExtra("ftype", "todo")).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// 适配器拿着自己的那张表
		ReflectionHelpers.setField(ReflectionHelpers.getField(todo, "todo_adapter"), "list", changedOnlyOnUiThread(todo, "mListItems_todo"));
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "新稿");
		pull(todo);
		Ui.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("新稿", rowText(lv, 0, R.id.doc_titleText));
	}

	@Test
	public void documentListTodoRowOpensWithItsTitle() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "旧稿");
		Activity todo = Robolectric.buildActivity(documentlist.class, new Intent().putExtra("ftype", "todo")).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// 标题取自待办这张表，而非空着的待签收表
		Intent open = clickRow(todo, lv, 0);
		assertEquals(documentview.class.getName(), open.getComponent().getClassName());
		assertEquals("旧稿", open.getStringExtra("title"));
	}

	@Test
	public void draftTodoListsDocumentWhoseTitleSaysHtml() throws Exception {
		com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "html5 培训通知");
		Activity todo = Robolectric.buildActivity(documentlist_draft.class, new Intent().putExtra("ftype", "todo")).setup().get();
		final ListView lv = list(todo, R.id.documentlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// 标题里有 html 的公文照常列出，不当作掉线
		assertEquals(null, shadowOf(todo).getNextStartedActivity());
		assertEquals(false, todo.isFinishing());
	}

	/** documentlist_over 的“更多”栏不在界面上，取它的字段 */
	private static TextView findMoreText(Activity a) throws Exception {
		java.lang.reflect.Field f = a.getClass().getDeclaredField("moretext");
		f.setAccessible(true);
		return (TextView) f.get(a);
	}

	@Test
	public void searchByTitleFindsFinishedDocument() throws Exception {
		Activity search = Robolectric.buildActivity(document_search.class).setup().get();
		((EditText) search.findViewById(R.id.EditText01)).setText("年度考核");
		((document_search) search).OnOK(null);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("doc_type", 0));
		Activity result = Robolectric.buildActivity(document_searchresult.class, next).setup().get();
		final ListView lv = list(result, R.id.work_flowlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		Intent open = clickRow(result, lv, 0);
		assertEquals("1", open.getStringExtra("q_id"));
		// 连不上服务器时再查：显示无结果，而不是上次的结果
		search.getSharedPreferences("login", 0).edit().putString("OaUrl", "http://127.0.0.1:1").commit();
		((document_search) search).OnOK(null);
		Activity again = Robolectric.buildActivity(document_searchresult.class, shadowOf(search).getNextStartedActivity()).setup().get();
		final View loading = again.findViewById(R.id.linearLayout1);
		Ui.until(() -> loading.getVisibility() == View.GONE);
		assertEquals(View.GONE, list(again, R.id.work_flowlist).getVisibility());
	}

	@Test
	public void searchFindsDocumentWhoseTitleSaysHtml() throws Exception {
		String id = new org.json.JSONObject(com.td.view.Calls.post(ll, "/mobile/document/create", "TYPE_ID", "1", "DOC_TITLE", "html5 培训通知")).getString("document_id");
		com.td.view.Calls.post(ll, "/mobile/document/handle/id/" + id, "ACTION", "turn");
		Activity search = Robolectric.buildActivity(document_search.class).setup().get();
		((EditText) search.findViewById(R.id.EditText01)).setText("html5");
		((document_search) search).OnOK(null);
		Activity result = Robolectric.buildActivity(document_searchresult.class, shadowOf(search).getNextStartedActivity()).setup().get();
		final ListView lv = list(result, R.id.work_flowlist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// 标题里有 html 的结果照常列出，不当作掉线
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(null, shadowOf(result).getNextStartedActivity());
		assertEquals(false, result.isFinishing());
	}

	@Test
	public void splitAppsListTheirDocuments() throws Exception {
		// 公文阅读：待阅一条，打开后变为已阅
		Activity read = Robolectric.buildActivity(DocUnreadAndAlreadyReadAct.class, fromGrid("公文阅读")).setup().get();
		final ListView rl = list(read, R.id.documentlist);
		Ui.until(() -> rl.getAdapter() != null && rl.getAdapter().getCount() == 1);
		assertEquals("2", rowText(rl, 0, R.id.q_idText));
		// 公文签收：待签一条，以旧版阅读页打开
		Activity inbox = Robolectric.buildActivity(DocUnSignAndAreadySignAct.class, fromGrid("公文签收")).setup().get();
		final ListView il = list(inbox, R.id.documentlist);
		Ui.until(() -> il.getAdapter() != null && il.getAdapter().getCount() == 1);
		Intent sign = clickRow(inbox, il, 0);
		assertEquals(documentview.class.getName(), sign.getComponent().getClassName());
		assertEquals("agent", sign.getStringExtra("ftype"));
		// 发文办理：已办里有本人拟的稿
		Activity todo = Robolectric.buildActivity(DocToDoAndOverActivity.class, fromGrid("发文办理")).setup().get();
		((DocToDoAndOverActivity) todo).docOverClick(null);
		final ListView tl = list(todo, R.id.documentlist);
		Ui.until(() -> tl.getAdapter() != null && tl.getAdapter().getCount() == 1);
		assertEquals("关于做好年度考核工作的通知", rowText(tl, 0, R.id.doc_titleText));
		// 收文办理：只列收文模板的公文，李娜的已办都是发文
		Activity received = Robolectric.buildActivity(DocToDoAndOverActivity.class, fromGrid("收文办理")).setup().get();
		final View none = received.findViewById(R.id.nodata_layout);
		Ui.until(() -> none.getVisibility() == View.VISIBLE);
		((DocToDoAndOverActivity) received).docOverClick(null);
		Ui.until(() -> none.getVisibility() == View.VISIBLE);
		// 新建：应用只配了一个模板，直接进入拟稿
		todo.findViewById(R.id.new_doc_rl).performClick();
		Ui.until(() -> shadowOf(todo).peekNextStartedActivity() != null);
		Intent create = shadowOf(todo).getNextStartedActivity();
		assertEquals(com.td.view.NewDocumentView.class.getName(), create.getComponent().getClassName());
		assertEquals("1", create.getStringExtra("q_id"));
		// 公文签收改为网格：格子里的图取自公文的缩略图
		((DocUnSignAndAreadySignAct) inbox).gridView(null);
		final GridView ig = ((PullToRefreshGridView) inbox.findViewById(R.id.myGridView)).getRefreshableView();
		Ui.until(() -> ig.getAdapter() != null && ig.getAdapter().getCount() == 2);
		final ImageView cellImage = (ImageView) ig.getAdapter().getView(0, null, ig).findViewById(R.id.img);
		Ui.until(() -> cellImage.getDrawable() instanceof BitmapDrawable);
	}
}
