/*
 * Binds a list of DiscussAreaInfo to rows that show each area's name. Recycled rows are reused
 * through a ViewHolder kept in the row's tag. The list is held by reference, so later additions by
 * its owner show up after a data-set change.
 */
package com.td.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.DiscussAreaInfo;

import java.util.List;

public class DiscussAreaListAdapter extends BaseAdapter{

	private Context context;
	private List<DiscussAreaInfo> discussAresInfo;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder vh;
	
	public DiscussAreaListAdapter(Context context,List<DiscussAreaInfo> discussAresInfo) {
		this.context = context;
		this.discussAresInfo = discussAresInfo;
	}
	
	@Override
	public int getCount() {
		return discussAresInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return discussAresInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views looked up only when there is no recycled view; otherwise
		// the holder stored in the tag saves the findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_listview_discuss_area, null);
			vh.name = (TextView) convertView.findViewById(R.id.discuss_name_tv);
			vh.nextLevelPic = (ImageView) convertView.findViewById(R.id.next_level_iv);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the name is bound; nextLevelPic keeps whatever its layout sets.
		vh.name.setText(discussAresInfo.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView nextLevelPic;
	}
}
