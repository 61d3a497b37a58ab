/*
 * Maps each character of a string to one uppercase index letter. ASCII letters map to themselves
 * in upper case, and other ASCII maps to '#'. Any other character is encoded as GB2312 and its
 * zone/position code is looked up in a table of range boundaries. A character that cannot be
 * encoded, or whose code falls outside every range, gives '#'.
 */
package com.td.lib;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于联系人排序、检索和字母索引
 */
public class PinyinUtils {

	// GB2312一级汉字按拼音排列，各声母第一个汉字的区位码
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'W', 'X', 'Y', 'Z' };

	/**
	 * 取每个字的首字母（大写），如"张三"得"ZS"；英文字母转大写，其余字符为"#"
	 */
	public static String getAlpha(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// One output char per input char, so the result is as long as the input string.
		for (int i = 0; i < chinese.length(); i++) {
			sb.append(getFirstLetter(chinese.charAt(i)));
		}
		return sb.toString();
	}

	private static char getFirstLetter(char c) {
		if (c >= 'a' && c <= 'z') {
			return (char) (c - 'a' + 'A');
		}
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		if (c < 128) {
			return '#';
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		if (bytes.length < 2) {
			return '#';
		}
		// 区位码 = (区号)*100 + 位号，区号和位号均为字节值减0xA0
		int secPos = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			// Ranges are half-open, from SEC_POS_VALUE[i] up to but excluding SEC_POS_VALUE[i+1].
			// That is why the table has one more entry than FIRST_LETTER, and a code at or above
			// the last entry matches nothing.
			if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		// 二级汉字按部首排列，无法按区位判断
		return '#';
	}
}
