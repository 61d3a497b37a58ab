/*
 * A singleton records uncaught exceptions to a log file before passing them on. init saves the
 * previous default handler and installs this one in its place. On a crash it writes device
 * information and the stack trace, then delegates to the saved handler if there was one.
 */
package com.td.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈写入应用目录下的 crash 文件，再交给系统默认处理
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept rather than the caller's context.
		mContext = context.getApplicationContext();
		// 重复初始化时不把自己当作默认处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, before the saved default handler runs.
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			File dir = mContext.getExternalFilesDir("crash");
			if (dir == null) {
				dir = new File(mContext.getFilesDir(), "crash");
			}
			dir.mkdirs();
			// Names resolve only to the second, so a second crash within the same second
			// overwrites the file.
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println(time + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
					+ " Android " + android.os.Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// A failure to write is only logged, so the exception still reaches the saved handler.
			Log.e(TAG, "save crash info failed", e);
		}
	}
}
