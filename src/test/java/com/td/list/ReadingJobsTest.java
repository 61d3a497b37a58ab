package com.td.list;

import static com.td.list.FileJobsTest.clickRow;
import static com.td.list.FileJobsTest.data;
import static com.td.list.FileJobsTest.list;
import static com.td.list.FileJobsTest.texts;
import static com.td.list.FileJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.PageMode;
import com.caltemex.showpdf.ShowPageInfo;
import com.google.gson.JsonObject;
import com.td.lib.PullToRefreshBase;
import com.td.view.MyWebView;
import com.td.view.OpenFileActivity;
import com.td.view.PeriodicalView;
import com.td.view.download_for_signature;
import com.td.view.newsview;
import com.td.view.notifyview;
import com.td.view.supervisionview;
import com.td.view.timelineview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LoggedIn;
import standin.Ui;

/** 公告（全部、按类别）、新闻、大事记、督查督办、期刊、自定义模块 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadingJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/** 打开列表第 row 行，详情页载入的地址须为 path */
	private <T extends Activity> T opens(Activity list, ListView lv, int row, Class<T> view, String path) {
		clickRow(lv, row);
		Intent go = shadowOf(list).getNextStartedActivity();
		assertEquals(view.getName(), go.getComponent().getClassName());
		T page = Robolectric.buildActivity(view, go).setup().get();
		assertEquals(oa.url + path, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		return page;
	}

	@Test
	public void noticesAllAndByCategory() throws Exception {
		notifylist all = Robolectric.buildActivity(notifylist.class, new Intent().putExtra("title", "公告通知")).setup().get();
		final ListView lv = list(all, R.id.notifylist);
		waitUntil(() -> data(lv) != null);
		// 置顶的在前
		assertEquals("关于节假日值班安排的通知", texts(lv, R.id.subjectText).get(0));
		assertEquals(3, data(lv).getCount());
		final notifyview notice = opens(all, lv, 0, notifyview.class, "/mobile/notify/view/id/1");
		// 公告的附件：选"查阅"进下载页
		Intent read = Ui.readAttachment(notice, Ui.post(oa.url + "/mobile/notify/view/id/1", oa.sess, ""), notice::docFormAttachData);
		assertEquals("值班表.txt", read.getStringExtra("filename"));

		notifylist party = Robolectric.buildActivity(notifylist.class, new Intent().putExtra("title", "党务公告").putExtra("model", "party")).setup().get();
		final ListView pl = list(party, R.id.notifylist);
		waitUntil(() -> data(pl) != null);
		assertEquals(Arrays.asList("关于开展主题党日活动的通知"), texts(pl, R.id.subjectText));
	}

	@Test
	public void newsTimelineAndSupervision() throws Exception {
		newslist news = Robolectric.buildActivity(newslist.class, new Intent().putExtra("title", "新闻")).setup().get();
		final ListView nl = list(news, R.id.newslist);
		waitUntil(() -> texts(nl, R.id.subjectText).contains("我局举办业务培训班"));
		opens(news, nl, texts(nl, R.id.subjectText).indexOf("我局举办业务培训班"), newsview.class, "/mobile/news/view/id/1");

		timelinelist events = Robolectric.buildActivity(timelinelist.class, new Intent().putExtra("title", "大事记")).setup().get();
		final ListView tl = list(events, R.id.newslist);
		waitUntil(() -> texts(tl, R.id.titleText).contains("新办公楼启用"));
		opens(events, tl, texts(tl, R.id.titleText).indexOf("新办公楼启用"), timelineview.class, "/mobile/timeline/view/id/1");
		loadsPastTheEnd(events);

		supervisionlist items = Robolectric.buildActivity(supervisionlist.class, new Intent().putExtra("title", "督查督办")).setup().get();
		final ListView sl = list(items, R.id.notifylist);
		waitUntil(() -> texts(sl, R.id.subjectText).contains("年度重点工作推进"));
		assertEquals("重点工作", texts(sl, R.id.categoryText).get(0));
		opens(items, sl, 0, supervisionview.class, "/mobile/supervision/view/id/1");
		loadsPastTheEnd(items);
	}

	@Test
	public void newsPulledAfterAnEmptyFirstLoadSaysNothingIsNew() throws Exception {
		oa.table("news").clear();
		newslist news = Robolectric.buildActivity(newslist.class, new Intent().putExtra("title", "新闻")).setup().get();
		final View nodata = news.findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(news.findViewById(R.id.newslist), "onRefreshListener").onRefresh();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(news.getString(R.string.no_newnews), Ui.texts(ShadowToast.getLatestToast().getView()).trim());
	}

	@Test
	public void newsPullChangesTheShownRowsOnTheUiThread() throws Exception {
		newslist news = Robolectric.buildActivity(newslist.class, new Intent().putExtra("title", "新闻")).setup().get();
		final ListView nl = list(news, R.id.newslist);
		waitUntil(() -> texts(nl, R.id.subjectText).contains("我局举办业务培训班"));
		WorkflowJobsTest.changedOnlyOnUiThread(newslist.class);
		pullFreshNews(news);
		waitUntil(() -> texts(nl, R.id.subjectText).indexOf("新办公系统上线") == 0);
	}

	/** 服务器多了一条新闻“新办公系统上线”，新闻列表下拉刷新 */
	private void pullFreshNews(newslist news) {
		List<JsonObject> table = oa.table("news");
		JsonObject fresh = table.get(1).deepCopy();
		fresh.addProperty("q_id", "3");
		fresh.addProperty("subject", "新办公系统上线");
		table.add(fresh);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(news.findViewById(R.id.newslist), "onRefreshListener").onRefresh();
	}

	@Test
	public void newsMoreBarTappedBesideItsButtonOpensNothing() throws Exception {
		List<JsonObject> table = oa.table("news");
		for (int id = 3; id <= 7; id++) {
			JsonObject more = table.get(1).deepCopy();
			more.addProperty("q_id", String.valueOf(id));
			table.add(more);
		}
		newslist news = Robolectric.buildActivity(newslist.class, new Intent().putExtra("title", "新闻")).setup().get();
		final ListView nl = list(news, R.id.newslist);
		waitUntil(() -> nl.getCount() == 8);
		// 第 7 行之后是“查看更多”那一栏；点在按钮之外（如加载中的进度处），列表也把它当一行点
		assertTrue(nl.getAdapter().isEnabled(7));
		nl.performItemClick(ReflectionHelpers.getField(news, "moreview"), 7, 7);
		assertEquals(null, shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void newsPullTellsTheListViewAsItAddsTheRows() throws Exception {
		newslist news = Robolectric.buildActivity(newslist.class, new Intent().putExtra("title", "新闻")).setup().get();
		final ListView nl = list(news, R.id.newslist);
		waitUntil(() -> texts(nl, R.id.subjectText).contains("我局举办业务培训班"));
		pullFreshNews(news);
		// 回复已到、主线程只跑了加行的那一步时，ListView 的行数已与 adapter 一致
		Ui.untilQueuedTasksRan();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(nl.getAdapter().getCount(), nl.getCount());
	}

	@Test
	public void timelinePullSaysHowManyEventsAreNew() throws Exception {
		timelinelist events = Robolectric.buildActivity(timelinelist.class, new Intent().putExtra("title", "大事记")).setup().get();
		final ListView tl = list(events, R.id.newslist);
		waitUntil(() -> texts(tl, R.id.titleText).contains("新办公楼启用"));
		JsonObject fresh = oa.table("timeline").get(1).deepCopy();
		fresh.addProperty("q_id", "3");
		fresh.addProperty("title", "档案室改造完成");
		oa.table("timeline").add(fresh);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(events.findViewById(R.id.newslist), "onRefreshListener").onRefresh();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("1" + events.getString(R.string.item_newtimeline), Ui.texts(ShadowToast.getLatestToast().getView()).trim());
		assertEquals("档案室改造完成", texts(tl, R.id.titleText).get(0));
	}

	@Test
	public void timelinePulledAfterAnEmptyFirstLoadShowsTheNewEvents() throws Exception {
		List<JsonObject> seeded = new ArrayList<JsonObject>(oa.table("timeline"));
		oa.table("timeline").clear();
		timelinelist events = Robolectric.buildActivity(timelinelist.class, new Intent().putExtra("title", "大事记")).setup().get();
		final View nodata = events.findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		oa.table("timeline").addAll(seeded);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(events.findViewById(R.id.newslist), "onRefreshListener").onRefresh();
		final ListView tl = list(events, R.id.newslist);
		waitUntil(() -> texts(tl, R.id.titleText).contains("新办公楼启用"));
		assertEquals(View.VISIBLE, tl.getVisibility());
	}

	@Test
	public void supervisionPulledAfterAnEmptyFirstLoadShowsTheNewItem() throws Exception {
		List<JsonObject> table = oa.table("supervision");
		List<JsonObject> seeded = new ArrayList<JsonObject>(table);
		table.clear();
		supervisionlist items = Robolectric.buildActivity(supervisionlist.class, new Intent().putExtra("title", "督查督办")).setup().get();
		final View nodata = items.findViewById(R.id.nodata_layout);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		table.addAll(seeded);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(items.findViewById(R.id.notifylist), "onRefreshListener").onRefresh();
		final ListView sl = list(items, R.id.notifylist);
		waitUntil(() -> texts(sl, R.id.subjectText).contains("年度重点工作推进"));
		assertEquals(View.VISIBLE, sl.getVisibility());
	}

	/** 点“查看更多”（不满一页时它不在界面上，取它的字段）：服务器已无更多，显示已全部加载 */
	private static void loadsPastTheEnd(final Activity list) throws Exception {
		final TextView more = ReflectionHelpers.getField(list, "moretext");
		((View) more.getParent()).performClick();
		waitUntil(() -> more.getText().toString().equals(list.getString(R.string.all_been_loaded)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void periodicalIssueOpensInViewer() throws Exception {
		PeriodicalList titles = Robolectric.buildActivity(PeriodicalList.class, new Intent().putExtra("title", "期刊")).setup().get();
		final ListView pl = (ListView) titles.findViewById(R.id.listview);
		waitUntil(() -> texts(pl, R.id.tv).contains("内部简报"));
		clickRow(pl, 0);
		PeriodicalSecList issues = Robolectric.buildActivity(PeriodicalSecList.class, shadowOf(titles).getNextStartedActivity()).setup().get();
		final ListView il = (ListView) issues.findViewById(R.id.listview);
		waitUntil(() -> texts(il, R.id.tv).contains("内部简报2019年第5期.pdf"));
		clickRow(il, texts(il, R.id.tv).indexOf("内部简报2019年第5期.pdf"));

		PeriodicalView view = Robolectric.buildActivity(PeriodicalView.class, shadowOf(issues).getNextStartedActivity()).setup().get();
		Intent toDownload = shadowOf(view).getNextStartedActivity();
		assertEquals(download_for_signature.class.getName(), toDownload.getComponent().getClassName());
		final Activity download = Robolectric.buildActivity(download_for_signature.class, toDownload).setup().get();
		waitUntil(() -> download.isFinishing());
		Intent saved = shadowOf(download).getResultIntent();
		assertTrue(new String(Files.readAllBytes(new File(saved.getStringExtra("filepath")).toPath()), "UTF-8").startsWith("%PDF-1.4"));

		shadowOf(view).receiveResult(toDownload, shadowOf(download).getResultCode(), saved);
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.getStringExtra("filepath"), open.getStringExtra("filePath"));
		assertEquals("notEditAip", open.getStringExtra("upload_url"));

		// 阅读器：期刊的两页，第一页画出了红色报头
		OpenFileActivity reader = Robolectric.buildActivity(OpenFileActivity.class, open).setup().get();
		final DJContentView pages = (DJContentView) ((ViewGroup) reader.findViewById(R.id.contentLayout1)).getChildAt(0);
		// 画面就绪时系统回调的尺寸（Robolectric 不回调）
		pages.surfaceChanged(pages.getHolder(), 0, 480, 800);
		assertEquals(2, pages.getPageCount());
		waitUntil(() -> {
			String png = pages.getWithBackColorPngBase64();
			byte[] b = png == null ? new byte[0] : dallaVex.Base64.decode(png);
			int header = b.length == 0 ? Color.WHITE : BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(240, 42);
			return Color.red(header) > 150 && Color.green(header) < 80;
		});
	}

	@Test
	public void pagesStillDragAfterASinglePageDragWithoutSideTurning() throws Exception {
		final dallaVex.DJContentView pages = new dallaVex.DJContentView(Robolectric.buildActivity(Activity.class).setup().get());
		pages.openFile(File.createTempFile("blank", ".aip").getPath());
		pages.surfaceChanged(pages.getHolder(), 0, 480, 300);
		waitUntil(() -> ReflectionHelpers.<Boolean> getField(pages, "isopened"));
		// 单页、关了左右翻页时拖一下；之后多页模式里上拖 100，页面跟着移 100
		pages.setPageMode(PageMode.SinglePage);
		pages.left_rigntPage = false;
		drag(pages, 200);
		pages.setPageMode(PageMode.MultiPage);
		drag(pages, 100);
		assertEquals(100f, ReflectionHelpers.<List<ShowPageInfo>> getField(pages, "showpages").get(0).oriy, 0.5f);
	}
	/** 手指在页面上往上拖 up 像素后抬起 */
	public static void drag(View v, float up) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 250, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 250 - up, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 200, 250 - up, 0));
	}

	@Test
	public void periodicalThatFailsToDownloadKeepsViewerAlive() throws Exception {
		PeriodicalView view = Robolectric.buildActivity(PeriodicalView.class,
				new Intent().putExtra("title", "期刊").putExtra("detail_url", "/mobile/periodical/missing.pdf")).setup().get();
		Intent toDownload = shadowOf(view).getNextStartedActivity();
		final Activity download = Robolectric.buildActivity(download_for_signature.class, toDownload).setup().get();
		waitUntil(() -> download.isFinishing());
		// 下载失败（或在下载页按返回）时没有结果数据
		shadowOf(view).receiveResult(toDownload, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		assertEquals(null, shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void customModuleOpensServerPage() throws Exception {
		UserCustomeActivity custom = Robolectric.buildActivity(UserCustomeActivity.class,
				new Intent().putExtra("id", "104").putExtra("title", "规章制度")).setup().get();
		final ListView lv = list(custom, R.id.newslist);
		waitUntil(() -> texts(lv, R.id.title_tv).contains("考勤管理办法"));
		clickRow(lv, texts(lv, R.id.title_tv).indexOf("考勤管理办法"));
		Intent go = shadowOf(custom).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), go.getComponent().getClassName());
		MyWebView web = Robolectric.buildActivity(MyWebView.class, go).setup().get();
		assertEquals(oa.url + "/mobile/file/view/Q_ID/3", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
