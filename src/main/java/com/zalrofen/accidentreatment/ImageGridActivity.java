package com.zalrofen.accidentreatment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.TongDagov.R;
import com.td.dynamic.selectpictrue.ImageItem;
import com.td.lib.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册中一组图片的网格，供事故和违停界面选照片。勾选后点“完成”，以结果码 10 返回 bundle，
 * 其中 photospathlist 每项为 {path, position}，position 是打开时传来的 requestCode（照片分类序号）。
 */
public class ImageGridActivity extends BaseActivity {

	private static final int RESULT_PHOTOS = 10;
	private List<ImageItem> dataList;
	private int requestCode;
	private GridView gridView;
	private Button finishBtn;
	private GridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_image_grid);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(TestPicActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		requestCode = getIntent().getIntExtra("requestCode", 0);
		gridView = (GridView) findViewById(R.id.image_grid);
		finishBtn = (Button) findViewById(R.id.image_grid_finish);
		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
				updateFinishText();
			}
		});
		updateFinishText();
	}

	private void updateFinishText() {
		finishBtn.setText("完成(" + selected().size() + ")");
	}

	private List<ImageItem> selected() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		for (ImageItem item : dataList) {
			if (item.isSelected) list.add(item);
		}
		return list;
	}

	/** 完成：把选中的图片路径交回 */
	public void OnFinish(View view) {
		ArrayList<Map<String, String>> photospathlist = new ArrayList<Map<String, String>>();
		for (ImageItem item : selected()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("path", item.imagePath);
			map.put("position", String.valueOf(requestCode));
			photospathlist.add(map);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("photospathlist", (Serializable) photospathlist);
		Intent data = new Intent();
		data.putExtra("bundle", bundle);
		setResult(RESULT_PHOTOS, data);
		finish();
	}

	public void OnBack(View view) {
		finish();
	}

	/** 按目标边长缩小解码，供网格缩略图用 */
	static Bitmap decodeThumb(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private class GridAdapter extends BaseAdapter {
		private Context context;
		private int size;

		GridAdapter(Context context) {
			this.context = context;
			size = (int) (90 * context.getResources().getDisplayMetrics().density);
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
			FrameLayout cell = new FrameLayout(context);
			cell.setLayoutParams(new GridView.LayoutParams(size, size));
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageItem item = dataList.get(position);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			img.setImageBitmap(decodeThumb(path, size));
			cell.addView(img, new FrameLayout.LayoutParams(size, size));
			if (item.isSelected) {
				// 选中的图片蒙上一层半透明色
				View mask = new View(context);
				mask.setBackgroundColor(Color.argb(0x80, 0x33, 0x99, 0xff));
				cell.addView(mask, new FrameLayout.LayoutParams(size, size));
			}
			return cell;
		}
	}
}
