/*
 * Static checks of external storage state and free space; "available" includes a read-only mount,
 * so code that writes must also check isSdCardReadOnly.
 */
package com.td.lib;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡状态检查（录音前使用）
 */
public class CommonUtils {

	// 录音文件至少需要的剩余空间
	private static final long MIN_FREE_BYTES = 1024 * 1024;

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * SD卡是否只读
	 */
	public static boolean isSdCardReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间是否足够存放录音
	 */
	public static boolean isSdCardStorageAvailable() {
		if (!isSdCardAvailable()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting before multiplying keeps the product a long: 1,048,576 blocks of 4096 bytes is 4
		// GiB, which would overflow an int.
		long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		return free >= MIN_FREE_BYTES;
	}
}
