package com.zalrofen.accidentreatment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.AsyncImageLoader;
import com.zalrofen.Illegalparking.IIlegalParkingView;

import java.util.List;
import java.util.Map;

/**
 * 照片分类列表：每个分类一行，行内依次是服务器上的旧照片、新拍或新选的照片和添加按钮。
 * 点新照片打开 PhotoActivity 查看和删除；点旧照片可从本次提交中去掉；点添加按钮拍照或从相册选择，
 * 结果由所在界面的 onActivityResult 按分类序号收下。
 */
public class PhotoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/** 分类列表，每项有 category_id 和 name */
	private List<Map<String, String>> categoryList;
	/** 每个分类新加的照片 */
	private List<List<Bitmap>> newPhotos;
	/** 每个分类服务器上已有的照片（只在编辑时有） */
	private List<List<ImgInfo>> oldPhotos;
	private boolean isIllegalParking;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private int thumbSize;

	public PhotoAdapter(Context context, List<Map<String, String>> categoryList, List<List<Bitmap>> newPhotos,
			List<List<ImgInfo>> oldPhotos, boolean isIllegalParking) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
		this.newPhotos = newPhotos;
		this.oldPhotos = oldPhotos;
		this.isIllegalParking = isIllegalParking;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_photo_category, null);
		TextView name = (TextView) view.findViewById(R.id.photo_category_name);
		LinearLayout strip = (LinearLayout) view.findViewById(R.id.photo_strip);
		name.setText(categoryList.get(position).get("name"));

		// 服务器上的旧照片
		if (oldPhotos != null && position < oldPhotos.size()) {
			final List<ImgInfo> imgs = oldPhotos.get(position);
			for (int i = 0; i < imgs.size(); i++) {
				final int index = i;
				final ImageView img = addThumb(strip);
				Drawable cached = imageLoader.loadDrawable(imgs.get(i).getFile_name(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) img.setImageDrawable(imageDrawable);
					}
				});
				if (cached != null) img.setImageDrawable(cached);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("删除这张照片？")
								.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										imgs.remove(index);
										notifyDataSetChanged();
									}
								}).setNegativeButton("取消", null).show();
					}
				});
			}
		}

		// 新拍或新选的照片
		if (position < newPhotos.size()) {
			List<Bitmap> bitmaps = newPhotos.get(position);
			for (int i = 0; i < bitmaps.size(); i++) {
				final int index = i;
				ImageView img = addThumb(strip);
				img.setImageBitmap(bitmaps.get(i));
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PhotoActivity.class);
						intent.putExtra("listpos", position);
						intent.putExtra("ID", index);
						intent.putExtra("isIllegalParking", isIllegalParking);
						((Activity) context).startActivityForResult(intent, position);
					}
				});
			}
		}

		// 添加按钮
		ImageView add = addThumb(strip);
		add.setImageResource(R.mipmap.icon_addpic_unfocused);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isIllegalParking) {
					((IIlegalParkingView) context).new PopupWindows(context, v, position);
					return;
				}
				new AlertDialog.Builder(context).setItems(new String[] { "拍照", "从相册中选择" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// 相机把缩略图放在返回的 data 里，requestCode 为分类序号
									((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), position);
								} else {
									Intent intent = new Intent(context, TestPicActivity.class);
									intent.putExtra("requestCode", position);
									intent.putExtra("whichActivityFrom", "NewAccidentTreatment");
									((Activity) context).startActivityForResult(intent, 0);
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		return view;
	}

	private ImageView addThumb(LinearLayout strip) {
		ImageView img = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		lp.setMargins(4, 4, 4, 4);
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		strip.addView(img);
		return img;
	}
}
