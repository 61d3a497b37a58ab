/*
 * Binds BbsCardInfo posts to list rows, reusing recycled rows through a ViewHolder stored in the
 * row's tag. Each row shows a post's subject, its creating user and an attachment icon. The list
 * is held by reference, so notifyDataSetChanged is enough to show posts added to it elsewhere.
 */
package com.td.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.BbsCardInfo;

import java.util.List;

public class DiscussCardAdatper extends BaseAdapter {
	
	private Context context;
	private List<BbsCardInfo> bbsCardInfos;
	/**
	 * Reassigned on every getView call; it refers only to the row being bound.
	 */
	private ViewHolder vh; 
	
	public DiscussCardAdatper(Context context,List<BbsCardInfo> bbsCardInfos) {
		this.context = context;
		this.bbsCardInfos = bbsCardInfos;
	}

	@Override
	public int getCount() {
		return bbsCardInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return bbsCardInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_listview_discuss_card, null);
			vh.title = (TextView) convertView.findViewById(R.id.from_nameText);
			vh.content = (TextView) convertView.findViewById(R.id.subjectText);
			vh.attachView = (ImageView) convertView.findViewById(R.id.attachView);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The icon shows only when has_attachment is the string "1"; null or any other value hides
		// it. Both branches set visibility because a recycled row may still carry the previous
		// post's state.
		if ("1".equals(bbsCardInfos.get(position).getHas_attachment())) {
			vh.attachView.setVisibility(View.VISIBLE);
		}else {
			vh.attachView.setVisibility(View.GONE);
		}
		// The view fields are named title and content, but they receive the subject and the
		// creating user.
		vh.title.setText(bbsCardInfos.get(position).getSubject());
		vh.content.setText(bbsCardInfos.get(position).getCreate_user());
		return convertView;
	}
	
	class ViewHolder {
		TextView title;
		TextView content;
		ImageView attachView;
	}
}
