/*
 * Plain holder for one forum post: id, subject, author, attachment flag, link and creation time.
 * All values are kept as strings with no checks or conversion, and each field stays null until its
 * setter is called.
 */
package com.td.model;

/**
 * 论坛帖子model
 */
public class BbsCardInfo {

	private String q_id;
	private String subject;
	private String create_user;
	/**
	 * Kept as text exactly as supplied, not as a boolean.
	 */
	private String has_attachment;
	private String url;
	private String create_time;

	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getCreate_user() {
		return create_user;
	}
	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}
	public String getHas_attachment() {
		return has_attachment;
	}
	public void setHas_attachment(String has_attachment) {
		this.has_attachment = has_attachment;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
