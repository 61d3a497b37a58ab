package com.zalrofen.accidentreatment;

import android.os.Parcel;
import android.os.Parcelable;

/**
* 描述:事故单中一辆车的数据
*/
public class CarInfo implements Parcelable{

	/** 当事人 - name */
	private String name;
	/** 车牌号 - car_no */
	private String car_no;
	/** 驾驶证号 - driver_licence */
	private String driver_licence;
	/** 碰撞部位 - hit_part */
	private String hit_part;
	/** 保险公司 - insurance_company */
	private String insurance_company;
	/** 保单号 - insurance_no */
	private String insurance_no;
	/** 车辆记录id - id */
	private String uid;

	public CarInfo() {
	}

	public CarInfo(Parcel in) {
		name=in.readString();
		car_no=in.readString();
		driver_licence=in.readString();
		hit_part=in.readString();
		insurance_company=in.readString();
		insurance_no=in.readString();
		uid=in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public String getDriver_licence() {
		return driver_licence;
	}

	public void setDriver_licence(String driver_licence) {
		this.driver_licence = driver_licence;
	}

	public String getHit_part() {
		return hit_part;
	}

	public void setHit_part(String hit_part) {
		this.hit_part = hit_part;
	}

	public String getInsurance_company() {
		return insurance_company;
	}

	public void setInsurance_company(String insurance_company) {
		this.insurance_company = insurance_company;
	}

	public String getInsurance_no() {
		return insurance_no;
	}

	public void setInsurance_no(String insurance_no) {
		this.insurance_no = insurance_no;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(car_no);
		dest.writeString(driver_licence);
		dest.writeString(hit_part);
		dest.writeString(insurance_company);
		dest.writeString(insurance_no);
		dest.writeString(uid);
	}

	public static final Parcelable.Creator<CarInfo> CREATOR = new Creator<CarInfo>() {

		@Override
		public CarInfo[] newArray(int size) {
			return new CarInfo[size];
		}

		@Override
		public CarInfo createFromParcel(Parcel source) {
			return new CarInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
