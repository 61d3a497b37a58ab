package com.zalrofen.accidentreatment;

import android.os.Parcel;
import android.os.Parcelable;

/**
* 描述:服务器上一张照片的数据
*/
public class ImgInfo implements Parcelable{

	/** 照片id - id */
	private String id;
	/** 照片分类 - category */
	private String category;
	/** 照片地址 - file_name */
	private String file_name;

	public ImgInfo() {
	}

	public ImgInfo(Parcel in) {
		id=in.readString();
		category=in.readString();
		file_name=in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(category);
		dest.writeString(file_name);
	}

	public static final Parcelable.Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {

		@Override
		public ImgInfo[] newArray(int size) {
			return new ImgInfo[size];
		}

		@Override
		public ImgInfo createFromParcel(Parcel source) {
			return new ImgInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
