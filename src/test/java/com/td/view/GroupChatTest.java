/*
 * Tests the group chat screen and the group settings screens against the server from LoggedIn. The
 * first test loads a group's messages, sends one line and follows the settings button. The second
 * creates a group through the group-manage URL and renames it as its creator. It then checks that
 * renaming a group owned by someone else is refused with a toast. Calls.until guards every check
 * on content that arrives from the server.
 */
package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.ChatEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LoggedIn;

/** 群聊与群管理：群消息、发文字、群资料、改群名；非群主不能改 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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
	public void sendsToTheGroupAndOpensItsSettings() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GroupMessageview.class).putExtra("q_id", "1").putExtra("q_name", "办公室工作群");
		GroupMessageview a = Robolectric.buildActivity(GroupMessageview.class, it).setup().get();
		final ListView chat = (ListView) a.findViewById(R.id.chatlist);
		Calls.until(() -> chat.getAdapter() != null);
		// The group in the fixture holds exactly one message before anything is sent.
		assertEquals(1, chat.getAdapter().getCount());

		((EditText) a.findViewById(R.id.editContent)).setText("收到，准时参加");
		a.findViewById(R.id.btn_send).performClick();
		// The sent line becomes item 1 once the adapter count reaches 2, so the assertion reads
		// the newest entry.
		Calls.until(() -> chat.getAdapter().getCount() == 2);
		assertEquals("收到，准时参加", ((ChatEntity) chat.getAdapter().getItem(1)).getContent());

		a.findViewById(R.id.msg_setting_ibtn).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupMessage.class.getName(), settings.getComponent().getClassName());
		// The chat's q_id extra is passed on to the settings screen under the name q_uid.
		assertEquals("1", settings.getStringExtra("q_uid"));
	}

	@Test
	public void ownerRenamesTheGroupOthersCannot() throws Exception {
		// Parameters go as name/value pairs: action "create", member list "4," with a trailing
		// comma, and the group name. The reply's group_id then opens the settings screen.
		String id = new JSONObject(Calls.post(in, RuntimeEnvironment.getApplication().getString(R.string.url_group_manage),
				"A", "create", "group_uid", "4,", "group_name", "测试群")).getString("group_id");
		final GroupMessage g = Robolectric.buildActivity(GroupMessage.class, new Intent().putExtra("q_uid", id)).setup().get();
		// "2人" is the creator plus the one listed member, user 4, so the wait ends only after the
		// member count has loaded.
		Calls.until(() -> "2人".equals(((TextView) g.findViewById(R.id.groupsize)).getText().toString()));
		assertEquals("测试群", ((TextView) g.findViewById(R.id.groupname)).getText().toString());

		// imageButton1 on the settings screen starts the edit screen, and on the edit screen the
		// same id saves.
		g.findViewById(R.id.imageButton1).performClick();
		Intent edit = shadowOf(g).getNextStartedActivity();
		final EditGroupMessage e = Robolectric.buildActivity(EditGroupMessage.class, edit).setup().get();
		((EditText) e.findViewById(R.id.groupname)).setText("交警联络群");
		e.findViewById(R.id.imageButton1).performClick();
		Calls.until(() -> e.isFinishing());
		JSONArray groups = new JSONArray(Calls.post(in, e.getString(R.string.message_group_list_url), "A", "loadList"));
		// The new group is expected at index 1 of the list, after the fixture group at index 0.
		assertEquals("交警联络群", groups.getJSONObject(1).getString("name"));

		// 办公室工作群的群主是张伟
		final EditGroupMessage other = Robolectric.buildActivity(EditGroupMessage.class, new Intent().putExtra("group_id", "1").putExtra("group_name", "改名")).setup().get();
		other.findViewById(R.id.imageButton1).performClick();
		Calls.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("只有群主可以修改群资料", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the edit screen open instead of finishing it.
		assertFalse(other.isFinishing());
	}
}
