// Stand-in for okhttputils (com.zhy:okhttputils): the part shared by its GET and POST builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

	protected String url;
	protected final Map<String, String> headers = new LinkedHashMap<String, String>();
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	public T addHeader(String key, String val) {
		headers.put(key, val);
		return (T) this;
	}

	public T addParams(String key, String val) {
		params.put(key, val);
		return (T) this;
	}

	public RequestCall build() {
		return new RequestCall(this);
	}

	/** Builds the okhttp request; called when the request is executed. */
	public abstract Request createRequest();

	protected Request.Builder requestBuilder(String requestUrl) {
		Request.Builder builder = new Request.Builder().url(requestUrl);
		for (Map.Entry<String, String> e : headers.entrySet()) {
			builder.addHeader(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		return builder;
	}
}
