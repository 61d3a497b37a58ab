/*
 * Formats a Date as yyyy-MM-dd text, creating a new formatter on each call.
 */
package com.practice;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期文字
 */
public class StringUtil {

	/**
	 * 日期转为 yyyy-MM-dd
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
