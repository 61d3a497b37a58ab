// Stand-in for xUtils 2 (com.lidroid.xutils): handle of a running request; cancel() stops it and
// its callback.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {

	private final Call call;
	private volatile boolean cancelled;

	public HttpHandler(Call call) {
		this.call = call;
	}

	public void cancel() {
		cancelled = true;
		if (call != null) {
			call.cancel();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
