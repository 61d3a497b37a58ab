/*
 * Holds an alert's button text, content, icon, show value, title and content alignment, all as
 * plain strings behind matching getters and setters. Nothing is validated or converted here, so
 * values such as the show value or alignment stay raw strings whose meaning is left to whoever
 * reads them, and any field that was never set reads as null.
 */
package com.td.model;

public class AlertDataInfo {

	private String alert_button;
	private String alert_content;
	private String alert_icon;
	private String alert_show;
	private String alert_title;
	private String alert_content_align;
	
	
	public String getAlert_button() {
		return alert_button;
	}
	public void setAlert_button(String alert_button) {
		this.alert_button = alert_button;
	}
	public String getAlert_content() {
		return alert_content;
	}
	public void setAlert_content(String alert_content) {
		this.alert_content = alert_content;
	}
	public String getAlert_icon() {
		return alert_icon;
	}
	public void setAlert_icon(String alert_icon) {
		this.alert_icon = alert_icon;
	}
	public String getAlert_show() {
		return alert_show;
	}
	public void setAlert_show(String alert_show) {
		this.alert_show = alert_show;
	}
	
	public String getAlert_title() {
		return alert_title;
	}
	public void setAlert_title(String alert_title) {
		this.alert_title = alert_title;
	}
	public String getAlert_content_align() {
		return alert_content_align;
	}
	public void setAlert_content_align(String alert_content_align) {
		this.alert_content_align = alert_content_align;
	}

	
}
