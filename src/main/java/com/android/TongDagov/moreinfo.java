/*
 * Holds the "more" tab's click handlers, each of which opens one screen. The exception is exit,
 * which opens a confirm dialog from the hosting activity so that the host receives its result.
 */
package com.android.TongDagov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.td.lib.BaseActivity;
import com.td.list.LocalDownloadFilesActivity;
import com.td.list.NtkoOperateActivity;
import com.td.list.PhraseListActivity;
import com.td.view.userview;

/**
 * 主界面“更多”标签：我的信息、服务器地址、常用语、绑定手机、本地文件、关于和退出。
 */
public class moreinfo extends BaseActivity {
	/**
	 * Request code for the exit dialog, checked by whichever activity starts it.
	 */
	private static final int EXIT_DIALOG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo);
	}

	public void onMyInfoClick(View v) {
		// Reads the stored login values; missing keys are sent as empty strings.
		SharedPreferences Shared = getSharedPreferences("login", MODE_PRIVATE);
		Intent intent = new Intent(this, userview.class);
		intent.putExtra("isMyInfo", true);
		intent.putExtra("user_uid", Shared.getString("UID", ""));
		intent.putExtra("user_name", Shared.getString("User_name", ""));
		startActivity(intent);
	}

	public void onAddressClick(View v) {
		startActivity(new Intent(this, addressedit.class));
	}

	public void onPhraseClick(View v) {
		startActivity(new Intent(this, PhraseListActivity.class));
	}

	public void onBindPhoneClick(View v) {
		startActivity(new Intent(this, NtkoOperateActivity.class));
	}

	public void onLocalFilesClick(View v) {
		startActivity(new Intent(this, LocalDownloadFilesActivity.class));
	}

	public void onAboutClick(View v) {
		startActivity(new Intent(this, helpview.class));
	}

	public void onExitClick(View v) {
		// 在主界面中由 ispirittab 接收退出对话框的结果
		Activity host = getParent() != null ? getParent() : this;
		host.startActivityForResult(new Intent(this, exitdialog.class), EXIT_DIALOG);
	}
}
