/*
 * Lists people for the Out_Supervisor_List screen, one row per PersonInfo showing its name and
 * priv_name. Rows are inflated from out_supervisor_item once and then reused through a ViewHoder
 * tag, so each bind only sets the two texts.
 */
package com.td.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.PersonInfo;
import com.td.view.Out_Supervisor_List;

import java.util.List;

public class PersonAdapter extends BaseAdapter {
	private List<PersonInfo> list;
	/**
	 * Used here only as the Context for inflating rows.
	 */
	private Out_Supervisor_List context;

	public PersonAdapter(List<PersonInfo> list, Out_Supervisor_List context) {
		super();
		this.list = list;
		this.context = context;
	}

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
		View view = null;
		ViewHoder hoder = null;
		// The view lookups run only when a row is first inflated; recycled rows take their views
		// from the tag.
		if (convertView == null) {
			view = View.inflate(context,
					R.layout.out_supervisor_item, null);
			hoder = new ViewHoder();
			hoder.name = (TextView) view.findViewById(R.id.name);
			hoder.priv_name = (TextView) view.findViewById(R.id.priv_tv);
			view.setTag(hoder);
		} else {
			view = convertView;
			hoder = (ViewHoder) view.getTag();
		}
		hoder.name.setText(list.get(position).getName());
		hoder.priv_name.setText(list.get(position).getPriv_name());
		return view;
	}

	class ViewHoder {
		TextView name, priv_name;
	}
}
