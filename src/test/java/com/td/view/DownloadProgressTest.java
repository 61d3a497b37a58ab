/*
 * Tests the downloadprogress activity against a local HTTP server started for each test, which
 * serves a fixed body on /att only when the Cookie header equals the session cookie name plus
 * "=S123". setUp also writes the download directory and the stored session into the "login"
 * preferences, and the activity falls back on them. download() fills in the URL, a filename with a
 * parent-directory segment and the read operation, then pumps the main looper until the activity
 * finishes. Each test then checks the result intent: the saved path, the file bytes and the mime
 * type.
 */
package com.td.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.TongDagov.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The download screen fetches with the session cookie and hands back the saved file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadProgressTest {

	private static final byte[] BODY = "attachment body".getBytes();
	private HttpServer server;
	private File readDir;

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		final String cookie = ctx.getString(R.string.sessid_name) + "=S123";
		// Port 0 lets the system choose a free port, and download() reads the real port back from
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/att", exchange -> {
			// Only the logged-in session may fetch the attachment.
			boolean ok = cookie.equals(exchange.getRequestHeaders().getFirst("Cookie"));
			// A response length of -1 tells HttpServer that no body follows, so a refused request
			// gets a bare 403 with nothing written.
			exchange.sendResponseHeaders(ok ? 200 : 403, ok ? BODY.length : -1);
			if (ok) {
				OutputStream out = exchange.getResponseBody();
				out.write(BODY);
				out.close();
			}
			exchange.close();
		});
		server.start();
		readDir = Files.createTempDirectory("read").toFile();
		// commit() writes synchronously, so both preferences are stored before any test builds the
		// activity.
		ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("ReadDownloadFiles", readDir.getAbsolutePath())
				.putString("Psession", "S123").commit();
	}

	@After
	public void tearDown() {
		// stop(0) returns at once rather than waiting for open exchanges to finish.
		server.stop(0);
	}

	private ShadowActivity download(Intent intent) throws InterruptedException {
		intent.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/att");
		// The "../" prefix checks that only the last path part is kept: the tests expect
		// readDir/"doc 1.txt", not a file beside readDir.
		intent.putExtra("filename", "../doc 1.txt");
		intent.putExtra("attachOperate", "read");
		Activity a = Robolectric.buildActivity(downloadprogress.class, intent).setup().get();
		// Polls at most 200 times at 20 ms, about 4 seconds, idling the main looper each round so
		// work posted back to the main thread runs; on timeout it returns quietly and the
		// assertions report the failure.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(a);
	}

	@Test
	public void downloadsWithTheSessionCookie() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), downloadprogress.class);
		intent.putExtra("cookie", "S123");
		ShadowActivity a = download(intent);
		String path = a.getResultIntent().getStringExtra("filepath");
		// Code 0 is the value of Activity.RESULT_CANCELED, and it is expected even after a
		// successful download, so callers must go by the extras.
		assertEquals(0, a.getResultCode());
		assertEquals(new File(readDir, "doc 1.txt").getAbsolutePath(), path);
		assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
		assertEquals("text/plain", a.getResultIntent().getStringExtra("mimetype"));
	}

	@Test
	public void usesTheStoredSessionWhenNoCookieIsGiven() throws Exception {
		ShadowActivity a = download(new Intent(RuntimeEnvironment.getApplication(), downloadprogress.class));
		assertEquals(new File(readDir, "doc 1.txt").getAbsolutePath(),
				a.getResultIntent().getStringExtra("filepath"));
	}

	@Test
	public void aRefusedDownloadReturnsAnEmptyPath() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), downloadprogress.class);
		// An extra that is present but null is what gets this request refused; with the extra left
		// out, as in the test above, the stored session is sent instead.
		intent.putExtra("cookie", (String) null);
		ShadowActivity a = download(intent);
		assertEquals("", a.getResultIntent().getStringExtra("filepath"));
		// An empty directory shows that a 403 leaves no partial file behind.
		assertEquals(0, readDir.list().length);
	}
}
