/*
 * Holds a preview image's id, link and name. name can be set but has no getter.
 */
package com.td.model;

/**
 * 图片预览model
 */
public class Images {

	private String imageId;
	private String url;
	private String name;

	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setName(String name) {
		this.name = name;
	}
}
