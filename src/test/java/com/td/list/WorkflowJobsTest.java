package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.new_workflow;
import com.google.gson.JsonObject;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.work_flowview2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.LoggedIn;

/** 工作流：待办/已办列表与计数、新建工作、查询、拆分应用（作为 lina 登录） */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkflowJobsTest {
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
		long end = System.currentTimeMillis() + 15000;
		while (!holds(c)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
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

	static ListAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** 列表各行某个文本框的内容 */
	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = data(lv);
		for (int i = 0; a != null && i < a.getCount(); i++) l.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	static void clickRow(ListView lv, int i) {
		lv.performItemClick(data(lv).getView(i, null, lv), i, i);
	}

	/** 适配器在主线程上读列表类的静态 mListItems，换成只许在主线程上改的同样内容 */
	static void changedOnlyOnUiThread(Class<?> listClass) {
		ReflectionHelpers.setStaticField(listClass, "mListItems", changedOnlyOnUiThread(ReflectionHelpers.<LinkedList<Map<String, Object>>> getStaticField(listClass, "mListItems")));
	}

	/** rows 的同样内容，只许在主线程上清空和加行 */
	static LinkedList<Map<String, Object>> changedOnlyOnUiThread(LinkedList<Map<String, Object>> rows) {
		LinkedList<Map<String, Object>> shown = new LinkedList<Map<String, Object>>() {
			void onUiThread() {
				if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("changed off the UI thread");
			}
			public void clear() {
				onUiThread();
				super.clear();
			}
			public void addFirst(Map<String, Object> row) {
				onUiThread();
				super.addFirst(row);
			}
			public boolean addAll(int at, Collection<? extends Map<String, Object>> more) {
				onUiThread();
				return super.addAll(at, more);
			}
		};
		shown.addAll(rows);
		return shown;
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void todoAndDoneListsWithCounts() throws Exception {
		workflowTable table = Robolectric.buildActivity(workflowTable.class, new Intent().putExtra("title", "工作流")).setup().get();
		final ListView menu = (ListView) table.findViewById(R.id.myListView);
		waitUntil(() -> texts(menu, R.id.num).contains("(1)"));
		clickRow(menu, 0);
		assertEquals(work_flowlist.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());

		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		final ListView rows = list(todo, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null);
		assertEquals("[用车申请(李娜)]", texts(rows, R.id.process_nameText).toString());
		clickRow(rows, 0);
		Intent open = shadowOf(todo).getNextStartedActivity();
		assertEquals(work_flowview2.class.getName(), open.getComponent().getClassName());
		assertEquals("todo", open.getStringExtra("ftype"));
		assertEquals(oa.url + "/mobile/workflow/handle/id/2/processId/1/action/index", open.getStringExtra("detail_url"));

		work_flowlist_done done = Robolectric.buildActivity(work_flowlist_done.class).setup().get();
		final ListView doneRows = list(done, R.id.work_flowlist);
		waitUntil(() -> data(doneRows) != null);
		assertEquals("[请假申请(李娜)]", texts(doneRows, R.id.process_nameText).toString());
	}

	@Test
	public void todoPulledAfterAnEmptyFirstLoadKeepsTheScreen() throws Exception {
		oa.table("wf_run").clear();
		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		final View nodata = todo.findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(todo.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(View.VISIBLE, nodata.getVisibility());
	}

	@Test
	public void todoPullChangesTheShownRowsOnTheUiThread() throws Exception {
		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		final ListView rows = list(todo, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null);
		changedOnlyOnUiThread(work_flowlist.class);
		// 服务器上来了一件新待办
		List<JsonObject> runs = oa.table("wf_run");
		JsonObject trip = runs.get(1).deepCopy();
		trip.addProperty("q_id", "4");
		trip.addProperty("process_name", "出差申请(李娜)");
		runs.add(trip);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(todo.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		waitUntil(() -> texts(rows, R.id.process_nameText).contains("出差申请(李娜)"));
	}

	@Test
	public void todoPullTellsTheListViewAsItChangesTheRows() throws Exception {
		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		final ListView rows = list(todo, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null);
		// 服务器上来了两件新待办：回复已到、主线程只跑了换行的那一步时，ListView 的行数已与 adapter 一致
		List<JsonObject> runs = oa.table("wf_run");
		for (int q = 4; q <= 5; q++) {
			JsonObject trip = runs.get(1).deepCopy();
			trip.addProperty("q_id", String.valueOf(q));
			runs.add(trip);
		}
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(todo.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		standin.Ui.untilQueuedTasksRan();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
	}

	@Test
	public void todoShowsWorkThatArrivesAfterAnEmptyLoad() throws Exception {
		List<JsonObject> runs = oa.table("wf_run");
		List<JsonObject> seeded = new ArrayList<JsonObject>(runs);
		runs.clear();
		ActivityController<work_flowlist> screen = Robolectric.buildActivity(work_flowlist.class).setup();
		final View nodata = screen.get().findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		// 新建了一件工作回来，列表在 onResume 里重载
		runs.addAll(seeded);
		screen.pause().resume();
		final ListView rows = list(screen.get(), R.id.work_flowlist);
		waitUntil(() -> texts(rows, R.id.process_nameText).contains("用车申请(李娜)"));
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, nodata.getVisibility());
	}

	@Test
	public void todoReloadOnReturnKeepsTheListViewInStep() throws Exception {
		ActivityController<work_flowlist> screen = Robolectric.buildActivity(work_flowlist.class).setup();
		final ListView rows = list(screen.get(), R.id.work_flowlist);
		waitUntil(() -> texts(rows, R.id.process_nameText).contains("用车申请(李娜)"));
		// 看完一件待办回来时服务器上多了一件，onResume 重载：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		List<JsonObject> runs = oa.table("wf_run");
		JsonObject trip = runs.get(1).deepCopy();
		trip.addProperty("q_id", "4");
		trip.addProperty("process_name", "出差申请(李娜)");
		runs.add(trip);
		screen.pause().resume();
		standin.Ui.untilQueuedTasksRan();
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
		waitUntil(() -> texts(rows, R.id.process_nameText).contains("出差申请(李娜)"));
	}

	@Test
	public void todoOfSevenRowsKeepsOneMoreBarAfterReturning() throws Exception {
		List<JsonObject> runs = oa.table("wf_run");
		for (int q = 4; q <= 9; q++) {
			JsonObject trip = runs.get(1).deepCopy();
			trip.addProperty("q_id", String.valueOf(q));
			runs.add(trip);
		}
		ActivityController<work_flowlist> screen = Robolectric.buildActivity(work_flowlist.class).setup();
		final ListView rows = list(screen.get(), R.id.work_flowlist);
		waitUntil(() -> rows.getFooterViewsCount() > 0);
		int footers = rows.getFooterViewsCount();
		// 看完一件待办回来，onResume 重载出同样的七行
		screen.pause().resume();
		standin.Ui.untilQueuedTasksRan();
		standin.Ui.idle();
		assertEquals(7, data(rows).getCount());
		assertEquals(footers, rows.getFooterViewsCount());
	}

	@Test
	public void startNewWorkFromCategory() throws Exception {
		new_workflow_list cats = Robolectric.buildActivity(new_workflow_list.class).setup().get();
		final ListView lv = (ListView) cats.findViewById(R.id.filelist);
		waitUntil(() -> data(lv) != null);
		assertEquals("[人事类, 行政类]", texts(lv, R.id.nameText).toString());
		clickRow(lv, 0);
		waitUntil(() -> texts(lv, R.id.nameText).contains("请假申请"));
		clickRow(lv, 0);
		Intent pick = shadowOf(cats).getNextStartedActivity();
		assertEquals("1", pick.getStringExtra("q_id"));

		new_workflow form = Robolectric.buildActivity(new_workflow.class, pick).setup().get();
		final EditText name = (EditText) form.findViewById(R.id.editName);
		waitUntil(() -> name.getText().toString().endsWith(" 李娜)"));
		name.setText("请假申请(测试)");
		form.OnOK(null);
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent handle = shadowOf(form).getNextStartedActivity();
		assertEquals(work_flowview2.class.getName(), handle.getComponent().getClassName());
		assertEquals("4", handle.getStringExtra("q_id"));

		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		final ListView rows = list(todo, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null);
		assertTrue(texts(rows, R.id.process_nameText).contains("请假申请(测试)"));
	}

	@Test
	public void searchByName() throws Exception {
		work_flow_search search = Robolectric.buildActivity(work_flow_search.class).setup().get();
		((EditText) search.findViewById(R.id.EditText01)).setText("用车");
		search.OnOK(null);
		Intent go = shadowOf(search).getNextStartedActivity();
		assertEquals("index", go.getStringExtra("FTYPE"));

		work_flow_searchresult result = Robolectric.buildActivity(work_flow_searchresult.class, go).setup().get();
		final ListView rows = list(result, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null);
		assertEquals("[用车申请(李娜)]", texts(rows, R.id.process_nameText).toString());
		clickRow(rows, 0);
		assertEquals(work_flowview2.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splitAppListsAndNew() throws Exception {
		// 拆分应用 101（请假审批）只含流程 1：lina 在其中没有待办，已办有自己发起的请假申请
		WorkflowTodoAndOverAct app = Robolectric.buildActivity(WorkflowTodoAndOverAct.class, new Intent().putExtra("id", "101")).setup().get();
		final View nodata = app.findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		app.workFlowOverClick(null);
		final ListView rows = list(app, R.id.work_flowlist);
		waitUntil(() -> data(rows) != null && data(rows).getCount() > 0);
		assertEquals("[请假申请(李娜)]", texts(rows, R.id.process_nameText).toString());
		// 已办中的一项按已办打开
		clickRow(rows, 0);
		assertEquals("over", shadowOf(app).getNextStartedActivity().getStringExtra("ftype"));

		app.findViewById(R.id.new_doc_rl).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent go = shadowOf(app).getNextStartedActivity();
		assertEquals(new_workflow.class.getName(), go.getComponent().getClassName());
		assertEquals("1", go.getStringExtra("q_id"));
	}

	@Test
	public void blankNameIsRefusedAndLostSessionGoesToLogin() throws Exception {
		new_workflow form = Robolectric.buildActivity(new_workflow.class,
				new Intent().putExtra("q_id", "2").putExtra("q_name", "用车申请")).setup().get();
		final EditText name = (EditText) form.findViewById(R.id.editName);
		waitUntil(() -> name.getText().toString().endsWith(" 李娜)"));
		name.setText(" ");
		form.OnOK(null);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "名称不能为空".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		// 会话失效：服务器回登录页，列表转到登录界面并提示掉线
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("Psession", "gone").commit();
		work_flowlist todo = Robolectric.buildActivity(work_flowlist.class).setup().get();
		waitUntil(() -> shadowOf(todo).peekNextStartedActivity() != null);
		Intent relogin = shadowOf(todo).getNextStartedActivity();
		assertEquals(login.class.getName(), relogin.getComponent().getClassName());
		assertEquals("isLost", relogin.getStringExtra("RELOGIN"));
	}
}
