/*
 * Base adapter for the tree list. It keeps every node in tree order plus a derived list of visible
 * rows, and list positions index into that visible list. Item clicks open or close departments and
 * rebuild the visible list, hand leaves to onLeafClick, then notify the optional listener.
 * Subclasses supply the row view and get indentation by level.
 */
package com.zalrofen.tree_structure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 树形ListView的适配器：点击有子节点的行展开或收起
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** 全部节点（先序） */
	protected List<Node> mAllNodes;
	/** 当前显示的节点 */
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		// Built once from datas; changing the data needs a new adapter.
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);
		// The click listener goes on the ListView passed in, so this adapter must be the one set
		// on it, or positions will not match mNodes.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mNodes.get(position);
				// Any node without children counts as a leaf, including an empty department.
				if (!node.isLeaf()) {
					expandOrCollapse(position);
				} else {
					onLeafClick(node);
				}
				// The listener runs after the toggle or leaf handling, so it sees the updated
				// state.
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * 展开或收起一个节点
	 */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		node.setExpand(!node.isExpand());
		// Visibility is recomputed from the full list, since collapsing hides the whole subtree.
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * 叶子节点被点击
	 */
	protected void onLeafClick(Node node) {
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
