/*
 * Stores one record as strings: id, title and creation time, then an arrival group and a leave
 * group that each hold a time, an address, a latitude and a longitude, plus a detail URL.
 * Coordinates are kept as String, so no numeric parsing or range check happens here, and any field
 * never set reads as null.
 */
package com.td.model;

public class OutRecordInfo {

	private String id;
	private String title;
	private String create_time;
	
	/**
	 * Arrival fields are set independently of each other, so a record can hold an arrival time
	 * with no address or coordinates.
	 */
	private String arrive_time;
	private String arrive_address;
	private String arrive_latitude;
	private String arrive_longitude;
	
	/**
	 * Leave fields mirror the arrival group one for one.
	 */
	private String leave_time;
	private String leave_address;
	private String leave_latitude;
	private String leave_longitude;
	
	/**
	 * Link to the record's detail page, stored exactly as given.
	 */
	private String detail_url;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getArrive_time() {
		return arrive_time;
	}
	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}
	public String getArrive_address() {
		return arrive_address;
	}
	public void setArrive_address(String arrive_address) {
		this.arrive_address = arrive_address;
	}
	public String getArrive_latitude() {
		return arrive_latitude;
	}
	public void setArrive_latitude(String arrive_latitude) {
		this.arrive_latitude = arrive_latitude;
	}
	public String getArrive_longitude() {
		return arrive_longitude;
	}
	public void setArrive_longitude(String arrive_longitude) {
		this.arrive_longitude = arrive_longitude;
	}
	public String getLeave_time() {
		return leave_time;
	}
	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}
	public String getLeave_address() {
		return leave_address;
	}
	public void setLeave_address(String leave_address) {
		this.leave_address = leave_address;
	}
	public String getLeave_latitude() {
		return leave_latitude;
	}
	public void setLeave_latitude(String leave_latitude) {
		this.leave_latitude = leave_latitude;
	}
	public String getLeave_longitude() {
		return leave_longitude;
	}
	public void setLeave_longitude(String leave_longitude) {
		this.leave_longitude = leave_longitude;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	
	
}
