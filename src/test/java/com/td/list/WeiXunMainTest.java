package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.td.model.MessageListInfo;
import com.td.view.Calls;
import com.td.view.WeiXunAllContactsDetail;
import com.td.view.messageview;
import com.zalrofen.tree_structure.Node;
import com.zalrofen.tree_structure.TreeStructureWeiXunActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LoggedIn;
import standin.Ui;

/** 微讯首页：最近会话（含未读数）、角标广播、进入单聊；从组织树打开同事名片；常用联系人名片上取消常用 */
@RunWith(RobolectricTestRunner.class)
public class WeiXunMainTest {

	private LoggedIn in;

	@Before
	public void login() throws Exception {
		in = LoggedIn.start();
	}

	@After
	public void stop() {
		in.close();
	}

	private static Intent push() {
		Intent push = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if ("messagepush".equals(i.getAction())) push = i;
		return push;
	}

	@Test
	public void showsRecentChatsAndOpensOne() throws Exception {
		MessegeMainActivity a = Robolectric.buildActivity(MessegeMainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_message)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		MessageListInfo group = (MessageListInfo) list.getAdapter().getItem(1), peer = (MessageListInfo) list.getAdapter().getItem(2);
		assertEquals("办公室工作群", group.getUser_name());
		assertEquals("1", group.getUnread());
		assertEquals("张伟", peer.getUser_name());

		// 角标广播带着 ispirittab 要读的 jsonData
		Calls.until(() -> push() != null);
		assertEquals("1", new JSONArray(push().getStringExtra("jsonData")).getJSONObject(0).getString("message"));

		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(messageview.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("q_id"));
	}

