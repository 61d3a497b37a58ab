/*
 * Strips the listed ASCII and full-width punctuation, and parses trimmed integers with 0 as the
 * fallback.
 */
package com.td.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 去掉特殊字符，如 "Li-Yi!" 变为 "LiYi"
	 */
	public static String format(String str) {
		String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]";
		return str.replaceAll(regex, "");
	}

	/**
	 * 字符串转整数，不是整数时返回0
	 */
	public static int stringCaseToInt(String str) {
		try {
			// " 12 " gives 12, while "1.5", an out-of-range number or a null string all land in
			// the catch and give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
