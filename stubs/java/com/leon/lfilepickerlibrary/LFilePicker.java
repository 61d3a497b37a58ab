// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which Maven Central does not serve.
// Only the members the project calls: starts the picker screen for a result; the chosen paths come
// back in the extra Constant.RESULT_INFO.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {

	private Activity mActivity;
	private int mRequestCode;
	private String mTitle;
	private int mBackIcon;
	private String mBackgroundColor;

	public LFilePicker withActivity(Activity activity) {
		mActivity = activity;
		return this;
	}

	public LFilePicker withRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public LFilePicker withTitle(String title) {
		mTitle = title;
		return this;
	}

	/** The picker here has one plain list style, so the icon style is not used. */
	public LFilePicker withIconStyle(int iconStyle) {
		return this;
	}

	public LFilePicker withBackIcon(int backIcon) {
		mBackIcon = backIcon;
		return this;
	}

	public LFilePicker withBackgroundColor(String color) {
		mBackgroundColor = color;
		return this;
	}

	public void start() {
		Intent intent = new Intent(mActivity, LFilePickerActivity.class);
		intent.putExtra(LFilePickerActivity.EXTRA_TITLE, mTitle);
		intent.putExtra(LFilePickerActivity.EXTRA_BACK_ICON, mBackIcon);
		intent.putExtra(LFilePickerActivity.EXTRA_BACKGROUND_COLOR, mBackgroundColor);
		mActivity.startActivityForResult(intent, mRequestCode);
	}
}
