/*
 * Serializable holder for a discussion entry's detail link, name and id, all strings; the fixed
 * serialVersionUID keeps stored forms readable only while it stays unchanged.
 */
package com.td.model;

import java.io.Serializable;

/**
 * 讨论区model
 */
public class DiscussAreaInfo implements Serializable{

	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = -3665354774215126313L;
	/**
	 * 讨论明细连接
	 */	
	private String comment_url;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 讨论id
	 */
	private String q_id;
	
	public String getComment_url() {
		return comment_url;
	}
	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	
	
}
