package com.zalrofen.accidentreatment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.AsyncImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 照片分类列表的只读版：每个分类一行，显示该分类下服务器上的照片。
 */
public class ShowPhotoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/** 分类列表，每项有 category_id 和 name */
	private List<Map<String, String>> categoryList;
	/** 按分类排好的照片，下标与分类列表相同 */
	private List<List<ImgInfo>> photos;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private int thumbSize;

	public ShowPhotoAdapter(Context context, List<Map<String, String>> categoryList, List<List<ImgInfo>> photos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
		this.photos = photos;
		SharedPreferences shared = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		imageLoader.setPsession(shared.getString("Psession", ""));
		thumbSize = (int) (70 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_photo_category, null);
		TextView name = (TextView) view.findViewById(R.id.photo_category_name);
		LinearLayout strip = (LinearLayout) view.findViewById(R.id.photo_strip);
		name.setText(categoryList.get(position).get("name"));
		if (position >= photos.size()) {
			return view;
		}
		for (ImgInfo info : photos.get(position)) {
			final ImageView img = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
			lp.setMargins(4, 4, 4, 4);
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			strip.addView(img);
			Drawable cached = imageLoader.loadDrawable(info.getFile_name(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) img.setImageDrawable(imageDrawable);
				}
			});
			if (cached != null) img.setImageDrawable(cached);
		}
		return view;
	}
}
