/*
 * Holds one calendar entry as four plain strings (date, start time, end time and text) with no
 * parsing or validation, so any format checks fall to whoever fills or reads it.
 */
package com.td.lib;

/**
 * 手机日历中的一条日程
 */
public class CalenderModel {

	private String cal_date;
	private String cal_time;
	private String end_time;
	private String content;

	public String getCal_date() {
		return cal_date;
	}

	public void setCal_date(String cal_date) {
		this.cal_date = cal_date;
	}

	public String getCal_time() {
		return cal_time;
	}

	public void setCal_time(String cal_time) {
		this.cal_time = cal_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
