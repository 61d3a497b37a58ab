// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which Maven Central does not serve.
// Only the members the project calls: starts the picker screen for a result; the chosen paths come
// back in the extra Constant.RESULT_INFO. Multi mode (the default) ticks up to withMaxNum files; single
// mode returns the first file tapped; withFileFilter shows only files ending in one of the given suffixes.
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
	private boolean mMutilyMode = true;
	private int mMaxNum;
	private String[] mFileFilter;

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

	public LFilePicker withMutilyMode(boolean isMutily) {
		mMutilyMode = isMutily;
		return this;
	}

	/** 0 or less: no limit */
	public LFilePicker withMaxNum(int num) {
		mMaxNum = num;
		return this;
	}

	public LFilePicker withFileFilter(String[] fileFilter) {
		mFileFilter = fileFilter;
		return this;
	}

	public void start() {
		Intent intent = new Intent(mActivity, LFilePickerActivity.class);
		intent.putExtra(LFilePickerActivity.EXTRA_TITLE, mTitle);
		intent.putExtra(LFilePickerActivity.EXTRA_BACK_ICON, mBackIcon);
		intent.putExtra(LFilePickerActivity.EXTRA_BACKGROUND_COLOR, mBackgroundColor);
		intent.putExtra(LFilePickerActivity.EXTRA_MUTILY_MODE, mMutilyMode);
		intent.putExtra(LFilePickerActivity.EXTRA_MAX_NUM, mMaxNum);
		intent.putExtra(LFilePickerActivity.EXTRA_FILE_FILTER, mFileFilter);
		mActivity.startActivityForResult(intent, mRequestCode);
	}
}
