/*
 * Tests the organisation tree picker against the local server. Each activity test opens
 * Tree_Structure_Activity with request and type extras, waits for an adapter on R.id.id_tree,
 * ticks people by name and presses OK. Picking for a calendar returns the chosen person in the
 * result intent. Picking for a message asks for a group name and creates the group on the server,
 * which the test confirms by listing groups over HTTP. The third test builds a SimpleTreeAdapter
 * straight from parsed XML, without an activity, to check how a department tick reaches its
 * people.
 */
package com.zalrofen.tree_structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.TongDagov.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.td.view.Calls;

import standin.LoggedIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeStructureTest {

	/**
	 * Server and session from LoggedIn; the server is stopped after every test.
	 */
	private LoggedIn in;

	@Before
	public void login() throws Exception {
		in = LoggedIn.start();
	}

	@After
	public void stop() {
		in.server.stop();
	}

	/** 等后台任务把组织树挂到列表上 */
	static ListView waitForTree(android.app.Activity a) throws Exception {
		// Blocks until the tree list has an adapter; no rows can be found before that.
		final ListView tree = (ListView) a.findViewById(R.id.id_tree);
		Calls.until(() -> tree.getAdapter() != null);
		return tree;
	}

	static void tick(ListView tree, String name) {
		int p = row(tree, name);
		// A fresh row view is built and the row position is passed as both position and id; the
		// test relies on the activity's item-click listener to tick the person.
		tree.performItemClick(tree.getAdapter().getView(p, null, tree), p, p);
	}

	static int row(ListView tree, String name) {
		ListAdapter ad = tree.getAdapter();
		// Linear search by Node name over the rows the adapter currently shows; the first match
		// wins if names repeat, and a missing name fails the test with an AssertionError that
		// names it.
		for (int i = 0; i < ad.getCount(); i++) if (name.equals(((Node) ad.getItem(i)).getName())) return i;
		throw new AssertionError(name + " not in tree");
	}

	@Test
	public void picksAColleagueFromTheOrgTree() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Tree_Structure_Activity.class);
		// Request 1 with type "calendar" is expected to answer with result code 2 and a list of
		// chosen people.
		it.putExtra("request", 1);
		it.putExtra("type", "calendar");
		Tree_Structure_Activity a = Robolectric.buildActivity(Tree_Structure_Activity.class, it).setup().get();
		ListView tree = waitForTree(a);
		tick(tree, "张伟");
		a.findViewById(R.id.button_ok).performClick();

		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		// The extra is a serialized list of maps, one per chosen person; the unchecked cast relies
		// on the activity putting an ArrayList there.
		List<Map<String, Object>> chosen = (ArrayList<Map<String, Object>>) shadowOf(a).getResultIntent().getSerializableExtra("mChoosedItems");
		assertEquals(1, chosen.size());
		// The values come from the server's seeded organisation, where 张伟 has uid "2" in 办公室.
		assertEquals("2", chosen.get(0).get("user_uid"));
		assertEquals("办公室", chosen.get(0).get("dept_name"));
	}

	@Test
	public void createsAGroupWithTheChosenColleagues() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Tree_Structure_Activity.class);
		// Request 3 with type "message" makes OK ask for a group name in a dialog instead of
		// finishing at once; the result code is then 4.
		it.putExtra("request", 3);
		it.putExtra("type", "message");
		final Tree_Structure_Activity a = Robolectric.buildActivity(Tree_Structure_Activity.class, it).setup().get();
		ListView tree = waitForTree(a);
		tick(tree, "王强");
		tick(tree, "刘洋");
		a.findViewById(R.id.button_ok).performClick();
		// The latest dialog is the name prompt; its custom view is the EditText that takes the
		// group name.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("交警联络群");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity finishes only after further work, so the test polls rather than checking at
		// once.
		Calls.until(() -> a.isFinishing());

		assertEquals(4, shadowOf(a).getResultCode());
		// The group list is fetched over HTTP with the session; the new group is expected to be
		// last in the returned array.
		JSONArray groups = new JSONArray(Calls.post(in, a.getString(R.string.message_group_list_url), "A", "loadList", "ATYPE", "refreshList"));
		assertEquals("交警联络群", groups.getJSONObject(groups.length() - 1).getString("name"));
	}

	/** 组织文件：部门 id 为 10000+部门号，勾部门即勾其下（含下级部门）所有人，选出的只有人员 */
	@Test
	public void orgFileBuildsTheTreeAndADepartmentTickChoosesItsPeople() throws Exception {
		// 10003 is the top department and 10004 its sub-department, following 10000 + number;
		// people 4 and 5 hang under one each.
		String xml = "<org><node id=\"10003\" pid=\"0\" name=\"交警大队\" type=\"d\"/><node id=\"10004\" pid=\"10003\" name=\"秩序科\" type=\"d\"/>"
				+ "<node id=\"4\" pid=\"10003\" name=\"王强\" type=\"u\" user_id=\"wangqiang\"/><node id=\"5\" pid=\"10004\" name=\"刘洋\" type=\"u\" user_id=\"liuyang\"/></org>";
		List<FileBean> beans = PullParser.parseXML(null, "", xml);
		ListView tree = new ListView(RuntimeEnvironment.getApplication());
		// The adapter sits on a plain ListView with no activity; a count of 4 shows that every
		// node is a row.
		SimpleTreeAdapter<FileBean> ad = new SimpleTreeAdapter<FileBean>(tree, RuntimeEnvironment.getApplication(), beans, 10);
		Node top = (Node) ad.getItem(0);
		assertEquals("交警大队", top.getName());
		assertEquals(4, ad.getCount());
		// The tick is set on the Node itself rather than through a click, and getCheckNode must
		// still return the people under both departments.
		top.setChecked(true);
		List<String> names = new ArrayList<String>();
		for (Node n : ad.getCheckNode()) names.add(n.getName() + "@" + n.getParent().getName());
		// Departments are left out of the checked list, and 刘洋 is reached through the
		// sub-department 秩序科; the expected order puts him before 王强.
		assertEquals(Arrays.asList("刘洋@秩序科", "王强@交警大队"), names);
		// Empty input yields an empty list rather than an exception.
		assertEquals(0, PullParser.parseXML(null, "", "").size());
	}
}
