/*
 * Short, long, UI-thread and timed toast helpers.
 */
package com.td.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showForLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 在主线程中显示，可在子线程调用
	 */
	public static void showInMainThread(final Activity activity, final String msg) {
		// runOnUiThread runs the task at once when already on the UI thread and otherwise posts
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示指定时长（毫秒）后取消
	 */
	public static void showTime(Context context, String msg, int duration) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
		// The cancel is posted on the main looper after duration ms. Because the toast is
		// LENGTH_SHORT, only durations shorter than that shorten it.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
