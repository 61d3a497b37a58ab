// Stand-in for okhttputils (com.zhy:okhttputils): one built request, executed asynchronously with
// its callback run on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	private final OkHttpRequestBuilder builder;
	private Call call;

	public RequestCall(OkHttpRequestBuilder builder) {
		this.builder = builder;
	}

	public Call getCall() {
		return call;
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	public void execute(final Callback callback) {
		final int id = 0;
		Request request = builder.createRequest();
		call = OkHttpUtils.getOkHttpClient().newCall(request);
		if (callback != null) {
			callback.onBefore(request, id);
		}
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				sendFail(c, e, callback, id);
			}

			@Override
			public void onResponse(final Call c, Response response) {
				try {
					if (c.isCanceled()) {
						sendFail(c, new IOException("Canceled!"), callback, id);
						return;
					}
					if (!response.isSuccessful()) {
						sendFail(c, new IOException("request failed , reponse's code is : " + response.code()), callback, id);
						return;
					}
					final Object result = callback == null ? null : callback.parseNetworkResponse(response, id);
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResponse(result, id);
								callback.onAfter(id);
							}
						}
					});
				} catch (Exception e) {
					sendFail(c, e, callback, id);
				} finally {
					if (response.body() != null) {
						response.body().close();
					}
				}
			}
		});
	}

	private static void sendFail(final Call c, final Exception e, final Callback callback, final int id) {
		if (callback == null) return;
		OkHttpUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onError(c, e, id);
				callback.onAfter(id);
			}
		});
	}
}
