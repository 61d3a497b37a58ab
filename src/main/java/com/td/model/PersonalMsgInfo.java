/*
 * Holds a user's profile as strings: avatar, department, email, gangwei, is_top, mobile, oicq_no,
 * sex, signature, department phone, top_contact, name and user_priv. avatar has a setter only.
 * Every other field has a getter and setter pair and no validation.
 */
package com.td.model;

/**
 * 个人信息model
 */
public class PersonalMsgInfo {

	private String avatar;
	private String dept_name;
	private String email;
	private String gangwei;
	/**
	 * Kept as text, with no conversion to a boolean here.
	 */
	private String is_top;
	private String mobile_no;
	private String oicq_no;
	/**
	 * Stored as received, with no mapping to a label.
	 */
	private String sex;
	private String signature;
	private String tel_no_dept;
	/**
	 * Also a plain string, read and written unchanged.
	 */
	private String top_contact;
	private String user_name;
	private String user_priv;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGangwei() {
		return gangwei;
	}
	public void setGangwei(String gangwei) {
		this.gangwei = gangwei;
	}
	public String getIs_top() {
		return is_top;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public String getMobile_no() {
		return mobile_no;
	}
	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}
	public String getOicq_no() {
		return oicq_no;
	}
	public void setOicq_no(String oicq_no) {
		this.oicq_no = oicq_no;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getTel_no_dept() {
		return tel_no_dept;
	}
	public void setTel_no_dept(String tel_no_dept) {
		this.tel_no_dept = tel_no_dept;
	}
	public String getTop_contact() {
		return top_contact;
	}
	public void setTop_contact(String top_contact) {
		this.top_contact = top_contact;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_priv() {
		return user_priv;
	}
	public void setUser_priv(String user_priv) {
		this.user_priv = user_priv;
	}
}
