/*
 * Reads a whole file into memory or writes bytes to a path, turning failures into a null result or
 * the string "false".
 */
package com.td.lib;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class DocOperate {
	private final static String SDPATH = Environment
			.getExternalStorageDirectory() + "/caltemex/";

	/*
	 * 根据路径获取文件
	 * @param path 文件的路径
	 * @return byte[] 文件的内容
	 */
	public static byte[] getDoc(String path) {
		return openDoc(path);
	}

	/*
	 * 根据路径获取文件
	 * @param fileName 文件的路径
	 * @return byte[] 文件的内容，失败时为null
	 */
	private static byte[] openDoc(String fileName) {
		// Stays null if opening or reading fails, since every exception is printed and swallowed.
		byte[] buff = null;
		try {
			FileInputStream fi = new FileInputStream(new File(fileName));
			buff = FileUtil.getFileByte(fi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buff;
	}

	/**
	 * 在指定路径创建文件并写入内容
	 */
	public static String saveDoc(String filename, byte[] filecontent) {
		File file = null;

		try {
			System.out.println("函数-DocOperate()-文件已保存在======" + filename);
			file = new File(filename);
			// createNewFile returns false when the file exists; FileOutputStream then truncates
			// and overwrites it.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(filecontent);

		} catch (Exception e) {
			e.printStackTrace();
			// Results are the strings "true" and "false", so callers compare text, not booleans.
			return ("false");
		}
		return "true";
	}

}
