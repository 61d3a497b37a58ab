/*
 * Process-wide OkHttp client that sends form POSTs asynchronously and hands each outcome to a
 * ResultCallback on the main thread through a main-looper Handler. onResponse gets the body text.
 * onError gets network failures, non-2xx statuses and body read failures. onError also gets any
 * IOException that onResponse itself throws. The single engine and its client are shared by every
 * caller.
 */
package com.td.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp请求引擎（单例），回调在主线程执行
 */
public class OkHttpEngine {

	private static OkHttpEngine mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mHandler;

	/**
	 * The context argument is not used here; timeouts are 15 s to connect and 20 s to read and to
	 * write.
	 */
	private OkHttpEngine(Context context) {
		mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.build();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized OkHttpEngine getInstance(Context context) {
		if (mInstance == null) {
			// Only the first call touches context, which must then be non-null; later calls return
			// the existing engine.
			mInstance = new OkHttpEngine(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 异步POST表单，cookie为完整的Cookie头（如 "GOASESSID=xxx"），可为空
	 */
	public void asynPostHttp(String url, FormBody body, String cookie, final ResultCallback callback) {
		Request.Builder builder = new Request.Builder().url(url).post(body);
		// The Cookie header is sent only when cookie is non-null and non-empty.
		if (cookie != null && cookie.length() > 0) {
			builder.addHeader("Cookie", cookie);
		}
		final Request request = builder.build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailure(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						// Non-2xx statuses take the same onError path as network failures.
						throw new IOException("HTTP " + response.code());
					}
					// The body is read on the OkHttp worker thread, so only the finished string
					// crosses to the main thread.
					final String result = response.body().string();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onResponse(result);
							} catch (IOException e) {
								callback.onError(request, e);
							}
						}
					});
				} catch (IOException e) {
					sendFailure(request, e, callback);
				} finally {
					// The finally block closes the response on every path, including the thrown
					// ones.
					response.close();
				}
			}
		});
	}

	private void sendFailure(final Request request, final Exception e, final ResultCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	public static abstract class ResultCallback {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(String response) throws IOException;
	}
}
