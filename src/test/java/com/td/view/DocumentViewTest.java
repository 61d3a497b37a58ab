package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.list.NewDocumentList;
import com.td.model.DocTabConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.LoggedIn;
import standin.Ui;

/** 公文阅读与办理、新建公文、统计（E2 E3 E5），用户李娜 */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {

	private LoggedIn ll;

	@Before
	public void setUp() throws Exception {
		ll = LoggedIn.start();
	}

	@After
	public void tearDown() {
		ll.close();
	}

	static ArrayList<DocTabConfigInfo> tabs(String... kv) {
		ArrayList<DocTabConfigInfo> l = new ArrayList<DocTabConfigInfo>();
		for (int i = 0; i < kv.length; i += 2) {
			DocTabConfigInfo t = new DocTabConfigInfo();
			t.setKey(kv[i]);
			t.setValue(kv[i + 1]);
			l.add(t);
		}
		return l;
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void readDocumentShowsMainTextCommentsAndAttachments() throws Exception {
		Intent it = new Intent().putExtra("detail_url", ll.url + "/mobile/document/read/id/2").putExtra("q_id", "2")
				.putExtra("ftype", "alreadyread").putExtra("title", "关于规范公务用车管理的通知")
				.putExtra("tabconfig", tabs("form", "表单", "doc", "正文", "comment", "评论", "attachment", "附件", "relations", "相关文档"));
		Activity a = Robolectric.buildActivity(documentview2.class, it).setup().get();
		assertEquals(ll.url + "/mobile/document/read/id/2", shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());

		a.findViewById(R.id.layout2).performClick();
		final TextView name = (TextView) a.findViewById(R.id.titleText);
		Ui.until(() -> "公务用车管理通知.txt".equals(name.getText().toString()));
		// 在线编辑要先过授权检查：替身从不放行
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		((documentview2) a).onNtkoOpenDocument(null);
		Ui.until(() -> a.getString(R.string.ntko_check_error_one).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		a.findViewById(R.id.layout3).performClick();
		final ListView comments = (ListView) a.findViewById(R.id.commentlist);
		Ui.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		assertEquals("同意印发。", rowText(comments, 0, R.id.contentText));
		// 只读时没有发表评论栏
		assertEquals(View.GONE, a.findViewById(R.id.sendCommentLayout).getVisibility());

		a.findViewById(R.id.layout4).performClick();
		final ListView files = (ListView) a.findViewById(R.id.attachmentlist);
		Ui.until(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);

		// 相关文档：同一模板的另一份公文，点开即读
		a.findViewById(R.id.layout5).performClick();
		final ListView rel = ((com.td.lib.PullToRefreshListView) a.findViewById(R.id.relations_ptrlistview)).getRefreshableView();
		Ui.until(() -> rel.getAdapter() != null && rel.getAdapter().getCount() == 1);
		rel.performItemClick(rel.getAdapter().getView(0, null, rel), 0, 0);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("q_id"));
	}

	@Test
	public void backingOutOfSigningDownloadKeepsDocumentOpen() throws Exception {
		Intent it = new Intent().putExtra("detail_url", ll.url + "/mobile/document/read/id/2").putExtra("q_id", "2")
				.putExtra("ftype", "alreadyread").putExtra("tabconfig", tabs("form", "表单", "doc", "正文"));
		Activity a = Robolectric.buildActivity(documentview2.class, it).setup().get();
		a.findViewById(R.id.layout2).performClick();
		final TextView name = (TextView) a.findViewById(R.id.titleText);
		Ui.until(() -> "公务用车管理通知.txt".equals(name.getText().toString()));
		// 手写签批先下载正文；下载页返回时没有结果
		a.findViewById(R.id.writeDocumentBtn).performClick();
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(download_for_signature.class.getName(), download.getComponent().getClassName());
		shadowOf(a).receiveResult(download, Activity.RESULT_CANCELED, null);
		assertTrue(!a.isFinishing());
	}

	@Test
	public void toSignDocumentInOlderViewer() throws Exception {
		Intent it = new Intent().putExtra("detail_url", ll.url + "/mobile/document/read/id/2").putExtra("q_id", "2")
				.putExtra("ftype", "agent");
		Activity a = Robolectric.buildActivity(documentview.class, it).setup().get();
		a.findViewById(R.id.layout2).performClick();
		final TextView title = (TextView) a.findViewById(R.id.titleText);
		Ui.until(() -> "关于规范公务用车管理的通知".equals(title.getText().toString()));
		a.findViewById(R.id.layout4).performClick();
		final ListView comments = (ListView) a.findViewById(R.id.commentlist);
		Ui.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
	}

	@Test
	public void createDocumentThenCommentOnIt() throws Exception {
		Activity list = Robolectric.buildActivity(NewDocumentList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.filelist);
		Ui.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("发文", rowText(lv, 0, R.id.nameText));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Ui.until(() -> "普通发文".equals(rowText(lv, 0, R.id.nameText)));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent create = shadowOf(list).getNextStartedActivity();
		assertEquals("1", create.getStringExtra("q_id"));

		Activity nv = Robolectric.buildActivity(NewDocumentView.class, create).setup().get();
		assertEquals(create.getStringExtra("org_name"), ((TextView) nv.findViewById(R.id.send_doc_department_tv)).getText().toString());
		// 标题为空：不提交
		nv.findViewById(R.id.ok_btn).performClick();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(nv).getNextStartedActivity());

		((EditText) nv.findViewById(R.id.input_doc_title_et)).setText("关于开展安全检查的通知");
		((EditText) nv.findViewById(R.id.zihao_input_et)).setText("办发〔2019〕20号");
		nv.findViewById(R.id.ok_btn).performClick();
		final Activity fnv = nv;
		Ui.until(() -> fnv.isFinishing());
		Intent open = shadowOf(nv).getNextStartedActivity();
		assertEquals("todo", open.getStringExtra("ftype"));
		assertTrue(open.getStringExtra("detail_url").startsWith(ll.url + "/mobile/document/handle/id/"));

		// 办理：在评论页签发表意见
		Activity doc = Robolectric.buildActivity(documentview2.class, open).setup().get();
		// 标题栏：第一项是按钮的名字，转交下一步和保存在它的菜单里
		String html = Ui.post(open.getStringExtra("detail_url"), ll.sess, "");
		((documentview2) doc).buildHead(html.substring(html.indexOf("var HEAD=") + 9, html.indexOf(";\nvar ATT=")));
		Ui.idle();
		assertEquals("转交下一步\n保存\n", Ui.texts(doc.findViewById(R.id.operation_btn)));
		int comment = 0;
		ArrayList<?> t = (ArrayList<?>) open.getSerializableExtra("tabconfig");
		for (int i = 0; i < t.size(); i++) if ("comment".equals(((DocTabConfigInfo) t.get(i)).getKey())) comment = i;
		assertEquals(3, comment);
		doc.findViewById(R.id.layout4).performClick();
		final ListView comments = (ListView) doc.findViewById(R.id.commentlist);
		final View nodata = doc.findViewById(R.id.nodataLayout);
		Ui.until(() -> nodata.getVisibility() == View.VISIBLE);
		((EditText) doc.findViewById(R.id.editContent)).setText("请各科室传阅。");
		((documentview2) doc).OnSend(null);
		Ui.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		assertEquals("请各科室传阅。", rowText(comments, 0, R.id.contentText));
		// 长按自己的评论删除
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		Ui.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), doc.getString(R.string.confirm_text)).performClick();
		Ui.until(() -> comments.getAdapter().getCount() == 0);
		assertEquals("[]", Ui.post(ll.url + "/mobile/document/commentlist/id/" + open.getStringExtra("q_id"), ll.sess, "").replace("\"NODATA\"", "[]"));
	}

	@Test
	public void newDocumentMainFileArrivesWhole() throws Exception {
		java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "main.txt");
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		o.write("第一段\r\n第二段\r\n".getBytes("UTF-8"));
		o.close();
		NewDocumentView nv = Robolectric.buildActivity(NewDocumentView.class, new Intent().putExtra("q_id", "1")
				.putExtra("org_id", "1").putExtra("org_name", "办公室")).setup().get();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(f.getAbsolutePath());
		nv.onActivityResult(com.td.constans.MyConstans.LOCAL_WITH_EXTENSION_REQUESTCODE, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", picked));
		((EditText) nv.findViewById(R.id.input_doc_title_et)).setText("关于开展安全检查的通知");
		nv.findViewById(R.id.ok_btn).performClick();
		Ui.until(() -> nv.isFinishing());
		String id = shadowOf(nv).getNextStartedActivity().getStringExtra("q_id");
		org.json.JSONObject main = new org.json.JSONObject(Ui.post(ll.url + "/mobile/document/downloadurl?id=" + id, ll.sess, ""));
		assertEquals("第一段\r\n第二段\r\n", Ui.post(ll.url + main.getString("file_url"), ll.sess, ""));
	}

	@Test
	public void failedCreateShowsItsErrorOnTheUiThread() throws Exception {
		final NewDocumentView nv = Robolectric.buildActivity(NewDocumentView.class, new Intent().putExtra("q_id", "1")
				.putExtra("org_id", "1").putExtra("org_name", "办公室")).setup().get();
		final CharSequence title = nv.getTitle();
		((EditText) nv.findViewById(R.id.input_doc_title_et)).setText("关于开展安全检查的通知");
		// 网络不通：请求在后台失败。后台线程不碰标题（不跑主线程，两秒内标题不变），主线程上再换成出错信息
		ll.close();
		nv.findViewById(R.id.ok_btn).performClick();
		for (int i = 0; i < 40 && title.equals(nv.getTitle()); i++) Thread.sleep(50);
		assertEquals(title, nv.getTitle());
		Ui.until(() -> !title.equals(nv.getTitle()));
	}

	@Test
	public void backingOutOfAlbumKeepsNewDocumentOpen() throws Exception {
		NewDocumentView nv = Robolectric.buildActivity(NewDocumentView.class, new Intent().putExtra("q_id", "1")).setup().get();
		// 相册页按返回：没有结果
		nv.onActivityResult(com.td.constans.MyConstans.ABLUM_REQUESTCODE, Activity.RESULT_CANCELED, null);
		assertTrue(!nv.isFinishing());
	}

	@Test
	public void countersignOpinionBecomesComment() throws Exception {
		String sign = "{\"DATA_ID\":\"2\",\"FORM_ID\":\"document\",\"ITEM_ID\":\"sign\",\"TASK_PK\":\"\",\"KEY_ID\":\"\",\"SIGN_ORDER\":\"1\",\"SIGN_CONTENT\":\"\"}";
		DocCounterSignActivity a = Robolectric.buildActivity(DocCounterSignActivity.class,
				new Intent().putExtra("signData", sign)).setup().get();
		// 意见、语音、签名都没有：不提交
		a.findViewById(R.id.ok_btn).performClick();
		assertEquals(a.getString(R.string.at_most_one_sign), String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.suggestion_et)).setText("拟同意，请领导阅示。");
		a.findViewById(R.id.ok_btn).performClick();
		Ui.until(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		org.json.JSONArray l = new org.json.JSONArray(Ui.post(ll.url + "/mobile/document/commentlist/id/2", ll.sess, ""));
		String found = "";
		for (int i = 0; i < l.length(); i++) found += l.getJSONObject(i).getString("content") + "|";
		assertTrue(found, found.contains("拟同意，请领导阅示。|"));
	}

	@Test
	public void signedMainTextIsSavedBackToServer() throws Exception {
		java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "doc2.aip");
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		o.write("AIP-DATA".getBytes("UTF-8"));
		o.close();
		Intent it = new Intent().putExtra("filePath", f.getAbsolutePath()).putExtra("Psession", ll.sess)
				.putExtra("upload_url", ll.url + str(R.string.url_upload_document) + "2");
		OpenFileActivity a = Robolectric.buildActivity(OpenFileActivity.class, it).setup().get();
		a.onBaocun(null);
		Ui.until(() -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// 只读（期刊）时没有编辑工具
		OpenFileActivity ro = Robolectric.buildActivity(OpenFileActivity.class,
				new Intent(it).putExtra("isFromPeriodical", true)).setup().get();
		assertEquals(View.GONE, ro.findViewById(R.id.edit_tools_ll).getVisibility());
	}

	private static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void statisticsByYearAsBarChart() throws Exception {
		documentStatistView a = Robolectric.buildActivity(documentStatistView.class,
				new Intent().putExtra("detail_url", "/mobile/document/total")).setup().get();
		a.OnBtnClick2(null);
		a.OnGragh(null);
		String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(ll.url + "/mobile/document/total/type/year/viewType/bar", url);
		// 页面由服务器按年度统计
		String html = Ui.post(url, ll.sess, "");
		assertTrue(html.contains("<th>分类</th>") && html.contains("background:#4a90d9"));
	}
}
