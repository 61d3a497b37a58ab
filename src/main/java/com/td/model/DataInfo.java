/*
 * A key/value pair of strings for one selection entry, each null until set.
 */
package com.td.model;

/**
 * 选择框数据model（键、值）
 */
public class DataInfo {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
