/*
 * Launches the camera and various pickers with startActivityForResult. The only value returned is
 * the camera's target file; results arrive in the caller's onActivityResult under the request
 * codes from MyConstans or those passed in. The shorter variants forward to the ones that take an
 * explicit request code. The remaining methods are path and file helpers: extension and name
 * extraction, readable sizes, choosing an attachment directory with a fallback, and recursive
 * copying of assets.
 */
package com.td.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.td.constans.MyConstans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件工具：拍照、相册、本地下载文件和SD卡文件的选择，以及文件名、大小、目录等处理。
 * 各选择器的请求码与调用方onActivityResult中一致（见MyConstans）。
 */
public class MyFileUtils {

	/** 下载目录文件选择界面，返回"files" */
	private static final String LOCAL_FILES_ACTIVITY = "com.td.list.LocalDownloadFilesActivity";
	/** 相册多选界面，返回"select_result" */
	private static final String IMAGE_SELECTOR_ACTIVITY = "me.nereo.multi_image_selector.MultiImageSelectorActivity";

	/**
	 * 拍照，请求码244，返回照片文件（拍照取消时文件不存在或为空）
	 */
	public static File takePhoto(Activity activity) {
		return takePhoto(activity, MyConstans.TAKE_PHOTO_REQUESTCODE);
	}

	public static File takePhoto(Activity activity, int requestCode) {
		File dir = new File(MyConstans.ALBUM_PATH + "Photos");
		// If the shared album folder is missing and cannot be created, the app's own pictures
		// folder is used instead.
		if (!dir.exists() && !dir.mkdirs()) {
			dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		// A millisecond timestamp keeps the names of successive photos distinct.
		File photoFile = new File(dir, DateUtils.formatMillsToDate3(System.currentTimeMillis()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		activity.startActivityForResult(intent, requestCode);
		// The file is returned at once, and the camera writes into it only if a picture is taken,
		// so callers check it when the result arrives.
		return photoFile;
	}

	/**
	 * 相册多选，请求码245，结果为"select_result"
	 */
	public static void gallery(Activity activity, int maxCount) {
		gallery(activity, maxCount, MyConstans.ABLUM_REQUESTCODE);
	}

	public static void gallery(Activity activity, int maxCount, int requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, IMAGE_SELECTOR_ACTIVITY);
		// These extras are passed under their names as-is, and their handling lies with the
		// selector activity.
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", maxCount);
		intent.putExtra("select_count_mode", 1);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从下载目录选择多个文件，请求码246，结果为"files"
	 */
	public static void getDownloadLocalFiles(Activity activity, int maxCount) {
		getDownloadLocalFiles(activity, maxCount, MyConstans.LOCAL_REQUESTCODE);
	}

	public static void getDownloadLocalFiles(Activity activity, int maxCount, int requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, LOCAL_FILES_ACTIVITY);
		intent.putExtra(MyConstans.CHOICE_FILE_KEY, true);
		intent.putExtra("count", maxCount);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从下载目录单选一个指定后缀的文件，请求码248，结果为"files"
	 */
	public static void getDownloadLocalFiles(Activity activity, int maxCount, String[] exts) {
		// This variant always uses the fixed extension request code and forces single choice,
		// whatever maxCount is.
		Intent intent = new Intent();
		intent.setClassName(activity, LOCAL_FILES_ACTIVITY);
		intent.putExtra(MyConstans.CHOICE_FILE_KEY, true);
		intent.putExtra("count", maxCount);
		intent.putExtra("exts", exts);
		intent.putExtra("isSingleChoice", true);
		activity.startActivityForResult(intent, MyConstans.LOCAL_WITH_EXTENSION_REQUESTCODE);
	}

	/**
	 * 用文件选择器选择SD卡中的文件，请求码247，结果为Constant.RESULT_INFO
	 */
	public static void getSDCardFiles(Activity activity, String bgColor, int maxCount) {
		getSDCardFiles(activity, bgColor, maxCount, MyConstans.SDCARD_REQUEST);
	}

	public static void getSDCardFiles(Activity activity, String bgColor, int maxCount, int requestCode) {
		new LFilePicker().withActivity(activity)
				.withRequestCode(requestCode)
				.withBackgroundColor(bgColor)
				.withMaxNum(maxCount)
				.start();
	}

	/**
	 * 用文件选择器选择指定后缀的文件，请求码249，结果为Constant.RESULT_INFO
	 */
	public static void getSDCardFiles(Activity activity, String bgColor, int maxCount, String[] exts) {
		// Multi-select is turned on only when maxCount is above 1.
		new LFilePicker().withActivity(activity)
				.withRequestCode(MyConstans.SDCARD_WITH_EXTENSION_REQUEST)
				.withBackgroundColor(bgColor)
				.withMutilyMode(maxCount > 1)
				.withMaxNum(maxCount)
				.withFileFilter(exts)
				.start();
	}

	/**
	 * 文件后缀名（小写，不含点），没有后缀时返回空串
	 */
	public static String getFileExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		// Only the last path segment is searched, so "a.b/c" has no extension.
		String name = new File(filename).getName();
		int dot = name.lastIndexOf('.');
		// A trailing dot also yields an empty string, while ".bashrc" gives "bashrc" and
		// "x.TAR.GZ" gives "gz".
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * 由路径取文件名
	 */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * 可读的文件大小，如"1.2 MB"
	 */
	public static String getReadableFileSize(long size) {
		if (size <= 0) {
			return "0 B";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The group is the power of 1024 not above size, capped at TB. 1,258,291 gives about 2.03,
		// so group 2 and "1.2 MB"; 1536 gives "1.5 KB".
		int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
	}

	/**
	 * 创建当前用户的附件目录：公共目录envDir（下载或文档）下的 OfficeData/alias，
	 * 无法创建时用应用自己的外部目录。返回目录路径。
	 */
	public static String createAttachmentBaseDir(Context context, String envDir, String alias) {
		// A null or empty alias leaves just OfficeData.
		String sub = "OfficeData" + (alias == null || alias.length() == 0 ? "" : File.separator + alias);
		File dir = new File(Environment.getExternalStoragePublicDirectory(envDir), sub);
		// An existing directory is reused, and only a failed mkdirs switches to the app-specific
		// directory.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(context.getExternalFilesDir(envDir), sub);
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 把assets中的目录assetDir复制到destDir，已存在且非空的文件不再复制
	 */
	public static void CopyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDir);
			if (names == null || names.length == 0) {
				return;
			}
			File dest = new File(destDir);
			dest.mkdirs();
			for (String name : names) {
				String assetPath = assetDir + "/" + name;
				String[] children = assets.list(assetPath);
				// An asset with children is treated as a directory and copied recursively into a
				// subfolder of the same name.
				if (children != null && children.length > 0) {
					CopyAssets(context, assetPath, new File(dest, name).getAbsolutePath());
					continue;
				}
				File outFile = new File(dest, name);
				// Existing non-empty files are skipped, so a repeat call copies only what is
				// missing.
				if (outFile.exists() && outFile.length() > 0) {
					continue;
				}
				InputStream in = assets.open(assetPath);
				OutputStream out = new FileOutputStream(outFile);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					// A partial file is deleted so the length check above does not later take it
					// as complete.
					outFile.delete();
					throw e;
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			// Any IOException ends the whole copy, leaving later assets uncopied, and is only
			// printed.
			e.printStackTrace();
		}
	}
}
