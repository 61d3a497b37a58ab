package com.caltemex.showpdf;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtania.app.TestDocs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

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
}
