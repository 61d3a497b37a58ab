// Stand-in for okhttputils (com.zhy:okhttputils): GET request builder; params go into the query.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

	@Override
	public Request createRequest() {
		String requestUrl = url;
		if (!params.isEmpty()) {
			HttpUrl parsed = HttpUrl.parse(url);
			if (parsed == null) {
				throw new IllegalArgumentException("invalid url: " + url);
			}
			HttpUrl.Builder b = parsed.newBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				b.addQueryParameter(e.getKey(), e.getValue());
			}
			requestUrl = b.build().toString();
		}
		return requestBuilder(requestUrl).get().build();
	}
}
