/*
 * Starts the camera app to write a JPEG into a fixed photo folder on external storage. It returns
 * the generated file name, so the caller can find the photo when the result for requestCode
 * arrives.
 */
package com.td.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用相机拍照，照片存在SD卡的固定目录
 */
public class TakePhotoUtils {

	/** 照片目录，以分隔符结尾 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ File.separator + "TongDa" + File.separator + "photo" + File.separator;

	/** 照片目录 */
	public static File PHOTO_DIR = new File(SDPATH);

	/**
	 * 启动相机，照片保存为SDPATH下的新文件，返回文件名
	 */
	public static String doTakePhoto1(Activity activity, int requestCode) {
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		// The file name is the current time in milliseconds plus ".jpg".
		String name = System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera to save the full-size image to this file instead of
		// returning a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDPATH + name)));
		activity.startActivityForResult(intent, requestCode);
		return name;
	}
}
