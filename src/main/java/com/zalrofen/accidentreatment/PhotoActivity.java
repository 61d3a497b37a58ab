/*
 * Shows one group of bitmaps full-screen in a pager, where the user can page through them, delete
 * some and confirm. "listpos" picks the group from the static maplist of NewAccidentTreatment or
 * IIlegalParkingView, chosen by "isIllegalParking", and deletions edit that list itself; "ID" sets
 * the first page shown. Each bitmap gets its own ImageView in listViews, and the page listener
 * keeps currentPage, which the delete button uses. Confirming writes the lowered count back to
 * Bimp.max1 and returns result 1.
 */
package com.zalrofen.accidentreatment;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zalrofen.Illegalparking.IIlegalParkingView;
import com.td.lib.BaseActivity;
import com.td.dynamic.selectpictrue.Bimp;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
	/**
	 * Set only by onPageSelected; delete removes this index from both the bitmaps and the views.
	 */
	private  int currentPage;
	private ViewPager pager;
	private MyPageAdapter adapter;
	private ArrayList<View> listViews = null;
	/**
	 * Starts as Bimp.max1 and drops by one per delete; only the confirm button writes it back, so
	 * exiting keeps Bimp.max1 as it was.
	 */
	public int max;	
	RelativeLayout photo_relativeLayout;
	int id;
	int listpos;
	private List<Bitmap> bitmap_list;
	private boolean isIllegalParking;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);						
		Intent intent = getIntent();	
		id=intent.getIntExtra("ID", 0);
		listpos=intent.getIntExtra("listpos", 0);
		isIllegalParking=intent.getBooleanExtra("isIllegalParking",false);
		Bundle bundle = intent.getBundleExtra("bundle");
		if(!isIllegalParking){
			bitmap_list=NewAccidentTreatment.maplist.get(listpos);
		}else{
			bitmap_list=IIlegalParkingView.maplist.get(listpos);
		}
		
		photo_relativeLayout=(RelativeLayout)findViewById(R.id.photo_relativeLayout);
		// 0x70 alpha over black makes a translucent dark backdrop.
		photo_relativeLayout.setBackgroundColor(0x70000000);
		
		init();
		adapter = new MyPageAdapter(listViews);	
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
	}

	private void init() {
		Button bt_exit=(Button)findViewById(R.id.photo_bt_exit);
		bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button bt_del=(Button)findViewById(R.id.photo_bt_del);
		Button bt_enter=(Button)findViewById(R.id.photo_bt_enter);
		
		max=Bimp.max1;
		bt_del.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				// Deleting the only page left empties the group, returns result 1 and closes
				// without writing max back.
				if (listViews.size() == 1) {
					bitmap_list.clear();	
					setResult(1);
					finish();
				} else {
				//删除图片
					bitmap_list.remove(currentPage);
					// The same index is removed from listViews so that page i keeps showing bitmap
					// i: deleting page 1 of 4 leaves three bitmaps and three views. Clearing the
					// pager and calling setListViews lets the adapter rebuild every page.
					max--;
					pager.removeAllViews();
					listViews.remove(currentPage);	
					adapter.setListViews(listViews); 
					adapter.notifyDataSetChanged();				
					
				}
				
			}
		});
		
		bt_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.max1 = max;
				setResult(1);
				finish();			
			}
		});

		// One ImageView is made per bitmap in list order, so page i shows bitmap_list.get(i).
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

		//初始化照片，用pageadapter
        for(int i=0;i<bitmap_list.size();i++){
        	initListViews(bitmap_list.get(i));           
        }
        
	}
	
	private void initListViews(Bitmap bitmap) {
		if(listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);//构造ImageView对象
		img.setBackgroundColor(Color.BLACK);
		img.setImageBitmap(bitmap);	
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT));	
		listViews.add(img);

	}	
	/**
	 * Caches the page count when built and in setListViews, so changes to the list reach the pager
	 * only through setListViews. Positions are taken modulo size.
	 */
	class MyPageAdapter extends PagerAdapter{
		private ArrayList<View> listViews;
		
		private int size;
		public MyPageAdapter(ArrayList<View> listViews) {//初始化viewpager的时候给的一个页面
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}
		
		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}
		
		public int getCount() {//返回数量
			return size;
		}
		
		public void destroyItem(View arg0, int arg1, Object arg2) {//销毁view对象
			
			((ViewPager) arg0).removeView(listViews.get(arg1%size));
		}
		
		public void finishUpdate(View arg0) {	
		}
		
		/**
		 * The page view is inserted at child index 0; any exception from addView is dropped and
		 * the view is still returned as the page key.
		 */
		public Object instantiateItem(View arg0, int arg1){//返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
			try{
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
			}catch(Exception e){
			}
			return listViews.get(arg1 % size);
		}
		
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, which keeps
		 * the pages right after a deletion.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}	
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			currentPage = arg0;
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
		}		
		public void onPageScrollStateChanged(int arg0) {			
		}
	};
}
