package com.zalrofen.Illegalparking;

/**
 * 描述:违停记录的数据
 */
public class IllegalParking {

	/** 违停编号 */
	private String the_no;
	/** 车牌号码 */
	private String car_no;
	/** 车身颜色 */
	private String car_color;
	/** 车辆类型 */
	private String car_type;
	/** 车牌颜色 */
	private String car_no_color;
	/** 违停时间 */
	private String illegal_time;
	/** 违停地点 */
	private String illegal_location;
	/** 路口代码 */
	private String lkdm;
	/** 路段代码 */
	private String lddm;
	/** 米数 */
	private String mi;

	public String getThe_no() {
		return the_no;
	}

	public void setThe_no(String the_no) {
		this.the_no = the_no;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public String getCar_color() {
		return car_color;
	}

	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_no_color() {
		return car_no_color;
	}

	public void setCar_no_color(String car_no_color) {
		this.car_no_color = car_no_color;
	}

	public String getIllegal_time() {
		return illegal_time;
	}

	public void setIllegal_time(String illegal_time) {
		this.illegal_time = illegal_time;
	}

	public String getIllegal_location() {
		return illegal_location;
	}

	public void setIllegal_location(String illegal_location) {
		this.illegal_location = illegal_location;
	}

	public String getLkdm() {
		return lkdm;
	}

	public void setLkdm(String lkdm) {
		this.lkdm = lkdm;
	}

	public String getLddm() {
		return lddm;
	}

	public void setLddm(String lddm) {
		this.lddm = lddm;
	}

	public String getMi() {
		return mi;
	}

	public void setMi(String mi) {
		this.mi = mi;
	}
}
