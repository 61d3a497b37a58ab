/*
 * Serializable data for one picture: its id, thumbnail path, full image path and a selection flag
 * that starts false.
 */
package com.td.dynamic.selectpictrue;

import java.io.Serializable;

/**
 * @explain 传递数据 单个图像
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
