/*
 * Adapter that shows an array of image addresses as grid cells, with each cell loading its picture
 * through the shared ImageLoader instance.
 */
package com.zalrofen.Illegalparking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * GridView适配器
 */
public class MyGridAdapter extends BaseAdapter {

	/** 布局填充器 */
	private LayoutInflater mLayoutInflater;
	/**
	 * May be null, which getCount treats as an empty grid.
	 */
	private String[] files;

	public MyGridAdapter(String[] loadImgUrlArray, Context context) {
		super();
		this.files = loadImgUrlArray;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public String getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder holder;
		// Reuses a recycled cell when possible; the holder stored as the view's tag saves the
		// findViewById lookup on later passes.
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.gridview_item, parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}
		String file = files[position];
		// The loader fetches the image asynchronously into the holder's view, so a recycled cell
		// shows the picture for its new position.
		ImageLoader.getInstance().displayImage(file,holder.imageView);
		
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}
}
