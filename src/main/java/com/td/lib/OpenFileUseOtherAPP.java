/*
 * Hands a local file to another installed app. It builds an ACTION_VIEW intent whose MIME type
 * comes from the file extension and shows a chooser. When no app can take the intent, it shows a
 * toast.
 */
package com.td.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * 按文件类型交给手机上的其他应用打开
 */
public class OpenFileUseOtherAPP {

	public static void openFile(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-Activity context. The chooser intent gets the flag
		// too, because it is the intent actually started.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			context.startActivity(Intent.createChooser(intent, "选择打开方式")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	// 按扩展名取MIME类型，未知类型为"*/*"
	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "*/*";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
