/*
 * Reuses the path chooser in file mode, taking its start folder, suffix filter and directory
 * switch from extras rather than the intent data, and returns the chosen file only under "file".
 */
package com.td.lib;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * 按类型选择文件：extras为起始目录"path"、扩展名"type"（如".sel"）和是否显示目录
 * "hasDirectory"；选中的文件路径放在"file"中返回。不带extras时为浏览全部文件
 */
public class ChooseTypeFileManager extends MyFilePathChooser {

	@Override
	protected void readExtras(Intent intent) {
		chooseFile = true;
		typeFilter = intent.getStringExtra("type");
		hasDirectory = intent.getBooleanExtra("hasDirectory", true);
		String path = intent.getStringExtra("path");
		File start = path != null ? new File(path) : null;
		// A missing "path", or one that is not a directory, falls back to the external storage
		// root.
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		currentDir = start;
	}

	@Override
	protected void returnPath(String path) {
		Intent data = new Intent();
		// Unlike the base class, this sets no "path" or "resultPath" extras and always reports
		// RESULT_OK.
		data.putExtra("file", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
