/*
 * A full-screen pager over the bitmaps in Bimp.bmp, starting at the index given by the "ID" extra.
 * One ImageView per bitmap is built in onCreate and kept in listViews, which the pager adapter
 * serves directly, and currentIndex follows the visible page. Delete removes the entry at the same
 * index from Bimp.bmp, Bimp.drr and listViews and decrements Bimp.max, so these lists must stay
 * aligned. The exit and enter buttons both just finish.
 */
package com.td.dynamic.selectpictrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.util.ArrayList;

/**
 * 全屏浏览已选的照片（Bimp.bmp/Bimp.drr），可删除；删除时bmp、drr和max一起修改
 */
public class PhotoActivity extends BaseActivity {
	private int currentIndex;
	private ViewPager pager;
	private MyPageAdapter adapter;
	private ArrayList<View> listViews = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		Intent intent = getIntent();
		int id = intent.getIntExtra("ID", 0);

		RelativeLayout photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		photo_relativeLayout.setBackgroundColor(0x70000000);

		Button bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		bt_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button bt_del = (Button) findViewById(R.id.photo_bt_del);
		bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a stale index left after the list has shrunk.
				if (currentIndex >= Bimp.bmp.size()) {
					return;
				}
				//删除图片
				Bimp.bmp.remove(currentIndex);
				Bimp.drr.remove(currentIndex);
				Bimp.max--;
				// Deleting the last photo closes the screen instead of showing an empty pager.
				if (Bimp.bmp.size() == 0) {
					finish();
					return;
				}
				// Views are detached so the pager re-adds them through instantiateItem once
				// notifyDataSetChanged runs, since getItemPosition reports every page as changed.
				pager.removeAllViews();
				listViews.remove(currentIndex);
				adapter.notifyDataSetChanged();
				// Example: deleting index 2 of 3 photos leaves 2 views, so currentIndex becomes 1.
				if (currentIndex >= listViews.size()) {
					currentIndex = listViews.size() - 1;
				}
			}
		});

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
			}
		});
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundColor(Color.BLACK);
			img.setImageBitmap(Bimp.bmp.get(i));
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			listViews.add(img);
		}
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		// Clamps the requested index: 5 with 3 photos becomes 2, and a negative value becomes 0.
		// With no photos, min gives -1 and max raises it to 0.
		currentIndex = Math.max(0, Math.min(id, listViews.size() - 1));
		pager.setCurrentItem(currentIndex);
	}

	private class MyPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = listViews.get(position);
			// Serves the stored view for this position, so each view must be out of any container
			// before it is added here.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建全部页面
			return POSITION_NONE;
		}
	}
}
