/*
 * Album group data: a bucket name, its ImageItem list and a separately set count.
 */
package com.td.dynamic.selectpictrue;

import java.util.List;

/**
 * 
 * @explain  封装相片组的数据对象
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
