/*
 * Converts Traditional to Simplified Chinese through an ICU Transliterator that is created on
 * first use and then cached.
 */
package com.td.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 字符串转换工具
 */
public class StringOperateUtils {

	private static Transliterator toSimplified;

	/**
	 * 繁体中文转简体中文，非中文字符不变（Android 10以下系统没有转换表，原样返回）
	 */
	public static synchronized String traditionalCCToSimplifiedCC(String str) {
		// The android.icu Transliterator exists only from API 29, so older systems get the input
		// back unchanged.
		if (str == null || str.length() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return str;
		}
		if (toSimplified == null) {
			toSimplified = Transliterator.getInstance("Traditional-Simplified");
		}
		return toSimplified.transliterate(str);
	}
}
