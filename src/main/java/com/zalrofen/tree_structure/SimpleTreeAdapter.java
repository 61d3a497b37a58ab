/*
 * Binds tree nodes to rows with an expand icon, a label and a check box, and keeps the check state
 * in the Node objects so it survives collapsing and row reuse. Checking a box cascades through
 * Node.setChecked; getCheckNode then collects the checked people.
 */
package com.zalrofen.tree_structure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人用的组织树：部门可展开，人员和部门前有勾选框（勾部门即勾其下所有人），点人员行也可勾选
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	/**
	 * 已勾选的人员节点
	 */
	public List<Node> getCheckNode() {
		List<Node> checked = new ArrayList<Node>();
		// Scans all nodes, so people hidden under collapsed departments are counted too;
		// departments are never returned.
		for (Node node : mAllNodes) {
			if (node.isChecked() && "u".equals(node.getType())) {
				checked.add(node);
			}
		}
		return checked;
	}

	@Override
	protected void onLeafClick(Node node) {
		// Only people toggle on a row click; a department without children is ignored.
		if ("u".equals(node.getType())) {
			node.setChecked(!node.isChecked());
			notifyDataSetChanged();
		}
	}

	@Override
	public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			holder.check = (CheckBox) convertView.findViewById(R.id.id_treenode_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if ("u".equals(node.getType())) {
			// INVISIBLE rather than GONE keeps the icon's space, so the labels line up.
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.isExpand() ? R.drawable.outline_list_collapse : R.drawable.outline_list_expand);
		}
		holder.label.setText(node.getName());
		// This is set before the listener is attached, and setChecked does not fire a click
		// listener, so binding never changes the node.
		holder.check.setChecked(node.isChecked());
		// Reattached on every bind because a recycled row may now belong to another node.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A department box checks or clears every node beneath it, and the redraw shows
				// that.
				node.setChecked(((CheckBox) v).isChecked());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView label;
		CheckBox check;
	}
}
