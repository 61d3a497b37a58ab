/*
 * Shows the images of one bucket passed in the intent and lets the user tick them, up to the
 * remaining quota: the configured maximum minus the paths already in Bimp.drr. Tick state is
 * stored on each ImageItem and the chosen paths in selected. The finish button appends new paths
 * to Bimp.drr, skipping duplicates, and returns result code 102. The back button finishes without
 * changing Bimp.drr.
 */
package com.td.dynamic.selectpictrue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片，勾选后点"完成"把路径加入Bimp.drr，并以102返回相册列表
 */
public class ImageGridActivity extends BaseActivity {

	/**
	 * Returned by the finish button.
	 */
	public static final int SELECT_PIC_RESULT_CODE = 102;

	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;
	// 本次勾选的图片路径
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		// A missing extra gives an empty grid instead of a null list.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(TestPicActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// 还能选的张数 = 上限 - 已选的张数
		maxCount = Integer.parseInt(getString(R.string.max_photo_choosed)) - Bimp.drr.size();

		GridView gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new ImageGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Unticking is always allowed, and ticking is allowed only while below the quota.
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item.imagePath);
				} else if (selected.size() < maxCount) {
					item.isSelected = true;
					selected.add(item.imagePath);
				} else {
					Toast.makeText(ImageGridActivity.this,
							"最多选择" + getString(R.string.max_photo_choosed) + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				// Refreshes in all three cases so the checkboxes follow isSelected.
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.image_grid_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.image_grid_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (String path : selected) {
					// Skips paths already in drr, so adding the same image again creates no
					// duplicate.
					if (!Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
				setResult(SELECT_PIC_RESULT_CODE);
				finish();
			}
		});
	}

	private class ImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ImageGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.grid_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.grid_check);
			ImageItem item = dataList.get(position);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			// Cleared before loading so a recycled cell does not briefly show the previous image.
			iv.setImageBitmap(null);
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, iv);
			check.setChecked(item.isSelected);
			return convertView;
		}
	}
}
