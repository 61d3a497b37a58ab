/*
 * Lists LeaveInfo items for NewLeaveActivity by inflating approval_item_layout for each row. The
 * avatar, approve_person and approve_state views are cached in a ViewHoder stored as the view's
 * tag, so recycled rows skip findViewById. Count and items come straight from list, which must be
 * non-null.
 */
package com.td.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.LeaveInfo;
import com.td.ui.widget.RoundImageView;
import com.td.view.NewLeaveActivity;

import java.util.List;

public class LeaveAdapter extends BaseAdapter {

	
	public LeaveAdapter( NewLeaveActivity activity,List<LeaveInfo> list) {
		super();
		this.activity = activity;
		this.list= list;
	}

	/**
	 * Used as the Context when rows are inflated.
	 */
	NewLeaveActivity activity;
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHoder hoder;
		// A null convertView means no recycled row is available, so a fresh layout is inflated and
		// its holder attached.
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = View.inflate(activity, R.layout.approval_item_layout, null);
			hoder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
			hoder.approve_person = (TextView) convertView.findViewById(R.id.approve_person);
			hoder.approve_state = (TextView) convertView.findViewById(R.id.approve_state);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		return convertView;
	}
	List<LeaveInfo> list ;

	class ViewHoder {
		RoundImageView avatar;
		TextView time;
		TextView approve_person,approve_state;
	}

}
