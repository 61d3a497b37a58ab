/*
 * Shows a titled message with a single confirm button that only closes the dialog.
 */
package com.td.lib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 简单的提示对话框
 */
public class DialogUtils {

	/**
	 * 显示只有"确定"按钮的提示框
	 */
	public static void showDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
