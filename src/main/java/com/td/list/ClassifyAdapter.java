/*
 * Feeds a list with one row per ClassifyInfo, showing its icon, its name and, unless it is "0",
 * its count in brackets. Rows are built in getView with a cached holder so recycled views skip
 * findViewById.
 */
package com.td.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.ClassifyInfo;
import com.android.TongDagov.MettingClassifyActivity;
import com.android.TongDagov.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends BaseAdapter{
	private ArrayList<ClassifyInfo> list1;
	private ArrayList<String> list;
	private List<String> numlist;
	private MettingClassifyActivity activity;
	private int[] drawbleID = new int[]{R.mipmap.classify11,R.mipmap.classify12,R.mipmap.classify13,R.mipmap.classify14,R.mipmap.classify15};
	/**
	 * Rows come from list1, which is shown as passed.
	 */
	public ClassifyAdapter(ArrayList<ClassifyInfo> list1, MettingClassifyActivity activity) {
		super();
		this.activity = activity;
		this.list1 = list1;
	}
	/**
	 * Stores list and numlist but starts list1 empty, and getCount reads only list1, so an adapter
	 * built this way shows no rows.
	 */
	public ClassifyAdapter(ArrayList list, List numlist, MettingClassifyActivity activity) {
		super();
		this.activity = activity;
		this.list = list;
		this.numlist = numlist;
		this.list1 = new ArrayList<ClassifyInfo>();
	}
	@Override
	public int getCount() {
		return list1.size();
	}

	@Override
	public Object getItem(int position) {
		return list1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		View view = null;
		if (convertView == null) {
			hoder = new ViewHoder();
			view = View.inflate(activity,R.layout.classify_item_layout, null);
			hoder.im1 = (ImageView)view.findViewById(R.id.im1);
			hoder.tv1 = (TextView)view.findViewById(R.id.tv1);
			hoder.num1 = (TextView)view.findViewById(R.id.num1);
			view.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
			view = convertView;
		}
        hoder.im1.setImageResource(list1.get(position).getDrawable());
        hoder.tv1.setText(list1.get(position).getName());
        // A count of "0" hides the label; any other value shows, for example, "(5)". The
        // visibility is set both ways because recycled rows keep the previous state.
        if (list1.get(position).getNum().equals("0")){
			hoder.num1.setVisibility(View.GONE);
		}else {
			hoder.num1.setVisibility(View.VISIBLE);

			hoder.num1.setText("(" + list1.get(position).getNum() + ")");
		}
		return view;
	}

	
	class ViewHoder {
		ImageView im1;
		TextView tv1,num1;
	}
}
