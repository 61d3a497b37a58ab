/*
 * Holds one lazily created xUtils HttpUtils; synchronized so concurrent first callers share one
 * instance.
 */
package com.td.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 共用的xUtils网络请求实例
 */
public class MyHttpUtils {

	private static HttpUtils httpUtils;

	public static synchronized HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
