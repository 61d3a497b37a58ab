/*
 * Reads and writes files under a fixed "TongDa" folder on external storage, whose path is resolved
 * once when the class loads, and checks whether a document extension is supported.
 */
package com.td.lib;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡文件读写工具
 */
public class FileUtil {

	// 应用在SD卡上的目录
	private static final String SDPATH = Environment.getExternalStorageDirectory()
			+ File.separator + "TongDa" + File.separator;

	/**
	 * 取SD卡应用目录下的文件（不一定存在）
	 */
	public static File getFile(String name) {
		return new File(SDPATH + name);
	}

	/**
	 * 把输入流写到SD卡应用目录下的文件；流为null时保留原文件
	 */
	public static void write2SDFromInput(String name, InputStream input) throws IOException {
		if (input == null) {
			return;
		}
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 先写临时文件，写完再替换，下载中断时不破坏旧文件
		File temp = new File(SDPATH + name + ".tmp");
		FileOutputStream output = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			// Both streams are closed even if copying fails; the input is closed here, so callers
			// must not reuse it.
			output.close();
			input.close();
		}
		File file = getFile(name);
		// Deleting first clears the way for renaming the temp file over an existing one.
		file.delete();
		temp.renameTo(file);
	}

	/**
	 * 以UTF-8读出SD卡应用目录下文件的全部内容，读不到时为""
	 */
	public static String readDataFromSD(String name) {
		try {
			FileInputStream input = new FileInputStream(getFile(name));
			// UTF-8 is fixed; a missing file throws FileNotFoundException, which is an
			// IOException, so it also yields "".
			return new String(getFileByte(input), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读出流的全部字节并关闭流
	 */
	public static byte[] getFileByte(FileInputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			input.close();
		}
		return out.toByteArray();
	}

	/**
	 * 该扩展名的文件能否用WPS打开
	 */
	public static boolean isWpsCanOpen(String ext) {
		if (ext == null) {
			return false;
		}
		ext = ext.toLowerCase();
		return "doc".equals(ext) || "docx".equals(ext) || "xls".equals(ext)
				|| "xlsx".equals(ext) || "ppt".equals(ext) || "pptx".equals(ext)
				|| "txt".equals(ext) || "pdf".equals(ext);
	}
}
