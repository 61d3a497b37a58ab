/*
 * A common phrase (id and content) filled by Gson. It is Serializable with a fixed
 * serialVersionUID so it can be passed in an Intent.
 */
package com.td.model;

import java.io.Serializable;

/**
 * 常用短语model，由Gson解析，作为intent附加数据传递
 */
public class PhaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String q_id;
	private String content;

	public String getQ_id() {
		return q_id;
	}
	public String getContent() {
		return content;
	}
}
