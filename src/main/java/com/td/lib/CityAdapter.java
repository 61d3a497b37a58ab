/*
 * Lists city maps in the caller's order and adds a letter header wherever the first letter of "py"
 * changes, so the list should arrive sorted by that value; each map must hold "name" and "py".
 */
package com.td.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 城市列表，拼音首字母变化处显示字母标题
 */
public class CityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 与调用者共用同一个列表，过滤后调用notifyDataSetChanged即可
	private ArrayList<Map<String, Object>> list;

	public CityAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.city_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.city_catalog);
			holder.name = (TextView) convertView.findViewById(R.id.cityname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String catalog = getCatalog(position);
		// 第一行或首字母与上一行不同时显示字母标题
		if (position == 0 || !catalog.equals(getCatalog(position - 1))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(catalog);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).get("name").toString());
		return convertView;
	}

	private String getCatalog(int position) {
		String py = list.get(position).get("py").toString();
		// An empty "py" gives "", so a run of such entries gets a single header row with no
		// letter.
		return py.length() > 0 ? py.substring(0, 1).toUpperCase() : "";
	}

	private static class ViewHolder {
		TextView catalog;
		TextView name;
	}
}
