/*
 * Subclasses org.json.JSONObject only to offer its string constructor under this package's name.
 */
package com.td.lib;

import org.json.JSONException;

/**
 * 按文档中的顺序遍历键的JSONObject（Android的org.json.JSONObject本身即保持插入顺序）
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject(String json) throws JSONException {
		super(json);
	}
}
