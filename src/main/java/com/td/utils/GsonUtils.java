/*
 * Lazily creates one Gson under the class lock and returns it to every caller.
 */
package com.td.utils;

import com.google.gson.Gson;

/**
 * 共用的Gson实例
 */
public class GsonUtils {

	private static Gson gson;

	public static synchronized Gson getInstance() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
