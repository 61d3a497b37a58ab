package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.android.TongDagov.sendmessage;
import com.google.gson.JsonObject;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.Calls;
import com.td.view.userview;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.LoggedIn;

/** 人员查询：按姓名查到人、看人员信息、从信息页给他发一条微讯（空内容不发）；按角色查（关键字经客户端转成小写） */
@RunWith(RobolectricTestRunner.class)
public class StaffDirectoryTest {

	private LoggedIn in;

	@Before
	public void login() throws Exception {
		in = LoggedIn.start();
	}

	@After
	public void stop() {
		in.close();
	}

	@Test
	public void findsAColleagueAndMessagesHim() throws Exception {
		hrlist h = Robolectric.buildActivity(hrlist.class, new Intent().putExtra("title", "人员查询")).setup().get();
		((EditText) h.findViewById(R.id.editname)).setText("王");
		final ListView list = (ListView) h.findViewById(R.id.humanchooselist);
		Calls.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(h).getNextStartedActivity();
		assertEquals("4", open.getStringExtra("user_uid"));

		final userview u = Robolectric.buildActivity(userview.class, open).setup().get();
		Calls.until(() -> Calls.texts(u.findViewById(R.id.linearLayout1)).contains("交警大队"));
		u.findViewById(R.id.message_button).performClick();
		Intent write = shadowOf(u).getNextStartedActivity();
		final sendmessage s = Robolectric.buildActivity(sendmessage.class, write).setup().get();
		s.findViewById(R.id.btnsend).performClick();
		assertEquals(s.getString(R.string.enter_sendcontent), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());

		((EditText) s.findViewById(R.id.editcontent)).setText("明早八点到岗");
		s.findViewById(R.id.btnsend).performClick();
		Calls.until(() -> s.isFinishing());
		JSONArray chat = new JSONArray(Calls.post(in, s.getString(R.string.url_messagedetail), "USER_UID", "4", "TYPE", "user", "A", "loadlist"));
		assertEquals("明早八点到岗", chat.getJSONObject(0).getString("content"));
		assertTrue(ShadowToast.showedToast("发送成功"));

		// 角色"IT管理员"：客户端送出的关键字是 "it"
		h.findViewById(R.id.layout3).performClick();
		((EditText) h.findViewById(R.id.editname)).setText("IT");
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& "系统管理员".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("user_name")));
	}

	@Test
	public void colleagueCardStaysOpenWhenTheServerIsUnreachable() throws Exception {
		// 服务器连不上：人员信息页留着，没有内容，不闪退
		in.close();
		userview u = Robolectric.buildActivity(userview.class, new Intent().putExtra("user_uid", "4")).setup().get();
		final boolean[] asked = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked[0] = true);
		Calls.until(() -> asked[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(u.isFinishing());
		assertEquals("", Calls.texts(u.findViewById(R.id.linearLayout1)));
	}

	@Test
	public void pullDownBringsStaffAddedSince() throws Exception {
		userlist u = Robolectric.buildActivity(userlist.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) u.findViewById(R.id.userlist);
		final ListView list = pull.getRefreshableView();
		Calls.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		int rows = list.getAdapter().getCount();
		// 服务器上新来一人（编号 6）
		List<JsonObject> users = in.table("users");
		JsonObject zhao = users.get(users.size() - 1).deepCopy();
		zhao.addProperty("uid", "6");
		zhao.addProperty("user_name", "赵敏");
		users.add(zhao);
		// 下拉刷新只带回比第一行新的这一人
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(pull, "onRefreshListener").onRefresh();
		Calls.until(() -> list.getAdapter().getCount() == rows + 1);
		assertEquals("赵敏", ((java.util.Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount())).get("user_name"));
	}
}
