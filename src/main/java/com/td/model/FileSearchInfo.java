/*
 * Holds one file search hit: id, q_id, name, extension, update time and link, all strings. id and
 * url have setters only, while the other four can also be read back.
 */
package com.td.model;

/**
 * 文件搜索结果model
 */
public class FileSearchInfo {

	private String id;
	private String q_id;
	private String name;
	private String file_ext;
	/**
	 * Kept as the text supplied, with no date parsing here.
	 */
	private String update_time;
	private String url;

	public void setId(String id) {
		this.id = id;
	}
	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFile_ext() {
		return file_ext;
	}
	public void setFile_ext(String file_ext) {
		this.file_ext = file_ext;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
