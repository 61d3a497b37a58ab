/*
 * Holds one related document as filled by Gson: id, title, type, detail link and its tab
 * configuration list. There are getters only, so values come from parsing, and any field missing
 * from the source stays null.
 */
package com.td.model;

import java.util.ArrayList;

/**
 * 公文关联文件model，由Gson解析
 */
public class DocRelationsInfo {

	private String q_id;
	private String doc_title;
	private String type;
	private String detail_url;
	private ArrayList<DocTabConfigInfo> tabconfig;

	public String getQ_id() {
		return q_id;
	}
	public String getDoc_title() {
		return doc_title;
	}
	public String getType() {
		return type;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public ArrayList<DocTabConfigInfo> getTabconfig() {
		return tabconfig;
	}
}
