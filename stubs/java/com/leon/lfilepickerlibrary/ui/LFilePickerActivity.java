// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which Maven Central does not serve:
// the picker screen. It lists the folders and files under external storage; a tap opens a folder
// or ticks a file, and "确定" returns the ticked paths in Constant.RESULT_INFO. In single mode a tap on a
// file returns it at once; in multi mode at most EXTRA_MAX_NUM files can be ticked (0: no limit). With a
// file filter only files ending in one of its suffixes (any case) are listed.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Intent;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LFilePickerActivity extends Activity {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_BACK_ICON = "backIcon";
	public static final String EXTRA_BACKGROUND_COLOR = "backgroundColor";
	public static final String EXTRA_MUTILY_MODE = "isMutilyMode";
	public static final String EXTRA_MAX_NUM = "maxNum";
	public static final String EXTRA_FILE_FILTER = "fileFilter";

	private final ArrayList<String> mChosen = new ArrayList<String>();
	private final List<File> mEntries = new ArrayList<File>();
	private File mRoot;
	private File mCurrent;
	private TextView mPathView;
	private ListView mListView;
	private ArrayAdapter<File> mAdapter;
	private boolean mMutilyMode;
	private int mMaxNum;
	private String[] mFileFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMutilyMode = intent.getBooleanExtra(EXTRA_MUTILY_MODE, true);
		mMaxNum = intent.getIntExtra(EXTRA_MAX_NUM, 0);
		mFileFilter = intent.getStringArrayExtra(EXTRA_FILE_FILTER);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		String color = intent.getStringExtra(EXTRA_BACKGROUND_COLOR);
		if (!TextUtils.isEmpty(color)) {
			try {
				bar.setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException ignored) {
			}
		}
		View back;
		int backIcon = intent.getIntExtra(EXTRA_BACK_ICON, 0);
		if (backIcon != 0) {
			ImageButton b = new ImageButton(this);
			b.setImageResource(backIcon);
			back = b;
		} else {
			Button b = new Button(this);
			b.setText("返回");
			back = b;
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra(EXTRA_TITLE));
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChosen();
			}
		});
		if (mMutilyMode) {
			bar.addView(ok);
		}
		root.addView(bar);

		mPathView = new TextView(this);
		root.addView(mPathView);

		mListView = new ListView(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_multiple_choice, mEntries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				File f = getItem(position);
				v.setText(f.isDirectory() ? f.getName() + "/" : f.getName());
				return v;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = mEntries.get(position);
				if (f.isDirectory()) {
					show(f);
				} else if (!mMutilyMode) {
					mChosen.add(f.getAbsolutePath());
					returnChosen();
					return;
				} else if (mChosen.contains(f.getAbsolutePath())) {
					mChosen.remove(f.getAbsolutePath());
				} else if (mMaxNum > 0 && mChosen.size() >= mMaxNum) {
					Toast.makeText(LFilePickerActivity.this, "最多只能选择" + mMaxNum + "个文件", Toast.LENGTH_SHORT).show();
				} else {
					mChosen.add(f.getAbsolutePath());
				}
				syncChecks();
			}
		});
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		mRoot = Environment.getExternalStorageDirectory();
		show(mRoot);
	}

	@Override
	public void onBackPressed() {
		if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
			show(mCurrent.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void show(File dir) {
		mCurrent = dir;
		mPathView.setText(dir.getAbsolutePath());
		mEntries.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				if (!f.isHidden() && (f.isDirectory() || accepts(f.getName()))) mEntries.add(f);
			}
		}
		mAdapter.notifyDataSetChanged();
		syncChecks();
	}

	private void returnChosen() {
		Intent result = new Intent();
		result.putStringArrayListExtra(Constant.RESULT_INFO, new ArrayList<String>(mChosen));
		setResult(RESULT_OK, result);
		finish();
	}

	private boolean accepts(String name) {
		if (mFileFilter == null || mFileFilter.length == 0) return true;
		String lower = name.toLowerCase(Locale.ROOT);
		for (String ext : mFileFilter) {
			if (ext != null && lower.endsWith(ext.toLowerCase(Locale.ROOT))) return true;
		}
		return false;
	}

	private void syncChecks() {
		for (int i = 0; i < mEntries.size(); i++) {
			mListView.setItemChecked(i, mChosen.contains(mEntries.get(i).getAbsolutePath()));
		}
	}
}
