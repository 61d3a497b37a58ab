package com.td.lib;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.android.TongDagov.R;

/**
 * 承载TabHost子页面的基类，主题处理与BaseActivity相同
 */
public abstract class BaseActivityGroup extends ActivityGroup {

	/**
	 * A default that onCreate always replaces.
	 */
	public int mTheme = R.style.AppTheme_Red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 首次创建从配置取主题，重建时取保存的主题
		if (savedInstanceState == null) {
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			// getInt returns 0 if the saved state has no theme key.
			mTheme = savedInstanceState.getInt("theme");
		}
		// setTheme必须在super.onCreate之前
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 主题在别处被修改后重新加载本界面
		if (mTheme != PreferenceHelper.getTheme(this)) {
			reload();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("theme", mTheme);
	}

	protected void reload() {
		Intent intent = getIntent();
		// The transition is overridden both before finish and after startActivity, and
		// FLAG_ACTIVITY_NO_ANIMATION is added, so the restart with the same intent shows no
		// animation.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
