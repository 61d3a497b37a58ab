/*
 * Reuses the documentlist_unread list screen for a split app. It switches weburl between the to-do
 * and finished addresses, each built from a string resource with % replaced by the intent's id.
 * Each tab click sets the title and reloads the list.
 */
package com.td.list;

import android.os.Bundle;
import android.view.View;

import com.android.TongDagov.R;
import com.td.view.documentlist_unread;

/**
 * 公文阅读拆分应用：待阅与已阅两个页签，地址为拆分应用的 index/over。
 */
public class DocUnreadAndAlreadyReadAct extends documentlist_unread {

	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		id = getIntent().getStringExtra("id");
		// Set before super.onCreate so the to-do address is already in place when the parent's
		// setup runs.
		weburl = getString(R.string.split_app_todo_url).replace("%", id);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_doc_unread_and_already_read;
	}

	/** 待阅 */
	public void unReadClick(View v) {
		titleText.setText("待阅");
		weburl = getString(R.string.split_app_todo_url).replace("%", id);
		reloadList();
	}

	/** 已阅 */
	public void alreadyReadClick(View v) {
		titleText.setText("已阅");
		weburl = getString(R.string.split_app_over_url).replace("%", id);
		reloadList();
	}
}
