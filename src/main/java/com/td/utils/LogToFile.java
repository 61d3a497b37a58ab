/*
 * i and e log to logcat, then append a timestamped line with the level letter and tag to the file
 * set by init. Before init, only logcat receives messages.
 */
package com.td.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志同时写到logcat和应用目录下的日志文件 log.txt
 */
@SuppressLint("SimpleDateFormat")
public class LogToFile {

	private static File logFile;

	public static void init(Context context) {
		File dir = context.getExternalFilesDir("Logs");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "Logs");
		}
		dir.mkdirs();
		logFile = new File(dir, "log.txt");
	}

	public static void i(String tag, String msg) {
		// valueOf turns a null message into "null" before it is passed to logcat.
		Log.i(tag, String.valueOf(msg));
		writeToFile('I', tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		writeToFile('E', tag, msg);
	}

	/**
	 * Synchronized so that lines from concurrent callers are not interleaved in the file.
	 */
	private static synchronized void writeToFile(char level, String tag, String msg) {
		// 未初始化时只写logcat
		if (logFile == null) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " " + level + "/" + tag + ": " + msg + "\n";
		FileWriter writer = null;
		try {
			// The file is opened in append mode for each line, so it keeps growing across runs.
			writer = new FileWriter(logFile, true);
			writer.write(line);
		} catch (IOException e) {
			Log.e("LogToFile", "write log failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
