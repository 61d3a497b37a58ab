/*
 * Holds one message list row: id, user name, short name, type, unread count and time, all strings.
 * msg_time has a setter only.
 */
package com.td.model;

/**
 * 消息列表model
 */
public class MessageListInfo {

	private String id;
	private String user_name;
	private String short_name;
	private String type;
	/**
	 * Kept as a string, so callers parse it if they need a number.
	 */
	private String unread;
	private String msg_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUnread() {
		return unread;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
}
