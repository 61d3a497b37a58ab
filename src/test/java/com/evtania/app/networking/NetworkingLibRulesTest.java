package com.evtania.app.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtania.app.TestDocs;
import com.evtania.app.networking.common.ANRequest;
import com.evtania.app.networking.common.Priority;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interfaces.DownloadListener;
import com.evtania.app.networking.interfaces.DownloadProgressListener;
import com.evtania.app.networking.interfaces.StringRequestListener;
import com.evtania.app.networking.interfaces.UploadProgressListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;

/** 文档组件网络库：下载、上传的回调，服务器错误，按 tag 取消 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkingLibRulesTest {

	private HttpServer server;
	private String base;
	/**
	 * Payload served by /doc.pdf; setUp fills it with i mod 256, so the byte comparison after
	 * download catches shifted or truncated content.
	 */
	private final byte[] document = new byte[64 * 1024];
	/**
	 * Held closed by /slow, so that request stays in flight until it is cancelled or tearDown
	 * counts the latch down; the handler gives up waiting after 10 seconds in any case.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Written on a server thread as the header value, a pipe, then the whole multipart body
	 * decoded as UTF-8, and read by the upload test.
	 */
	private final AtomicReference<String> uploaded = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < document.length; i++) document[i] = (byte) i;
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/doc.pdf", ex -> {
			ex.getResponseHeaders().set("Content-Checksum", "abc");
			// Declaring the exact length makes a fixed-length response, and the progress listener
			// checks that length as totalBytes.
			ex.sendResponseHeaders(200, document.length);
			ex.getResponseBody().write(document);
			ex.close();
		});
		server.createContext("/upload", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads to end of stream, so the whole multipart body, file part included, is captured
			// before the reply is sent.
			for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
			// If the header is absent, getFirst returns null and the string starts with "null|",
			// so the startsWith check in the upload test fails.
			uploaded.set(ex.getRequestHeaders().getFirst("X-Token") + "|" + body.toString("UTF-8"));
			byte[] reply = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.createContext("/slow", ex -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ignore) {
			}
			// Length 0 sends a chunked response with nothing in it; this runs only after release
			// or the timeout, by which point the cancel test expects the client to have given up.
			ex.sendResponseHeaders(200, 0);
			ex.close();
		});
		// A cached pool lets /slow block one thread while the other handlers still answer on other
		// threads.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Must run before any request builder is used; the second argument is passed as null.
		NetworkingLib.initialize(RuntimeEnvironment.getApplication(), null);
	}

	@After
	public void tearDown() {
		// Counting down first frees any handler still waiting in /slow before the server is
		// stopped.
		release.countDown();
		server.stop(0);
		NetworkingLib.shutDown();
	}

	@Test
	public void downloadReportsProgressAndHeadersThenFile() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		final AtomicLong progress = new AtomicLong();
		final AtomicReference<Headers> done = new AtomicReference<>();
		// The chain includes addHeaders(null), so the builder must accept a null header map
		// without failing the download; the file is written to the cache directory as doc.pdf.
		NetworkingLib.download(base + "/doc.pdf", dir.getAbsolutePath(), "doc.pdf")
				.setTag("t1").setPriority(Priority.MEDIUM).addHeaders(null).doNotCacheResponse().build()
				.setDownloadProgressListener(new DownloadProgressListener() {
					@Override
					public void onProgress(long bytesDownloaded, long totalBytes) {
						assertEquals(document.length, totalBytes);
						// Only the latest count is kept, and after completion it must equal the
						// full 65536 bytes.
						progress.set(bytesDownloaded);
					}
				})
				.startDownload(new DownloadListener() {
					@Override
					public void onDownloadComplete(Headers headers) {
						done.set(headers);
					}

					@Override
					public void onError(ANError anError) {
						// An error becomes an AssertionError carrying the error detail, and done
						// stays null.
						throw new AssertionError(anError.getErrorDetail());
					}
				});
		TestDocs.await(() -> done.get() != null, 5000);
		// onDownloadComplete receives the response headers, so the header set by the handler must
		// come through unchanged.
		assertEquals("abc", done.get().get("Content-Checksum"));
		assertEquals(document.length, progress.get());
		assertArrayEquals(document, Files.readAllBytes(new File(dir, "doc.pdf").toPath()));
	}

	@Test
	public void uploadSendsFieldsFileAndHeadersAndReturnsReply() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		Files.write(file.toPath(), "批注后的正文".getBytes(StandardCharsets.UTF_8));
		final AtomicLong sent = new AtomicLong();
		final AtomicReference<String> reply = new AtomicReference<>();
		ANRequest.MultiPartBuilder builder = NetworkingLib.upload(base + "/upload");
		// Multipart upload with a file part named fileUpload, one text field doc_id=7 and an
		// X-Token header, tagged t2.
		builder.addMultipartFile("fileUpload", file);
		builder.addHeaders(Collections.singletonMap("X-Token", "t-42"))
				.addMultipartParameter(Collections.singletonMap("doc_id", "7"))
				.setPriority(Priority.HIGH).setTag("t2");
		ANRequest request = builder.build();
		request.setUploadProgressListener(new UploadProgressListener() {
			@Override
			public void onProgress(long bytesUploaded, long totalBytes) {
				sent.set(bytesUploaded);
			}
		});
		request.getAsString(new StringRequestListener() {
			@Override
			public void onResponse(String response) {
				reply.set(response);
			}

			@Override
			public void onError(ANError anError) {
				// Errors are stored in reply too, so the await ends either way and the equality
				// check below reports the code.
				reply.set("error " + anError.getErrorCode());
			}
		});
		TestDocs.await(() -> reply.get() != null, 5000);
		assertEquals("{\"result\":\"ok\"}", reply.get());
		// These checks depend on the format the /upload handler records: the token first, then the
		// raw body with its part headers and contents.
		assertTrue(uploaded.get().startsWith("t-42|"));
		assertTrue(uploaded.get().contains("name=\"doc_id\"") && uploaded.get().contains("7"));
		assertTrue(uploaded.get().contains("filename=\"note.txt\"") && uploaded.get().contains("批注后的正文"));
		// Only requires at least one positive progress report, not the full total.
		assertTrue(sent.get() > 0);
	}

	@Test
	public void serverErrorAndForceCancelReachOnError() throws Exception {
		final AtomicReference<ANError> missing = new AtomicReference<>();
		final AtomicReference<ANError> cancelled = new AtomicReference<>();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		NetworkingLib.download(base + "/none.pdf", dir.getAbsolutePath(), "none.pdf").build()
				.startDownload(new Recorder(missing));
		NetworkingLib.download(base + "/slow", dir.getAbsolutePath(), "slow.pdf").setTag("Task_1").build()
				.startDownload(new Recorder(cancelled));
		TestDocs.await(() -> missing.get() != null, 5000);
		// A non-2xx status arrives through onError with the HTTP code and the detail
		// responseFromServerError, not as a completed download.
		assertEquals(404, missing.get().getErrorCode());
		assertEquals("responseFromServerError", missing.get().getErrorDetail());

		// Cancelling by tag while the server is still blocked must deliver onError with
		// requestCancelledError without waiting for the response.
		NetworkingLib.forceCancel("Task_1");
		TestDocs.await(() -> cancelled.get() != null, 5000);
		assertEquals("requestCancelledError", cancelled.get().getErrorDetail());
	}

	/**
	 * Listener for downloads that must fail: it stores the error in the given reference and throws
	 * if the download completes.
	 */
	private static class Recorder implements DownloadListener {
		private final AtomicReference<ANError> error;

		Recorder(AtomicReference<ANError> error) {
			this.error = error;
		}

		@Override
		public void onDownloadComplete(Headers headers) {
			throw new AssertionError("不应完成");
		}

		@Override
		public void onError(ANError anError) {
			error.set(anError);
		}
	}
}
