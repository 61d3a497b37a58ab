/*
 * Holds a notification module's name and index, both with setters only.
 */
package com.td.model;

/**
 * 通知模块model
 */
public class NotifyModelInfo {

	private String modelName;
	private int modelIndex;

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setModelIndex(int modelIndex) {
		this.modelIndex = modelIndex;
	}
}
