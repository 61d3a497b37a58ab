// Stand-in for xUtils 2 (com.lidroid.xutils): headers and body parameters of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.add(new String[]{name, value});
	}

	public void setHeader(String name, String value) {
		for (Iterator<String[]> it = headers.iterator(); it.hasNext(); ) {
			if (it.next()[0].equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		headers.add(new String[]{name, value});
	}

	public void addBodyParameter(String name, String value) {
		// A repeated name overwrites the earlier value in this stub, while xUtils 2 keeps both
		// pairs.
		bodyParams.put(name, value);
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}
}
