package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.td.lib.HttpRequest;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 界面测试共用：等后台任务和主线程回调、按文字找控件、读界面文字、以会话直接问服务器 */
public class Ui {

	/** 让主线程跑完已到的消息 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 反复让主线程跑完已到的消息，直到条件成立（最多约 15 秒） */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** 等 AsyncTask 串行队列里已排着的任务跑完；它们交给主线程的事还没跑 */
	public static void untilQueuedTasksRan() throws InterruptedException {
		CountDownLatch ran = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
		ran.await();
	}

	/** 如同真机：主线程上连网取更多，平台抛 NetworkOnMainThreadException；换进列表界面的 httprequest */
	public static HttpRequest refusingTheMainThread() {
		return new HttpRequest() {
			@Override
			public String getDataMore(String path, String phpsessid, String listStatus, String currentItems) {
				if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
				return super.getDataMore(path, phpsessid, listStatus, currentItems);
			}
		};
	}

	/** 等某个界面打开下一个界面 */
	public static Intent nextStarted(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 页面（html）经 Android.docFormAttachData 交来它唯一的附件，WebView 在 JavaBridge 线程上调用；在弹出的查看方式里选"查阅"，返回打开的下载页 */
	public static Intent readAttachment(Activity view, String html, final Consumer<String> docFormAttachData) throws Exception {
		final Matcher att = Pattern.compile("var ATT=\\[(\\{.*?\\})\\];").matcher(html);
		if (!att.find()) fail("no attachment");
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Thread bridge = new Thread(() -> docFormAttachData.accept(att.group(1)), "JavaBridge");
		bridge.start();
		bridge.join();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return nextStarted(view);
	}

	/** 视图树里全部文字，以换行相隔 */
	public static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** 第一个显示这段文字的控件 */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void click(Activity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
	}

	/** 向服务器提交表单，session 非空时带会话 cookie（为测试准备或核对数据） */
	public static String post(String url, String session, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		if (session != null) c.setRequestProperty("Cookie", "GOASESSID=" + session);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream o = c.getOutputStream();
		o.write(body.getBytes("UTF-8"));
		o.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}
}
