// Stand-in for xUtils 2 (com.lidroid.xutils), which Maven Central does not serve.
// Only the members the project calls; requests and downloads really go out over okhttp and the
// callbacks run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		Request.Builder builder = new Request.Builder();
		if (method == HttpRequest.HttpMethod.GET) {
			HttpUrl parsed = HttpUrl.parse(url);
			if (parsed == null) {
				return fail(callBack, new HttpException("invalid url: " + url));
			}
			HttpUrl.Builder urlBuilder = parsed.newBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
					urlBuilder.addQueryParameter(e.getKey(), e.getValue());
				}
			}
			builder.url(urlBuilder.build()).get();
		} else {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
					form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
			try {
				builder.url(url).post(form.build());
			} catch (IllegalArgumentException e) {
				return fail(callBack, new HttpException(e.getMessage()));
			}
		}
		if (params != null) {
			for (String[] h : params.getHeaders()) {
				builder.addHeader(h[0], h[1] == null ? "" : h[1]);
			}
		}
		return enqueue(builder.build(), null, callBack);
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		Request request;
		try {
			request = new Request.Builder().url(url).get().build();
		} catch (IllegalArgumentException e) {
			return fail(callBack, new HttpException(e.getMessage()));
		}
		return enqueue(request, new File(target), callBack);
	}

	private <T> HttpHandler<T> fail(final RequestCallBack<T> callBack, final HttpException error) {
		HttpHandler<T> handler = new HttpHandler<T>(null);
		if (callBack != null) {
			callBack.onStart();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			});
		}
		return handler;
	}

	private <T> HttpHandler<T> enqueue(Request request, final File target, final RequestCallBack<T> callBack) {
		Call call = client.newCall(request);
		final HttpHandler<T> handler = new HttpHandler<T>(call);
		if (callBack != null) {
			callBack.onStart();
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				deliverFailure(handler, callBack, new HttpException(e.getMessage(), e));
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					if (!response.isSuccessful()) {
						deliverFailure(handler, callBack, new HttpException(response.code() + " " + response.message()));
						return;
					}
					Object result;
					if (target != null) {
						File parent = target.getParentFile();
						if (parent != null && !parent.exists()) {
							parent.mkdirs();
						}
						// No progress is reported while the file is copied, since onLoading is
						// never called here; xUtils calls it as a download proceeds.
						InputStream in = response.body().byteStream();
						FileOutputStream out = new FileOutputStream(target);
						try {
							byte[] buf = new byte[8192];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						} finally {
							out.close();
							in.close();
						}
						result = target;
					} else {
						result = response.body().string();
					}
					final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null && !handler.isCancelled()) {
								callBack.onSuccess(info);
							}
						}
					});
				} catch (IOException e) {
					deliverFailure(handler, callBack, new HttpException(e.getMessage(), e));
				} finally {
					response.close();
				}
			}
		});
		return handler;
	}

	private <T> void deliverFailure(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null && !handler.isCancelled()) {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
