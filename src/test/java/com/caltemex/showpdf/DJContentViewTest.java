package com.caltemex.showpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evtania.app.TestDocs;
import com.td.list.ReadingJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standin.OaServer;

/** 阅读器从网络地址下载并打开文档（画面未就绪，只下载和打开） */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DJContentViewTest {
	private OaServer server;

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	@Test
	public void webFileIsKeptInTheAppCache() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		server = new OaServer(0);
		server.start();
		new DJContentView(app).openHttpFile(server.getUrl() + "/mobile/default/icon/seal.png", "png");
		TestDocs.await(() -> new File(app.getCacheDir(), "tempdj0001").length() > 0, 10000);
	}

	@Test
	public void openHttpFileReturnsTheOpenResult() throws Exception {
		server = new OaServer(0);
		server.start();
		DJContentView view = new DJContentView(RuntimeEnvironment.getApplication());
		assertTrue(view.openHttpFile(server.getUrl() + "/mobile/default/icon/seal.png", "png") > 0);
	}

	@Test
	public void pagesStillDragAfterASinglePageDragWithoutSideTurning() throws Exception {
		final DJContentView pages = new DJContentView(Robolectric.buildActivity(Activity.class).setup().get());
		pages.openFile(File.createTempFile("blank", ".aip").getPath());
		pages.surfaceChanged(pages.getHolder(), 0, 480, 300);
		TestDocs.await(() -> ReflectionHelpers.<Boolean> getField(pages, "isopened"), 10000);
		// 单页、关了左右翻页时拖一下；之后多页模式里上拖 100，页面跟着移 100
		pages.setPageMode(PageMode.SinglePage);
		pages.left_rigntPage = false;
		ReadingJobsTest.drag(pages, 200);
		pages.setPageMode(PageMode.MultiPage);
		ReadingJobsTest.drag(pages, 100);
		assertEquals(100f, ReflectionHelpers.<List<ShowPageInfo>> getField(pages, "showpages").get(0).oriy, 0.5f);
	}
}
