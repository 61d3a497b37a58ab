/*
 * Holds one application the user started: id, title, checker id and name, creation and send times,
 * detail link, flow id and type. All are strings with no checks. check_user and create_time have
 * setters only, so only check_user_name and send_time can be read back.
 */
package com.td.model;

/**
 * 我发起的申请model
 */
public class MystartInfo {

	private String q_id;
	private String title;
	private String check_user;
	private String check_user_name;
	private String create_time;
	private String detail_url;
	/**
	 * The flow id is kept as text, like every other field here.
	 */
	private String flow_id;
	private String send_time;
	private String type;

	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCheck_user(String check_user) {
		this.check_user = check_user;
	}
	public String getCheck_user_name() {
		return check_user_name;
	}
	public void setCheck_user_name(String check_user_name) {
		this.check_user_name = check_user_name;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public String getFlow_id() {
		return flow_id;
	}
	public void setFlow_id(String flow_id) {
		this.flow_id = flow_id;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
