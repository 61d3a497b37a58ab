/*
 * List adapter for approval entries: each row shows the title, a person's name, the send time and
 * an icon chosen by entry type. The constructor reads the server web version from the login
 * preferences once, and getView uses it to choose which name field to display.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.list.GetOutApproveList;
import com.td.model.OutApproveInfo;
import com.td.ui.widget.RoundImageView;

import java.util.List;

public class GetOutApproveAdapter extends BaseAdapter {
    private final SharedPreferences Shared;
    GetOutApproveList activity;
	List<OutApproveInfo> list;
    /**
     * Read only once, in the constructor, so a version saved later is not seen until a new adapter
     * is built; a missing key yields the empty string.
     */
    private final String webVersion;

	public GetOutApproveAdapter(GetOutApproveList activity,
			List<OutApproveInfo> list) {
		this.activity = activity;
		this.list = list;
        Shared = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        webVersion = Shared.getString("Web_version", "");
	}

	class ViewHoder {
        TextView title, content, time;
		RoundImageView im;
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
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = View.inflate(activity, R.layout.my_start_item, null);
			hoder.title = (TextView) convertView.findViewById(com.evtania.app.R.id.title);
			hoder.time = (TextView) convertView.findViewById(com.evtania.app.R.id.time);
			hoder.im = (RoundImageView) convertView.findViewById(R.id.im);
			hoder.content = (TextView) convertView.findViewById(com.evtania.app.R.id.content);

			convertView.setTag(hoder);

		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		
		hoder.title.setText(list.get(position).getTitle());
		// 旧版本服务端显示申请人，新版本显示审批人
        if("2.0.20170731".compareTo(webVersion)>=0){
            hoder.content.setText(list.get(position).getCreate_user_name());
        }else{
            hoder.content.setText(list.get(position).getCheck_user_name());
        }
		hoder.time.setText(list.get(position).getSend_time());

		// Only the types leave and out set an icon; equals is called on the type, so every entry
		// needs a non-null type.
		if (list.get(position).getType().equals("leave")) {
			hoder.im.setImageResource(R.mipmap.ydkq_apply_leave);
		} else if (list.get(position).getType().equals("out")) {
			hoder.im.setImageResource(R.mipmap.ydkq_apply_out);
		}

		return convertView;
	}

}
