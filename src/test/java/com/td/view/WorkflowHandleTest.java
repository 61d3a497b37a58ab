/*
 * Exercises the workflow handling page and the handled-work page: the WebView form, its download
 * prompt, the title bar and operation menu built from the page's HEAD, and the attachment, comment
 * and flow tabs whose lists come from the server. Robolectric's WebView runs no scripts. So the
 * test reads HEAD from the page with pageHead, passes it to buildHead itself, and plays the page's
 * POSTs with Ui.post. Background list loading is awaited with waitUntil, which pumps the main
 * looper between checks.
 */
package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.list.work_flow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LoggedIn;
import standin.Ui;

/** 办理工作（work_flowview2）与查看已办（work_flowview_done），作为 lina 登录 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkflowHandleTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/**
	 * Polls every 20 ms and idles the main looper after each sleep so posted results reach the
	 * views; throws AssertionError once 15000 ms have passed.
	 */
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

	/**
	 * Collects the text of view id in every row, building each row through getView with a null
	 * convertView; a null adapter yields an empty list.
	 */
	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) l.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	/** 表单页载入后经 Android.buildHead 交给 app 的标题栏描述（页面里的 HEAD） */
	private String pageHead(String url) throws Exception {
		// Fetches the form page with the same session cookie the app uses, so the server answers
		// for the logged-in user.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", "GOASESSID=" + oa.sess);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		String html = b.toString("UTF-8");
		// 9 is the length of "var HEAD=", so the slice starts right after the equals sign and ends
		// before the following ";\nvar ATT=".
		int i = html.indexOf("var HEAD=") + 9;
		return html.substring(i, html.indexOf(";\nvar ATT=", i));
	}

	@Test
	public void handleStepMenuCommentAndFlow() throws Exception {
		String url = oa.url + "/mobile/workflow/handle/id/2/processId/1/action/index";
		work_flowview2 a = Robolectric.buildActivity(work_flowview2.class,
				new Intent().putExtra("detail_url", url).putExtra("q_id", "2").putExtra("ftype", "todo")).setup().get();
		final WebView web = (WebView) a.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// 页面里的下载不带 Content-Disposition：照样可选预览，文件名取自地址
		shadowOf(web).getDownloadListener().onDownloadStart(oa.url + "/mobile/default/download/id/9/note.txt", "", "", "text/plain", 10);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("note.txt", shadowOf(a).getNextStartedActivity().getStringExtra("filename"));

		// 页面的动作（转交、保存）出现在标题栏按钮的菜单里；返回键交回页面执行
		a.buildHead(pageHead(url));
		// Runs what is queued on the main looper so the title bar reflects the HEAD before its
		// buttons are read.
		ShadowLooper.idleMainLooper();
		Button right = (Button) a.findViewById(R.id.btnRight);
		assertEquals("办理", right.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.upload_attach_btn).getVisibility());
		right.performClick();
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.operation_btn);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Menu entries sit at children 1 and 3 of operation_btn, each with its label as its first
		// child.
		assertEquals("转交下一步", ((TextView) ((ViewGroup) menu.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals("保存", ((TextView) ((ViewGroup) menu.getChildAt(3)).getChildAt(0)).getText().toString());
		a.findViewById(R.id.btnLeft).performClick();
		assertEquals("javascript:M.page.run('back')", shadowOf(web).getLastLoadedUrl());

		// 附件：从相册选一张图上传，列表从服务器重新取回
		a.findViewById(R.id.layout2).performClick();
		final View nodata = a.findViewById(R.id.nodataLayout);
		// An empty list shows nodataLayout, so its visibility marks the first fetch as done before
		// the upload starts.
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		File pic = new File(a.getCacheDir(), "car.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		out.close();
		// The gallery result is fed straight to onActivityResult with request code 303 and the
		// file paths under select_result.
		a.onActivityResult(303, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
				new ArrayList<String>(Arrays.asList(pic.getAbsolutePath()))));
		final ListView files = (ListView) a.findViewById(R.id.attachmentlist);
		waitUntil(() -> texts(files, R.id.nameText).contains("car.jpg"));

		// 会签意见：发表后从服务器重新取回
		a.findViewById(R.id.layout4).performClick();
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.editContent)).setText("拟同意用车。");
		a.OnSend(null);
		final ListView comments = (ListView) a.findViewById(R.id.commentlist);
		waitUntil(() -> texts(comments, R.id.contentText).contains("拟同意用车。"));

		// 流程记录
		a.findViewById(R.id.layout3).performClick();
		final ListView flow = (ListView) a.findViewById(R.id.flowlist);
		waitUntil(() -> flow.getAdapter() != null);
		// The flow list holds exactly one step title.
		assertEquals("[申请人填写]", texts(flow, R.id.titleText).toString());
	}

	@Test
	public void turnFromTitleBarMenuKeepsSession() throws Exception {
		String url = oa.url + "/mobile/workflow/handle/id/2/processId/1/action/index";
		work_flowview2 a = Robolectric.buildActivity(work_flowview2.class,
				new Intent().putExtra("detail_url", url).putExtra("q_id", "2").putExtra("ftype", "todo")).setup().get();
		// Same path as the first test: build the title bar from the page's HEAD, open the menu and
		// press child 1, the turn action.
		a.buildHead(pageHead(url));
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.btnRight).performClick();
		((ViewGroup) a.findViewById(R.id.operation_btn)).getChildAt(1).performClick();
		assertEquals("javascript:M.page.run('turn')", shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Robolectric 的 WebView 不跑脚本：页面带着 WebView 里的会话把动作 POST 回表单地址
		assertEquals("GOASESSID=" + oa.sess, CookieManager.getInstance().getCookie(url));
		Ui.post(oa.url + "/mobile/workflow/handle/id/2", oa.sess, "ACTION=turn");
		// After the turn, the index list answers the JSON string "NODATA", while the over list
		// contains q_id 2.
		assertEquals("\"NODATA\"", Ui.post(oa.url + "/mobile/workflow/list", oa.sess, "A=loadList&FTYPE=index"));
		assertTrue(Ui.post(oa.url + "/mobile/workflow/list", oa.sess, "A=loadList&FTYPE=over").contains("\"q_id\":\"2\""));
	}

	@Test
	public void viewHandledWorkAttachmentsAndFlow() throws Exception {
		work_flowview_done a = Robolectric.buildActivity(work_flowview_done.class,
				new Intent().putExtra("detail_url", oa.url + "/mobile/workflow/view/id/1").putExtra("q_id", "1")).setup().get();
		// 页面里的下载不带 Content-Disposition：照样可选预览，文件名取自地址
		String file = oa.url + "/mobile/default/download/id/4/" + URLEncoder.encode("请假说明.txt", "UTF-8");
		shadowOf((WebView) a.findViewById(R.id.webView1)).getDownloadListener().onDownloadStart(file, "", "", "text/plain", 27);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("请假说明.txt", shadowOf(a).getNextStartedActivity().getStringExtra("filename"));
		a.findViewById(R.id.layout2).performClick();
		final ListView files = (ListView) a.findViewById(R.id.attachmentlist);
		// The tab's adapter is set only after its fetch, so its presence means the list is ready.
		waitUntil(() -> files.getAdapter() != null);
		assertEquals("[请假说明.txt]", texts(files, R.id.nameText).toString());

		a.findViewById(R.id.layout3).performClick();
		final ListView flow = (ListView) a.findViewById(R.id.flowlist);
		waitUntil(() -> flow.getAdapter() != null);
		assertTrue(texts(flow, R.id.titleText).contains("部门负责人审批"));
	}

	@Test
	public void reminderPageLoadsItsWork() {
		// 提醒（类型 7/40/41）打开的工作页面
		work_flow page = Robolectric.buildActivity(work_flow.class,
				new Intent().putExtra("detail_url", "/mobile/workflow/view/id/1")).setup().get();
		// A relative detail_url is prefixed with the server base oa.url before loading.
		assertEquals(oa.url + "/mobile/workflow/view/id/1", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
