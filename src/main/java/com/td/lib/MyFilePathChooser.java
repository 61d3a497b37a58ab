/*
 * Browses the file system in a list and returns either a directory, through the OK button, or a
 * file, by tapping it. onCreate first lets readExtras set currentDir and the mode flags, then
 * builds the title and buttons from them and shows the start folder. showDir rebuilds two parallel
 * lists, entries for files and names for labels, which share indexes with the adapter. Subclasses
 * change behaviour through readExtras, returnPath and getPickResultCode.
 */
package com.td.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择下载目录（isChooseFile为true时选择文件），返回的路径放在"path"和"resultPath"中
 */
public class MyFilePathChooser extends BaseActivity {

	private static final String PARENT = "..";

	protected File currentDir;
	/** 是否选择文件（否则选择目录） */
	protected boolean chooseFile;
	/** 只列出以此结尾的文件，null为全部 */
	protected String typeFilter;
	/** 是否列出目录并可进入 */
	protected boolean hasDirectory = true;

	private List<File> entries = new ArrayList<File>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView currentPathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_path_chooser);
		// This must run before the title and OK button, which read chooseFile, and before showDir,
		// which needs currentDir.
		readExtras(getIntent());

		TextView title = (TextView) findViewById(R.id.chooser_title);
		title.setText(chooseFile ? "选择文件" : "选择下载目录");
		currentPathText = (TextView) findViewById(R.id.chooser_current_path);
		Button ok = (Button) findViewById(R.id.chooser_ok);
		// In file mode the OK button is hidden because a file is picked by tapping it.
		ok.setVisibility(chooseFile ? View.GONE : View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPath(currentDir.getAbsolutePath());
			}
		});
		findViewById(R.id.chooser_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.chooser_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = entries.get(position);
				// The ".." entry is a directory too, so tapping it simply shows the parent.
				if (file.isDirectory()) {
					showDir(file);
				} else {
					returnPath(file.getAbsolutePath());
				}
			}
		});
		showDir(currentDir);
	}

	/**
	 * 读取起始目录和选择方式：起始目录取intent的data（file://），否则为SD卡根目录
	 */
	protected void readExtras(Intent intent) {
		chooseFile = intent.getBooleanExtra("isChooseFile", false);
		Uri data = intent.getData();
		File start = data != null && data.getPath() != null ? new File(data.getPath()) : null;
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		currentDir = start;
	}

	/**
	 * 返回选择的路径
	 */
	protected void returnPath(String path) {
		Intent data = new Intent();
		data.putExtra("path", path);
		data.putExtra("resultPath", path);
		setResult(getPickResultCode(), data);
		finish();
	}

	protected int getPickResultCode() {
		return RESULT_OK;
	}

	private void showDir(File dir) {
		currentDir = dir;
		currentPathText.setText(dir.getAbsolutePath());
		entries.clear();
		names.clear();
		File parent = dir.getParentFile();
		// ".." is offered only when directories can be navigated and the parent is readable, so
		// the root has none.
		if (hasDirectory && parent != null && parent.canRead()) {
			entries.add(parent);
			names.add(PARENT);
		}
		// listFiles returns null for an unreadable folder, which then shows only "..".
		File[] files = dir.listFiles();
		if (files != null) {
			// 目录在前，按名称排序
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						// For example, "b.sel", "Docs", "a.txt" sorts to "Docs", "a.txt", "b.sel".
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					if (hasDirectory) {
						entries.add(f);
						names.add(f.getName() + "/");
					}
				} else if (chooseFile && (typeFilter == null
						|| f.getName().toLowerCase().endsWith(typeFilter.toLowerCase()))) {
					entries.add(f);
					names.add(f.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
