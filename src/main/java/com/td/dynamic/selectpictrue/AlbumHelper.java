/*
 * A process-wide singleton that queries the media store for external images and groups them into
 * buckets by bucket id, attaching thumbnail paths from a separate thumbnail query. init must be
 * called with a Context before the first list request, because both queries use the stored
 * ContentResolver. The grouped result is cached until a refresh is requested.
 */
package com.td.dynamic.selectpictrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册：按相册（bucket）分组的图片列表
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	// 相册id -> 相册，保持查询顺序
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set after the first build even when the queries return nothing, so an empty result is cached
	 * as well.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context's resolver is kept, and later init calls change nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 图片id -> 缩略图路径
	 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// If the thumbnail table holds several rows for one image id, the last row read
				// wins.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		HashMap<String, String> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		// Newest files come first, so each bucket's first item, used as its cover, is its most
		// recent image. Bucket order follows the first image seen for each bucket.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(1);
				String bucketName = cur.getString(2);
				String path = cur.getString(3);
				// 记录还在但文件已删除的图片不列出
				if (path == null || !new File(path).exists()) {
					continue;
				}
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				// count rises together with imageList, so the two always agree.
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 相册列表；refresh为true时重新查询，否则用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list over the cached buckets; the ImageBucket objects themselves are
		// shared with the cache.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
