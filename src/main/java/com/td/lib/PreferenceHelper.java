/*
 * Stores the chosen theme's style resource id as an int in a private SharedPreferences file, and
 * returns the red theme when none has been saved.
 */
package com.td.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.TongDagov.R;

/**
 * 保存和读取应用主题（主题样式资源id）
 */
public class PreferenceHelper {

	private static final String PREF_NAME = "login";
	private static final String KEY_THEME = "theme";

	/**
	 * 取当前主题的样式id，未设置过时为红色主题
	 */
	public static int getTheme(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getInt(KEY_THEME, R.style.AppTheme_Red);
	}

	/**
	 * 保存主题，已打开的界面在onResume中比较后重新加载
	 */
	public static void setTheme(Context context, int theme) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning, so a getTheme call right after this sees
		// the new id.
		sp.edit().putInt(KEY_THEME, theme).commit();
	}
}
