/*
 * Downloads one URL to a local file on a worker thread while showing a percentage, then finishes
 * with the file path and MIME type as its result. onCreate works out the cookie, a sanitised file
 * name and the target folder before starting. download streams into a .part file and renames it
 * when complete. onDownloadEnd runs once on the UI thread to set the result, show a toast when no
 * caller waits, and close. The volatile finished flag and the call cancellation in onDestroy stop
 * a late completion from acting on a closed screen.
 */
package com.td.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.constans.MyConstans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 附件和升级包的下载界面。
 * 附加数据：url、filename、cookie（会话值；未给出时用登录保存的会话，给出null则不带会话）、
 * attachOperate（"read"存到预览目录ReadDownloadFiles，"download"存到附件目录AttachmentRoot）、
 * editPath（指定保存目录，优先）。
 * 结束时返回结果码0和 filepath（失败时为空串）、mimetype；由调用方打开文件。
 * 不需要结果（startActivity启动）时用吐司提示保存位置。
 */
public class downloadprogress extends Activity {

	private ProgressBar pb;
	private TextView tv;
	private Call call;
	private volatile boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the dialog-style window doesn't close it and abort the download.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.downloadprogress);
		pb = (ProgressBar) findViewById(R.id.down_pb);
		tv = (TextView) findViewById(R.id.tv);

		// 未完成就返回时，调用方也能拿到空的filepath
		returnResult("", "");

		Intent intent = getIntent();
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		String url = intent.getStringExtra("url");
		// hasExtra separates a missing cookie, which falls back to the saved session, from an
		// explicit null, which sends no Cookie header.
		String session = intent.hasExtra("cookie") ? intent.getStringExtra("cookie")
				: shared.getString("Psession", "");
		String fileName = safeFileName(intent.getStringExtra("filename"), url);

		String dirPath = intent.getStringExtra("editPath");
		if (TextUtils.isEmpty(dirPath)) {
			String operate = intent.getStringExtra(MyConstans.ATTACHE_OPERATE_WAYS);
			if (MyConstans.DOWNLOAD_OPEREAT_EXTRA.equals(operate)) {
				dirPath = shared.getString(MyConstans.ALL_ATTACHMENTS_PATH_SP_NAME, "");
			} else {
				dirPath = shared.getString(MyConstans.READ_DOWNLOAD_FILES_SP_NAME, "");
			}
		}
		if (TextUtils.isEmpty(dirPath)) {
			// 还没有登录（如下载升级包）时存到应用自己的下载目录
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// Falls back to internal storage when external storage is unavailable.
			dirPath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
		}
		if (TextUtils.isEmpty(url)) {
			// With no URL the screen ends at once with the empty failure result.
			onDownloadEnd(null);
			return;
		}
		// Asking for identity encoding keeps OkHttp from transparently gunzipping the body, so
		// contentLength matches the bytes read and progress can be computed.
		Request.Builder builder = new Request.Builder().url(url).addHeader("Accept-Encoding", "identity");
		if (!TextUtils.isEmpty(session)) {
			builder.addHeader("Cookie", getString(R.string.sessid_name) + "=" + session);
		}
		download(builder.build(), new File(dirPath, fileName));
	}

	/** 文件名只取最后一段，没有时从地址或时间生成 */
	private static String safeFileName(String name, String url) {
		// Keeps only the last path segment, so a name like a\b/c.pdf becomes c.pdf before it is
		// joined to dirPath.
		String base = name == null ? "" : new File(name.replace('\\', '/')).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			String path = url == null ? "" : android.net.Uri.parse(url).getLastPathSegment();
			// An empty name, "." or ".." falls back to the URL's last path segment, or else to the
			// current time in milliseconds.
			base = TextUtils.isEmpty(path) ? String.valueOf(System.currentTimeMillis()) : path;
		}
		return base;
	}

	private void download(Request request, final File target) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build();
		call = client.newCall(request);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File result = null;
				// Bytes go to a .part sibling first, so the target name only ever holds a complete
				// file.
				File part = new File(target.getAbsolutePath() + ".part");
				try {
					Response response = call.execute();
					try {
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code());
						}
						ResponseBody body = response.body();
						long total = body.contentLength();
						target.getParentFile().mkdirs();
						InputStream in = body.byteStream();
						OutputStream out = new FileOutputStream(part);
						try {
							byte[] buf = new byte[8192];
							long done = 0;
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
								done += len;
								// Without a known length (-1) no progress is shown; for example,
								// 512 of 2048 bytes shows 25%.
								if (total > 0) {
									showProgress((int) (done * 100 / total));
								}
							}
						} finally {
							out.close();
						}
						// An existing file at the target is deleted first so the rename can take
						// its place.
						if (target.exists()) {
							target.delete();
						}
						if (!part.renameTo(target)) {
							throw new IOException("rename failed: " + target);
						}
						result = target;
					} finally {
						response.close();
					}
				} catch (IOException e) {
					// Any failure, including cancellation from onDestroy, removes the partial file
					// and reports null.
					part.delete();
				}
				final File file = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onDownloadEnd(file);
					}
				});
			}
		}).start();
	}

	private void showProgress(final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pb.setProgress(percent);
				tv.setText(getString(R.string.loading_has_beencompleted) + percent + "%");
			}
		});
	}

	private void onDownloadEnd(File file) {
		if (finished) {
			// Runs once: a second call, or any call after onDestroy, is ignored.
			return;
		}
		finished = true;
		if (file == null) {
			returnResult("", "");
			// No calling activity means the screen was started without expecting a result, so the
			// outcome is shown in a toast instead.
			if (getCallingActivity() == null) {
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
			}
		} else {
			String name = file.getName();
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			returnResult(file.getAbsolutePath(), mime == null ? "*/*" : mime);
			if (getCallingActivity() == null) {
				Toast.makeText(this, getString(R.string.download_success) + file.getAbsolutePath(),
						Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}

	private void returnResult(String filepath, String mimetype) {
		Intent data = new Intent();
		data.putExtra("filepath", filepath);
		data.putExtra("mimetype", mimetype);
		// The result code is always 0; callers tell success by a non-empty filepath.
		setResult(0, data);
	}

	@Override
	protected void onDestroy() {
		// 中途退出时取消下载
		finished = true;
		if (call != null) {
			call.cancel();
		}
		super.onDestroy();
	}
}