	@Test
	public void opensAColleagueFromTheOrgTree() throws Exception {
		TreeStructureWeiXunActivity a = Robolectric.buildActivity(TreeStructureWeiXunActivity.class).setup().get();
		final ListView tree = (ListView) a.findViewById(R.id.id_tree);
		Calls.until(() -> tree.getAdapter() != null);
		int p = 0;
		while (!"王强".equals(((Node) tree.getAdapter().getItem(p)).getName())) p++;
		tree.performItemClick(tree.getAdapter().getView(p, null, tree), p, p);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiXunAllContactsDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("q_id"));
	}

	/** 如同真机：主线程上连网，平台抛 NetworkOnMainThreadException */
	public static class OldChatsOnDevice extends messagelist {
		@Override
		public LinkedList<Map<String, Object>> getMore(String url) throws Exception {
			if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
			return super.getMore(url);
		}
	}

	@Test
	public void oldChatListLoadsMoreOffTheMainThread() throws Exception {
		messagelist a = Robolectric.buildActivity(OldChatsOnDevice.class).setup().get();
		final ListView list = ((com.td.lib.PullToRefreshListView) a.findViewById(R.id.messagelist)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		final int rows = list.getAdapter().getCount();
		ReflectionHelpers.<View> getField(a, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Calls.until(() -> list.getAdapter().getCount() > rows);
	}

	@Test
	public void oldChatListLoadsEachPageOnce() throws Exception {
		// 服务器按 CURRITERMS 分页：首页一个单聊，每次“更多”给已有单聊条数之后的那一个
		ReflectionHelpers.<HttpServer>getField(in.server, "http").createContext(RuntimeEnvironment.getApplication().getString(R.string.url_message), x -> {
			Matcher from = Pattern.compile("CURRITERMS=(\\d+)").matcher(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			int n = from.find() ? Integer.parseInt(from.group(1)) : 0;
			byte[] page = ("{\"update_time\":\"\",\"data\":[{\"user_uid\":\"" + n + "\",\"read_flag\":\"0\",\"user_name\":\"同事" + n
					+ "\",\"time\":\"\",\"avatar\":\"\",\"msg\":\"你好\",\"t\":\"user\",\"online\":\"0\",\"last_timestamps\":\"\"}]}").getBytes("UTF-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		ActivityController<messagelist> screen = Robolectric.buildActivity(messagelist.class).setup();
		final ListView list = ((com.td.lib.PullToRefreshListView) screen.get().findViewById(R.id.messagelist)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		for (int rows = 2; rows <= 3; rows++) {
			ReflectionHelpers.<View> getField(screen.get(), "morebutton").performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			final int shown = rows;
			Calls.until(() -> list.getAdapter().getCount() == shown);
		}
		assertEquals("同事2", ((Map<?, ?>) list.getAdapter().getItem(2)).get("q_name"));
		// 回到这一屏时重载首页，之后的“更多”又从首页之后取
		screen.pause().resume();
		Calls.until(() -> list.getAdapter().getCount() == 1);
		ReflectionHelpers.<View> getField(screen.get(), "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Calls.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("同事1", ((Map<?, ?>) list.getAdapter().getItem(1)).get("q_name"));
	}

	@Test
	public void cardShowsTheDetailTheServerSendsLast() throws Exception {
		// 服务器的名片字段以邮箱收尾
		final byte[] detail = "{\"uid\":\"4\",\"user_name\":\"王强\",\"top_contact\":\"0\",\"whitelist\":\"1\",\"email\":\"wangqiang@oa.example\"}".getBytes("UTF-8");
		ReflectionHelpers.<HttpServer>getField(in.server, "http").createContext(RuntimeEnvironment.getApplication().getString(R.string.url_user_detail), x -> {
			x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			x.sendResponseHeaders(200, detail.length);
			x.getResponseBody().write(detail);
			x.close();
		});
		WeiXunAllContactsDetail card = Robolectric.buildActivity(WeiXunAllContactsDetail.class, new Intent().putExtra("q_id", "4")).setup().get();
		final View rows = card.findViewById(R.id.linearLayout1);
		Calls.until(() -> Calls.texts(rows).contains("王强"));
		assertTrue(Calls.texts(rows).contains("wangqiang@oa.example"));
	}

	@Test
	public void oldChatListRefreshChangesTheShownRowsOnTheUiThread() throws Exception {
		messagelist a = Robolectric.buildActivity(messagelist.class).setup().get();
		final ListView list = ((com.td.lib.PullToRefreshListView) a.findViewById(R.id.messagelist)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		WorkflowJobsTest.changedOnlyOnUiThread(messagelist.class);
		ReflectionHelpers.<com.td.lib.PullToRefreshBase.OnRefreshListener> getField(a.findViewById(R.id.messagelist), "onRefreshListener").onRefresh();
		final boolean[] asked = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked[0] = true);
		Calls.until(() -> asked[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void oldChatListTellsTheListViewAsItChangesTheRows() throws Exception {
		messagelist a = Robolectric.buildActivity(messagelist.class).setup().get();
		final ListView list = ((com.td.lib.PullToRefreshListView) a.findViewById(R.id.messagelist)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// 王强发来一条，刷新后多一个会话：回复已到、主线程只跑了换行的那一步时，ListView 的行数已与 adapter 一致
		JsonObject hello = in.table("im_msg").get(0).deepCopy();
		hello.addProperty("msg_id", "9");
		hello.addProperty("from", "4");
		hello.addProperty("timestamp", "1556680000000");
		in.table("im_msg").add(hello);
		ReflectionHelpers.<com.td.lib.PullToRefreshBase.OnRefreshListener> getField(a.findViewById(R.id.messagelist), "onRefreshListener").onRefresh();
		standin.Ui.untilQueuedTasksRan();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// “更多”也一样
		shadowOf(Looper.getMainLooper()).idle();
		ReflectionHelpers.<View> getField(a, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void oldChatListMoreBarTappedBesideItsButtonOpensNothing() throws Exception {
		// 十五位同事各发来一条，会话列表满 15 条，末尾加上“查看更多”那一栏
		for (int uid = 10; uid < 25; uid++) {
			JsonObject colleague = in.table("users").get(3).deepCopy();
			colleague.addProperty("uid", String.valueOf(uid));
			colleague.addProperty("user_id", "colleague" + uid);
			in.table("users").add(colleague);
			JsonObject hello = in.table("im_msg").get(0).deepCopy();
			hello.addProperty("msg_id", String.valueOf(uid));
			hello.addProperty("from", String.valueOf(uid));
			in.table("im_msg").add(hello);
		}
		messagelist a = Robolectric.buildActivity(messagelist.class).setup().get();
		final ListView list = ((com.td.lib.PullToRefreshListView) a.findViewById(R.id.messagelist)).getRefreshableView();
		Calls.until(() -> list.getFooterViewsCount() == 1);
		// 点在按钮之外（如加载中的进度处），列表也把它当一行点
		int bar = list.getCount() - 1;
		assertTrue(list.getAdapter().isEnabled(bar));
		list.performItemClick(ReflectionHelpers.getField(a, "moreview"), bar, bar);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void dropsAFrequentContactFromHisCard() throws Exception {
		Intent it = new Intent().putExtra("ftype", 577).putExtra("title", "常用联系人");
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class, it).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptf_listview)).getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		final WeiXunAllContactsDetail card = Robolectric.buildActivity(WeiXunAllContactsDetail.class, open).setup().get();
		final Button frequent = (Button) card.findViewById(R.id.set_frequent_contact_btn);
		Calls.until(() -> frequent.getText().toString().equals(card.getString(R.string.cancel_frequent_contact)));
		frequent.performClick();
		Calls.until(() -> frequent.getText().toString().equals(card.getString(R.string.set_frequent_contact)));
		assertEquals("\"NODATA\"", Calls.post(in, card.getString(R.string.message_frequentContacts_list_url), "A", "loadList"));
		card.OnBack(null);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
	}

	@Test
	public void searchTypedOnWhileAskingShowsEachColleagueOnce() throws Exception {
		MessegeSearchActivity a = Robolectric.buildActivity(MessegeSearchActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.editname);
		// 第一次查询还没问到服务器，又打了一个字
		final CountDownLatch slow = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { slow.await(); } catch (InterruptedException e) { } });
		name.setText("张");
		name.setText("张伟");
		final boolean[] asked = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked[0] = true);
		slow.countDown();
		Calls.until(() -> asked[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) a.findViewById(R.id.humanchooselist)).getAdapter().getCount());
	}

	@Test
	public void searchDeletedBeforeItsAnswerShowsNoColleague() throws Exception {
		MessegeSearchActivity a = Robolectric.buildActivity(MessegeSearchActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.editname);
		// 打了“张”，回复已到而主线程还没接手时又删掉了
		name.setText("张");
		Ui.untilQueuedTasksRan();
		name.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) a.findViewById(R.id.humanchooselist)).getAdapter().getCount());
	}
}
