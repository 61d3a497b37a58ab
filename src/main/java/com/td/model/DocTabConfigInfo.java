/*
 * A key/value string pair for a document tab. It is Serializable with serialVersionUID fixed at 1,
 * so a list of them can travel in an Intent extra.
 */
package com.td.model;

import java.io.Serializable;

/**
 * 公文标签配置model，列表作为intent附加数据传递
 */
public class DocTabConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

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
