/*
 * Holds an attendance sign-in entry's day and name as strings.
 */
package com.td.model;

/**
 * 考勤签到model
 */
public class SignInfo {

	private String day;
	private String name;

	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
