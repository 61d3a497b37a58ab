// Stand-in for MultiImageSelector (me.nereo:multi_image_selector), which Maven Central does not serve:
// the picture picker screen that com.td.utils.MyFileUtils.gallery starts by name. It lists the images
// found under external storage (newest first); a tap ticks an image (or, in single mode, returns it at
// once), and "完成" returns the ticked paths in the extra "select_result". Extras read:
// max_select_count (default 9), select_count_mode (0 single, 1 multi; default 1). This plain picker
// offers no camera tile, so show_camera has nothing to show.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {

	private static final String EXTRA_SELECT_COUNT = "max_select_count";
	private static final String EXTRA_SELECT_MODE = "select_count_mode";
	private static final String EXTRA_RESULT = "select_result";
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;
	/** 目录深度上限，避免遍历整个存储过久 */
	private static final int MAX_DEPTH = 8;

	private final List<File> mImages = new ArrayList<File>();
	private final ArrayList<String> mChosen = new ArrayList<String>();
	private int mMaxCount;
	private int mMode;
	private TextView mTitle;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The default_list extra is never read, so previously chosen paths are not ticked again,
		// whereas MultiImageSelector pre-selects the paths passed in that extra.
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(back);
		mTitle = new TextView(this);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setGravity(Gravity.CENTER);
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChosen();
			}
		});
		if (mMode == MODE_MULTI) {
			bar.addView(done);
		}
		root.addView(bar);

		mListView = new ListView(this);
		mListView.setChoiceMode(mMode == MODE_MULTI ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, mMode == MODE_MULTI ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, mImages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(getItem(position).getName());
				return v;
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImages.get(position).getAbsolutePath();
				if (mMode == MODE_SINGLE) {
					mChosen.clear();
					mChosen.add(path);
					returnChosen();
					return;
				}
				if (mChosen.contains(path)) {
					mChosen.remove(path);
				} else if (mChosen.size() >= mMaxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mChosen.add(path);
				}
				mListView.setItemChecked(position, mChosen.contains(path));
				showTitle();
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mListView.setEmptyView(empty);
		setContentView(root);

		// This picker finds images by walking the external storage folders, skipping hidden
		// entries and stopping eight levels down, and lists them by file name in a plain text
		// list. MultiImageSelector instead queries the media store and shows thumbnails in a grid
		// with a folder switcher.
		findImages(Environment.getExternalStorageDirectory(), 0);
		Collections.sort(mImages, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		adapter.notifyDataSetChanged();
		showTitle();
	}

	private void showTitle() {
		mTitle.setText(mMode == MODE_MULTI ? "图片（" + mChosen.size() + "/" + mMaxCount + "）" : "图片");
	}

	private void returnChosen() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(mChosen));
		setResult(RESULT_OK, data);
		finish();
	}

	private void findImages(File dir, int depth) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				if (depth < MAX_DEPTH) {
					findImages(f, depth + 1);
				}
			} else if (isImage(f.getName())) {
				mImages.add(f);
			}
		}
	}

	private static boolean isImage(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp")
				|| n.endsWith(".webp");
	}
}
