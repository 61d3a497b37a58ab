/*
 * Helpers for tests that talk to the server directly: a form POST over a logged-in session, all
 * texts in a view tree joined with newlines, and a wait that runs the main looper between checks.
 */
package com.td.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import standin.LoggedIn;

/** 微讯、通讯录测试共用：以登录会话直接问服务器；等后台任务和主线程回调完成 */
public class Calls {

	/** POST path（R.string 的值），字段成对给出，返回应答正文 */
	public static String post(LoggedIn in, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv is read in name/value pairs and only the values are URL-encoded; for example "A", "x
		// y" sends A=x+y, and an odd-length kv throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(in.url + path).openConnection();
		c.setDoOutput(true);
		// The session travels as a cookie, so the path needs no session field of its own.
		c.setRequestProperty("Cookie", "GOASESSID=" + in.sess);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream o = c.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		InputStream is = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) b.write(buf, 0, n);
		is.close();
		return b.toString("UTF-8");
	}

	/** 视图树里全部文字，以换行相隔 */
	public static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** 反复跑主线程直到条件成立（最多约10秒） */
	public static void until(Callable<Boolean> done) throws Exception {
		// 400 rounds with a 25 ms sleep give about ten seconds; idling the main looper before each
		// check lets posted callbacks run first.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
