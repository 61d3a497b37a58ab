/*
 * Holds a person's id, name and priv_name as strings, each null until set.
 */
package com.td.model;

/**
 * 人员model
 */
public class PersonInfo {

	private String id;
	private String name;
	private String priv_name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPriv_name() {
		return priv_name;
	}
	public void setPriv_name(String priv_name) {
		this.priv_name = priv_name;
	}
}
