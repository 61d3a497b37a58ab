/*
 * Paging grid adapter like AppAdapter, but with a fixed page size of 30 and always the imgitem2
 * layout. It binds only the icon, the title, a second text line and the push-count badge from each
 * row map, and AppItem caches those four views for recycled rows.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * APP应用图标适配器
 * 
 */
public class AppAdapter2 extends BaseAdapter {
	/**
	 * For example, page 1 covers indices 30 to 59 of the source list, clipped to its size.
	 */
	public final static int APP_PAGE_SIZE = 30;
	private Context mContext;
	private List<Map> mList;
	
	public AppAdapter2(Context context,ArrayList<HashMap<String, Object>> data,int page){
		
		mContext=context;
		mList = new ArrayList<Map>();
		
		int begin=page * APP_PAGE_SIZE;
		int end = begin + APP_PAGE_SIZE;
		
		// Stops at whichever comes first, the end of the data or the end of the page, so a page
		// past the end gives an empty adapter.
		for(int i=begin; i<data.size() && i<end; i++){
			mList.add(data.get(i));
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.imgitem2, null);
            appItem = new AppItem();
			appItem.itemImage = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			appItem.itemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			appItem.ItemTemp = (TextView) convertView
					.findViewById(R.id.ItemTemp);
			appItem.pushNum = (TextView) convertView
					.findViewById(R.id.PushNum);
			convertView.setTag(appItem);
		} else {
			// This is a recycled row that reuses the views cached when it was inflated.
			appItem = (AppItem) convertView.getTag();
		}

		// The row map is fetched again for each key; all of these keys come from the same map at
		// this position.
		Integer nImageId = (Integer) mList.get(position).get("ItemImage");
		String sTitle = (String) mList.get(position).get("ItemText");
		String sWords = (String) mList.get(position).get("ItemTemp");
		String sPushNum = (String) mList.get(position).get("PushNum");
		Bitmap itemBitmap=(Bitmap)mList.get(position).get("ItemBitmap");

		appItem.itemText.setText(sTitle);
		appItem.ItemTemp.setText(sWords);
		// If there is no bitmap, "ItemImage" must hold a resource ID, which is applied as the
		// background.
		if (itemBitmap!=null) {
			appItem.itemImage.setImageBitmap(itemBitmap);
		}else{
			appItem.itemImage.setBackgroundResource(nImageId);
		}
		// "PushNum" must not be null; the value "0" hides the badge.
		if (sPushNum.equals("0"))
			appItem.pushNum.setVisibility(View.GONE);
		else {
			appItem.pushNum.setVisibility(View.VISIBLE);
			appItem.pushNum.setText(String.valueOf(sPushNum));
		}
		return convertView;
	}
	/**
	 * Holds the four views this adapter binds, attached to each row as its tag.
	 */
	public class AppItem {
		public ImageView itemImage;
		
		public TextView itemText;
		public TextView pushNum;
		public TextView ItemTemp;
	}
}
