/*
 * Shows the same tree and check boxes as its parent, but a row click on a person leaves the check
 * state alone and is handled only by the tree-click listener.
 */
package com.zalrofen.tree_structure;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/**
 * 微讯通讯录的组织树：点人员行不勾选，由页面打开联系人详情；勾选只靠勾选框
 */
public class SimpleTreeWeiXunAdapter<T> extends SimpleTreeAdapter<T> {

	public SimpleTreeWeiXunAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	protected void onLeafClick(Node node) {
	}
}
