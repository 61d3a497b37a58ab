/*
 * A reminder time option filled by Gson, with display text and a value, both getters only.
 */
package com.td.model;

/**
 * 提醒时间选项model，由Gson解析
 */
public class WarnTimeInfo {

	private String desc;
	private String value;

	public String getDesc() {
		return desc;
	}
	public String getValue() {
		return value;
	}
}
