/*
 * Lists MystartInfo items for MyStartActivity. Each row shows the title, the check user name as
 * content and the send time, plus a leave or out icon chosen from the item's type. Rows are
 * recycled through a ViewHoder kept as the view's tag.
 */
package com.td.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.MystartInfo;
import com.td.ui.widget.RoundImageView;
import com.td.view.MyStartActivity;

import java.util.List;

public class MyStartAdapter extends BaseAdapter {

	
	public MyStartAdapter( MyStartActivity activity,List<MystartInfo> list) {
		super();
		this.activity = activity;
		this.list= list;
	}

	MyStartActivity activity;
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = View.inflate(activity, R.layout.my_start_item, null);
			// title, time and content use ids from com.evtania.app.R, not the app's R; my_start_item
			// must declare views with those ids or findViewById returns null.
			hoder.title = (TextView) convertView.findViewById(com.evtania.app.R.id.title);
			hoder.time = (TextView) convertView.findViewById(com.evtania.app.R.id.time);
			hoder.im = (RoundImageView) convertView.findViewById(R.id.im);
			hoder.content = (TextView) convertView.findViewById(com.evtania.app.R.id.content);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		// The content view shows getCheck_user_name(), not a separate content field.
		hoder.title.setText(list.get(position).getTitle());
		hoder.content.setText(list.get(position).getCheck_user_name());
		hoder.time.setText(list.get(position).getSend_time());
		
		// getType() must be non-null because equals is called on it. Only "leave" and "out" set an
		// image; any other type leaves the image view as it was inflated or last bound.
		if (list.get(position).getType().equals("leave")) {
			hoder.im.setImageResource(R.mipmap.ydkq_apply_leave);
		}else if (list.get(position).getType().equals("out")) {
			hoder.im.setImageResource(R.mipmap.ydkq_apply_out);
		}
		
		return convertView;
	}
	List<MystartInfo> list ;

	class ViewHoder {
		TextView title;
		TextView time;
		TextView content;
		RoundImageView im;
	}

}
