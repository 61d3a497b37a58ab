/*
 * Shows the bitmaps in the shared Bimp.bmp list as fixed-height cells, followed by a trailing add
 * icon. update loads the paths in Bimp.drr from index Bimp.max onward on a background thread. Back
 * on the main thread it appends the decoded bitmaps, advances Bimp.max and refreshes the grid, so
 * Bimp.max counts the paths already turned into bitmaps.
 */
package com.td.ui.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.TongDagov.R;
import com.td.dynamic.selectpictrue.Bimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片的网格，数据来自Bimp；最后一格是"添加"图标
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int cellSize;

	public GridAdapter(Context context) {
		this.context = context;
		cellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 与调用处保持一致，本适配器即是网格所用的适配器
	 */
	public void setAdapter(GridAdapter adapter) {
	}

	/**
	 * 在后台把Bimp.drr中尚未加载的照片（从Bimp.max起）缩小后加入Bimp.bmp，然后刷新网格
	 */
	public void update() {
		final int start = Bimp.max;
		// The tail is copied so the worker thread never reads the live list. min() yields an empty
		// list when max exceeds the size of drr.
		final List<String> paths = new ArrayList<String>(Bimp.drr.subList(Math.min(start, Bimp.drr.size()), Bimp.drr.size()));
		if (paths.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for (String path : paths) {
					Bitmap bm = null;
					try {
						bm = Bimp.revitionImageSize(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Nulls are kept so that bitmaps stays index-aligned with paths.
					bitmaps.add(bm);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 期间已被别的刷新加载过则不再重复加入
						if (Bimp.max != start) {
							notifyDataSetChanged();
							return;
						}
						for (int i = 0; i < paths.size(); i++) {
							if (bitmaps.get(i) != null) {
								Bimp.bmp.add(bitmaps.get(i));
								Bimp.max++;
							} else {
								// 读不出的照片从路径中去掉，保持bmp与drr一一对应
								Bimp.drr.remove(paths.get(i));
							}
						}
						notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	public int getCount() {
		// The extra position is the add cell.
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			image = new ImageView(context);
			// Width follows the grid column, while height is fixed at 80dp, which is 240 pixels at
			// density 3.
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			image = (ImageView) convertView;
		}
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.mipmap.icon_addpic_unfocused);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return image;
	}
}
