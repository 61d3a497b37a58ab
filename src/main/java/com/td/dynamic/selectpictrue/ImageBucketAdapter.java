/*
 * Shows each album bucket as a row with its name, its image count and a cover loaded in the
 * background from the bucket's first image. Row views are recycled through a Holder kept in the
 * view's tag.
 */
package com.td.dynamic.selectpictrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.utils.ImageLoader;

import java.util.List;

/**
 * 相册列表：封面、相册名、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> list) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty list.
		return dataList == null ? 0 : dataList.size();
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
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image_bucket, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.bucket_image);
			holder.name = (TextView) convertView.findViewById(R.id.bucket_name);
			holder.count = (TextView) convertView.findViewById(R.id.bucket_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText("" + bucket.count);
		// Clearing the bitmap first stops a recycled row from showing the previous bucket's cover
		// while the new one loads.
		holder.iv.setImageBitmap(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			// The thumbnail is used when the media store has one, otherwise the full image path.
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, holder.iv);
		}
		return convertView;
	}

	private static class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
