/*
 * Carries what identifies an attachment upload on a form: data id and value, form id, item id and
 * module. All are plain strings with getter and setter pairs and no validation.
 */
package com.td.model;

/**
 * 表单上传附件model
 */
public class FormUploadAttamentInfo {

	private String dataId;
	private String dataValue;
	private String formId;
	private String itemId;
	private String module;

	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getDataValue() {
		return dataValue;
	}
	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
}
