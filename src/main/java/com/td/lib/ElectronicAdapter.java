/*
 * Lists seal entries, showing each "seal_name" and loading the image at OaUrl plus "seal_pic" in
 * the background. The image request carries the session value read from "login"/"Psession" once,
 * at construction. Rows are recycled through a holder.
 */
package com.td.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 电子签章列表，显示印章图片和名称
 */
public class ElectronicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> list;
	private String OaUrl;
	private String Psession;

	public ElectronicAdapter(Context context, ArrayList<Map<String, String>> list, String OaUrl) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.OaUrl = OaUrl;
		// 印章图片需带会话cookie下载
		this.Psession = context.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("Psession", "");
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
			convertView = inflater.inflate(R.layout.electronic_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.seal_pic);
			holder.name = (TextView) convertView.findViewById(R.id.seal_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = list.get(position);
		holder.name.setText(item.get("seal_name"));
		// Clearing first stops a reused row from showing the previous seal while the new download
		// runs.
		holder.pic.setImageDrawable(null);
		// A new download starts on every bind, including when a row scrolls back into view; the
		// URL is plain concatenation, with no separator added.
		new DownloadBitmapTask(OaUrl + item.get("seal_pic"), Psession, holder.pic).execute();
		return convertView;
	}

	private static class ViewHolder {
		ImageView pic;
		TextView name;
	}
}
