/*
 * Data holder for one accident record that Android components can pass to each other as a Parcel.
 * It carries six string fields plus lists of cars, audit records and categorised images, and each
 * inner image list groups the pictures of one category. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, six strings and then the three lists, or values land
 * in the wrong fields.
 */
package com.zalrofen.accidentreatment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**                                                          
* 描述:事故单的数据                                                     
*/
public class AccidentInfo implements Parcelable{
 
	/** 事故单-单号 - accident_no */
	private String accident_no;
	/** 事故单-事故id - accident_id */
	private String accident_id;
	/** 事故单-事故时间 - accident_time */
	private String accident_time;
	/** 事故单-位置 - location */
	private String location;
	/** 案件提交的状态 - form */
	private String form;
	
	private String accident_claims;
	/** 案件中车辆信息 - carInfolist*/
	private List<CarInfo> carInfolist;
	/** 案件审核信息 - auditLogslist */
	private List<AuditLogs> auditLogslist;
	/** 案件图片信息 - imgInfolist
	 * 按分类的图片集合*/
	private List<List<ImgInfo>> imgInfolist;
	
	/**
	 * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<AccidentInfo> CREATOR = new Creator<AccidentInfo>() {

		@Override
		public AccidentInfo[] newArray(int size) {
			return new AccidentInfo[size];
		}
		
		@Override
		public AccidentInfo createFromParcel(Parcel source) {
			return new AccidentInfo(source);
		}
	};
	
	public AccidentInfo() {
	}
	
	/**
	 * Creates empty lists and fills them with readList, using this class's class loader to resolve
	 * the element classes that writeList wrote.
	 */
	public AccidentInfo(Parcel in) {
		accident_no=in.readString();
		accident_id=in.readString();
		accident_time=in.readString();
		location=in.readString();
		form=in.readString();
		accident_claims=in.readString();
		
		carInfolist = new ArrayList<CarInfo>();
		// These three reads follow the writeList calls in writeToParcel: cars, then audit records,
		// then images.
		in.readList(carInfolist, getClass().getClassLoader());

		auditLogslist = new ArrayList<AuditLogs>();
		in.readList(auditLogslist, getClass().getClassLoader());
		
		imgInfolist = new ArrayList<List<ImgInfo>>();
		in.readList(imgInfolist, getClass().getClassLoader());
	}


	public String getAccident_no() {
		return accident_no;
	}

	public void setAccident_no(String accident_no) {
		this.accident_no = accident_no;
	}

	public String getAccident_id() {
		return accident_id;
	}

	public void setAccident_id(String accident_id) {
		this.accident_id = accident_id;
	}

	public String getAccident_time() {
		return accident_time;
	}

	public void setAccident_time(String accident_time) {
		this.accident_time = accident_time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<CarInfo> getCarInfolist() {
		return carInfolist;
	}

	public void setCarInfolist(List<CarInfo> carInfolist) {
		this.carInfolist = carInfolist;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public List<AuditLogs> getAuditLogslist() {
		return auditLogslist;
	}

	public void setAuditLogslist(List<AuditLogs> auditLogslist) {
		this.auditLogslist = auditLogslist;
	}

	public List<List<ImgInfo>> getImgInfolist() {
		return imgInfolist;
	}

	public void setImgInfolist(List<List<ImgInfo>> imgInfolist) {
		this.imgInfolist = imgInfolist;
	}

	public String getAccident_claims() {
		return accident_claims;
	}

	public void setAccident_claims(String accident_claims) {
		this.accident_claims = accident_claims;
	}

	/**
	 * Static accessor that returns the same CREATOR field.
	 */
	public static Parcelable.Creator<AccidentInfo> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flag mask is zero.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accident_no);
		dest.writeString(accident_id);
		dest.writeString(accident_time);
		dest.writeString(location);
		dest.writeString(form);
		dest.writeString(accident_claims);
		
		// Each element, including every inner image list, goes through the Parcel's generic value
		// writer, so element types must be ones the Parcel can write.
		dest.writeList(carInfolist);
		dest.writeList(auditLogslist);
		dest.writeList(imgInfolist);
	}
}
