package com.td.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.google.gson.JsonObject;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.td.constans.MyConstans;
import com.td.lib.PullToRefreshListView;
import com.td.utils.MyFileUtils;
import com.td.view.fileview;
import com.zalrofen.tree_structure.Tree_Structure_Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.LoggedIn;
import standin.Ui;

/** 文件柜、文件拆分应用与查询、本地下载文件（选取、删除、发给同事） */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	private fileview opensFile(Activity list, String qid) {
		Intent go = shadowOf(list).getNextStartedActivity();
		assertEquals(fileview.class.getName(), go.getComponent().getClassName());
		fileview page = Robolectric.buildActivity(fileview.class, go).setup().get();
		assertEquals(oa.url + "/mobile/file/view/Q_ID/" + qid, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		return page;
	}

	@Test
	public void cabinetFoldersAndFile() throws Exception {
		final filelist cabinet = Robolectric.buildActivity(filelist.class).setup().get();
		final ListView lv = (ListView) cabinet.findViewById(R.id.filelist);
		waitUntil(() -> texts(lv, R.id.nameText).contains("我的资料"));
		cabinet.sharefile(null);
		waitUntil(() -> texts(lv, R.id.nameText).equals(Arrays.asList("部门通讯录")));
		cabinet.publicfile(null);
		waitUntil(() -> texts(lv, R.id.nameText).contains("规章制度"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("规章制度"));
		waitUntil(() -> texts(lv, R.id.nameText).contains("考勤管理办法"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("考勤管理办法"));
		final fileview page = opensFile(cabinet, "3");
		// 文件的附件：选"查阅"进下载页
		Intent read = Ui.readAttachment(page, Ui.post(oa.url + "/mobile/file/view/Q_ID/3", oa.sess, ""), page::docFormAttachData);
		assertEquals("考勤管理办法.txt", read.getStringExtra("filename"));
		// 返回：子文件夹里回到上一级，顶层关闭文件柜
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		cabinet.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitUntil(() -> texts(lv, R.id.nameText).contains("表格模板"));
		assertFalse(cabinet.isFinishing());
		cabinet.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(cabinet.isFinishing());
	}

	/** 如同真机：主线程上连网，平台抛 NetworkOnMainThreadException */
	public static class PublicFilesOnDevice extends publicfilelist {
		@Override
		public LinkedList<Map<String, Object>> getFolderArray(String url, String packetID) throws Exception {
			if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
			return super.getFolderArray(url, packetID);
		}
	}

	@Test
	public void publicFolderOpensOffTheMainThread() throws Exception {
		publicfilelist files = Robolectric.buildActivity(PublicFilesOnDevice.class).setup().get();
		final ListView lv = (ListView) files.findViewById(R.id.filelist);
		waitUntil(() -> texts(lv, R.id.nameText).contains("规章制度"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("规章制度"));
		waitUntil(() -> texts(lv, R.id.nameText).contains("考勤管理办法"));
	}

	@Test
	public void publicFolderUpAfterAServerErrorShowsTheParentAgain() throws Exception {
		// 规章制度下有个子文件夹，里面一个文件
		List<JsonObject> files = oa.table("file");
		JsonObject sub = files.get(0).deepCopy();
		sub.addProperty("q_id", "8");
		sub.addProperty("parent", "1");
		sub.addProperty("name", "考勤细则");
		files.add(sub);
		JsonObject doc = files.get(2).deepCopy();
		doc.addProperty("q_id", "9");
		doc.addProperty("parent", "8");
		doc.addProperty("name", "加班规定");
		files.add(doc);
		publicfilelist screen = Robolectric.buildActivity(publicfilelist.class).setup().get();
		final ListView lv = (ListView) screen.findViewById(R.id.filelist);
		waitUntil(() -> texts(lv, R.id.nameText).contains("规章制度"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("规章制度"));
		waitUntil(() -> texts(lv, R.id.nameText).contains("考勤细则"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("考勤细则"));
		waitUntil(() -> texts(lv, R.id.nameText).contains("加班规定"));
		// 点上一级时服务器出错：什么也没取到，列表收起
		HttpServer http = ReflectionHelpers.getField(oa.server, "http");
		String folder = screen.getString(R.string.url_file_folder);
		HttpHandler broken = x -> {
			x.sendResponseHeaders(500, -1);
			x.close();
		};
		http.createContext(folder, broken);
		screen.Backs(null);
		waitUntil(() -> lv.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textnull).getVisibility());
		// 服务器好了，再点上一级：上一级的内容又显示出来
		http.removeContext(folder);
		screen.Backs(null);
		waitUntil(() -> lv.getVisibility() == View.VISIBLE && texts(lv, R.id.nameText).contains("考勤细则"));
		assertEquals(View.GONE, screen.findViewById(R.id.textnull).getVisibility());
		// 根目录也一样：出错时收起，再点一次又显示
		http.createContext(folder, broken);
		screen.BackToRoot(null);
		waitUntil(() -> lv.getVisibility() == View.GONE);
		http.removeContext(folder);
		screen.BackToRoot(null);
		waitUntil(() -> lv.getVisibility() == View.VISIBLE && texts(lv, R.id.nameText).contains("表格模板"));
		assertEquals(View.GONE, screen.findViewById(R.id.textnull).getVisibility());
	}

	@Test
	public void publicFilesRootKeepsTheListViewInStep() throws Exception {
		// 顶层多一个文件夹，比规章制度里的行多
		JsonObject more = oa.table("file").get(1).deepCopy();
		more.addProperty("q_id", "8");
		more.addProperty("name", "通知文件");
		oa.table("file").add(more);
		publicfilelist screen = Robolectric.buildActivity(publicfilelist.class).setup().get();
		final ListView lv = (ListView) screen.findViewById(R.id.filelist);
		waitUntil(() -> texts(lv, R.id.nameText).contains("规章制度"));
		clickRow(lv, texts(lv, R.id.nameText).indexOf("规章制度"));
		waitUntil(() -> texts(lv, R.id.nameText).contains("考勤管理办法"));
		// 回根目录：回复已到而主线程还没接手时，ListView 的行数得与 adapter 一致
		screen.BackToRoot(null);
		Ui.untilQueuedTasksRan();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		waitUntil(() -> texts(lv, R.id.nameText).contains("通知文件"));
	}

	@Test
	public void splitAppAndSearch() throws Exception {
		FileSplitActivity split = Robolectric.buildActivity(FileSplitActivity.class,
				new Intent().putExtra("id", "103").putExtra("ftype", "public").putExtra("title", "公共文件")).setup().get();
		final ListView lv = (ListView) split.findViewById(R.id.filelist);
		waitUntil(() -> data(lv) != null);
		assertEquals(Arrays.asList("公文处理办法", "考勤管理办法"), texts(lv, R.id.nameText));
		clickRow(lv, 1);
		opensFile(split, "3");

		split.onSearchClick(null);
		final FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, shadowOf(split).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_search_file_name), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.keyword_et)).setText("公文");
		search.findViewById(R.id.search_btn).performClick();
		final ListView found = (ListView) search.findViewById(R.id.filelist);
		waitUntil(() -> found.getAdapter() != null);
		assertEquals(Arrays.asList("公文处理办法"), texts(found, R.id.nameText));
		clickRow(found, 0);
		opensFile(search, "4");
	}

	@Test
	public void localFilesPickDeleteAndSend() throws Exception {
		String root = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("AttachmentRoot", "");
		File a = write(new File(root, "值班表.xls")), b = write(new File(root, "sub/会议纪要.doc"));

		// 作为选取界面（MyFileUtils.getDownloadLocalFiles）：最多选 1 个
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MyFileUtils.getDownloadLocalFiles(caller, 1);
		LocalDownloadFilesActivity pick = Robolectric.buildActivity(LocalDownloadFilesActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		ListView pl = (ListView) pick.findViewById(R.id.listview);
		assertEquals(2, data(pl).getCount());
		clickRow(pl, 0);
		clickRow(pl, 1);
		pick.onOK(null);
		assertEquals(1, shadowOf(pick).getResultIntent().getStringArrayListExtra("files").size());

		// 浏览：编辑、勾选一个，发邮件或微讯给同事
		LocalDownloadFilesActivity local = Robolectric.buildActivity(LocalDownloadFilesActivity.class).setup().get();
		ListView ll = (ListView) local.findViewById(R.id.listview);
		local.onEditClick(null);
		int ib = texts(ll, R.id.tv_name).indexOf("会议纪要.doc");
		clickRow(ll, ib);
		String[] ways = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.email_weixun_texts);
		local.onNewClick(null);
		click(ways[0]);
		Intent mail = shadowOf(local).getNextStartedActivity();
		assertEquals(newemail.class.getName(), mail.getComponent().getClassName());
		assertEquals(Arrays.asList(b), mail.getSerializableExtra("files"));
		local.onNewClick(null);
		click(ways[1]);
		Intent chooser = shadowOf(local).getNextStartedActivity();
		assertEquals(Tree_Structure_Activity.class.getName(), chooser.getComponent().getClassName());
		Map<String, Object> zhang = new HashMap<String, Object>();
		zhang.put("user_uid", "2");
		zhang.put("user_name", "张伟");
		ArrayList<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>(Arrays.asList(zhang));
		shadowOf(local).receiveResult(chooser, 2, new Intent().putExtra("mChoosedItems", chosen));
		waitUntil(() -> local.isFinishing());
		JSONArray sent = new JSONArray(Ui.post(oa.url + RuntimeEnvironment.getApplication().getString(R.string.url_messagedetail), oa.sess, "USER_UID=2"));
		assertEquals("会议纪要.doc", sent.getJSONObject(0).getString("attachment_name"));

		// 删除勾选的文件
		LocalDownloadFilesActivity again = Robolectric.buildActivity(LocalDownloadFilesActivity.class).setup().get();
		again.onEditClick(null);
		ListView al = (ListView) again.findViewById(R.id.listview);
		clickRow(al, texts(al, R.id.tv_name).indexOf("值班表.xls"));
		again.onDeleteClick(null);
		click(RuntimeEnvironment.getApplication().getString(R.string.ok));
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(Arrays.asList("会议纪要.doc"), texts(al, R.id.tv_name));
	}

	@Test
	public void sdCardPickerKeepsToCountAndExtensions() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "公文稿");
		write(new File(dir, "请示.docx"));
		write(new File(dir, "照片.jpg"));
		write(new File(dir, "报告.PDF"));
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		// 指定后缀、只选一个（新建公文上传正文）：只列出可选的文件，点一下即返回
		MyFileUtils.getSDCardFiles(caller, "#1288C0", 1, new String[] { "doc", "docx", "pdf" });
		ShadowActivity.IntentForResult go = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(MyConstans.SDCARD_WITH_EXTENSION_REQUEST, go.requestCode);
		Activity picker = Robolectric.buildActivity(LFilePickerActivity.class, go.intent).setup().get();
		ListView lv = listIn(picker);
		clickRow(lv, rowNamed(lv, "公文稿/"));
		assertEquals(Arrays.asList("报告.PDF", "请示.docx"), names(lv));
		clickRow(lv, 1);
		assertEquals(Arrays.asList(new File(dir, "请示.docx").getAbsolutePath()), shadowOf(picker).getResultIntent().getStringArrayListExtra(Constant.RESULT_INFO));

		// 多选最多 2 个
		MyFileUtils.getSDCardFiles(caller, "#1288C0", 2);
		picker = Robolectric.buildActivity(LFilePickerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		lv = listIn(picker);
		clickRow(lv, rowNamed(lv, "公文稿/"));
		for (int i = 0; i < 3; i++) clickRow(lv, i);
		assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
		Ui.click(picker, "确定");
		assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra(Constant.RESULT_INFO).size());
	}

	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		return l;
	}

	private static int rowNamed(ListView lv, String name) {
		return names(lv).indexOf(name);
	}

	/** 点最近弹出的对话框里写着 label 的那一项 */
	private static void click(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		Ui.withText(d.getWindow().getDecorView(), label).performClick();
	}

	private static File write(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(("内容：" + f.getName()).getBytes("UTF-8"));
		o.close();
		return f;
	}

	/** 界面里的（第一个）列表 */
	static ListView listIn(Activity a) {
		return listIn(a.getWindow().getDecorView());
	}

	private static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	// ---------------- 列表行（本包讨论区、阅读类测试共用） ----------------

	static void waitUntil(Callable<Boolean> c) throws Exception {
		Ui.until(c);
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

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}
}
