/*
 * Binds a list of document maps to grid cells: each getView inflates a fresh email_grid_layout
 * cell and fills its text views from the map keys type, doc_title, q_id and detail_url, with the
 * same document1 icon in every cell. The caller's list is read on each call, not copied.
 */
package com.td.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.LinkedList;
import java.util.Map;

public class documentGridAdapter extends BaseAdapter{
	private LinkedList<Map<String, Object>> list; 
	private LayoutInflater mInflater;
	public documentGridAdapter(Context context,LinkedList<Map<String,Object>> list){
		mInflater=LayoutInflater.from(context);
		this.list=list;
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
	convertView=mInflater.inflate(R.layout.email_grid_layout, null);
	ImageView img = (ImageView)convertView.findViewById(R.id.img);
	TextView type = (TextView)convertView.findViewById(R.id.typeText);
	TextView title = (TextView)convertView.findViewById(R.id.doc_titleText);
	TextView q_id = (TextView)convertView.findViewById(R.id.q_idText);
	TextView detail_url = (TextView)convertView.findViewById(R.id.detail_urlText);
	// Each value is cast to String, so a map holding another type under these keys throws
	// ClassCastException.
	q_id.setText((String) this.list.get(position).get("q_id"));
	detail_url.setText((String) this.list.get(position).get("detail_url"));
	img.setImageResource(R.mipmap.document1);
	title.setText((String) this.list.get(position).get("doc_title"));
	type.setText((String) this.list.get(position).get("type"));
	return convertView;
	}
}
