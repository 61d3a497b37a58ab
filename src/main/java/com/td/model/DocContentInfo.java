/*
 * Holds a document's extension, name, file URL and upload URL together with four boolean
 * capability flags, each behind a getter and setter. The booleans start as false, so an instance
 * that was never filled reports no aip, no seal, no edit and no aip write until the matching
 * setter is called.
 */
package com.td.model;

public class DocContentInfo {
	private String fileExtension;
	private String fileName;
	private String fileUrl;
	private String uploadUrl;
	
	private boolean mIsHasAip;
	private boolean mIsCanSeal;
	private boolean mIsCanEdit;
	private boolean mIsAipCanWrite;
	
	/**
	 * Accessor names carry the field's m prefix, as in ismIsCanEdit and setmIsCanEdit, and the
	 * other three flags follow the same pattern.
	 */
	public boolean ismIsCanEdit() {
		return mIsCanEdit;
	}
	public void setmIsCanEdit(boolean mIsCanEdit) {
		this.mIsCanEdit = mIsCanEdit;
	}
	public String getFileExtension() {
		return fileExtension;
	}
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public boolean ismIsHasAip() {
		return mIsHasAip;
	}
	public void setmIsHasAip(boolean mIsHasAip) {
		this.mIsHasAip = mIsHasAip;
	}
	public boolean ismIsCanSeal() {
		return mIsCanSeal;
	}
	public void setmIsCanSeal(boolean mIsCanSeal) {
		this.mIsCanSeal = mIsCanSeal;
	}
	public String getUploadUrl() {
		return uploadUrl;
	}
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	public boolean ismIsAipCanWrite() {
		return mIsAipCanWrite;
	}
	public void setmIsAipCanWrite(boolean mIsAipCanWrite) {
		this.mIsAipCanWrite = mIsAipCanWrite;
	}
	
	
}
