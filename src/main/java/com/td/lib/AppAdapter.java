/*
 * Grid adapter that shows one page of app icons taken from a list of row maps. The constructor
 * copies the references for the requested page, using siximage.APP_PAGE_SIZE as the page size.
 * getView inflates one of two item layouts and binds text, an image and a badge from the row's
 * map, with AppItem holding the views it looked up so recycled rows can skip findViewById.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.siximage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * APP应用图标适配器
 * 
 */
public class AppAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map> mList;
	
	
	public AppAdapter(Context context,ArrayList<HashMap<String, Object>> data,int page){
		
		mContext=context;
		mList = new ArrayList<Map>();
		// The cast throws ClassCastException unless the context is a siximage.
		siximage si = (siximage)context;
		
		// For example, with a page size of 12, page 2 covers indices 24 to 35; the loop also stops
		// at data.size(), so the last page can be short and a page past the end is empty.
		int begin=page * (int) siximage.APP_PAGE_SIZE;
		int end = begin + (int) siximage.APP_PAGE_SIZE;
		
		for(int i=begin; i<data.size() && i<end; i++){
			// The same map objects are added, so later changes to a row in data show up here.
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
		// The ID is the position within this page, not within the full list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem = null;
		if (convertView == null) {
			// The layout is chosen only at inflation, so a device whose model name contains "EBEN"
			// uses imgitem2 for every row.
			if (Build.MODEL.indexOf("EBEN") != -1){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.imgitem2, null);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.imgitem, null);
			}
			
			appItem = new AppItem();
			appItem.itemImage = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			appItem.itemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			appItem.ItemTemp = (TextView) convertView
					.findViewById(R.id.ItemTemp);
			appItem.pushNum = (TextView) convertView
					.findViewById(R.id.PushNum);
			appItem.idTv = (TextView) convertView
					.findViewById(R.id.id_tv);
			appItem.appTypeTv = (TextView) convertView
					.findViewById(R.id.app_type_tv);
			appItem.download_url_tv = (TextView) convertView
					.findViewById(R.id.download_url_tv);
			convertView.setTag(appItem);
		} else {
			// This is a recycled row, and the holder was attached with setTag when it was
			// inflated.
			appItem = (AppItem) convertView.getTag();
		}
		
		HashMap data = (HashMap)mList.get(position);
		Integer nImageId = (Integer) data.get("ItemImage");
		String sTitle = (String) data.get("ItemText");
		String sWords = (String) data.get("ItemTemp");
		String sPushNum = (String) data.get("PushNum");
		Bitmap itemBitmap=(Bitmap)data.get("ItemBitmap");
		String appType = (String)data.get("appType");
		String id = (String)data.get("id");
		String download_url = (String)data.get("download_url");

		appItem.itemText.setText(sTitle);
		appItem.ItemTemp.setText(sWords);
		appItem.appTypeTv.setText(appType);
		appItem.idTv.setText(id);
		appItem.download_url_tv.setText(download_url);
		// A bitmap in "ItemBitmap" takes priority; otherwise "ItemImage" must hold a drawable
		// resource ID.
		if (itemBitmap!=null) {
			appItem.itemImage.setImageBitmap(itemBitmap);
		}else{
			appItem.itemImage.setBackgroundResource(nImageId);
		}
		// "PushNum" must be present because equals is called on it; the value "0" hides the badge
		// and any other string is shown.
		if (sPushNum.equals("0"))
			appItem.pushNum.setVisibility(View.GONE);
		else {
			appItem.pushNum.setVisibility(View.VISIBLE);
			appItem.pushNum.setText(String.valueOf(sPushNum));
		}
		return convertView;
	}
	/**
	 * View holder stored as the tag of each inflated row.
	 */
	public class AppItem {
		public ImageView itemImage;
		
		public TextView itemText;
		public TextView pushNum;
		public TextView ItemTemp;
		public TextView idTv;
		public TextView appTypeTv;
		public TextView download_url_tv;
	}
}
