/*
 * Checks that getAlpha gives uppercase initials for Chinese names, Latin names in full uppercase
 * and '#' for other characters such as digits. It also checks that comparing those strings gives
 * the contact-list order, with Latin and Chinese names interleaved by their first letter.
 */
package com.td.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 联系人按拼音首字母排序和字母索引 */
public class PinyinUtilsTest {

	@Test
	public void initialsAndOrder() {
		assertEquals("ZS", PinyinUtils.getAlpha("张三"));
		assertEquals("LN", PinyinUtils.getAlpha("李娜"));
		assertEquals("TOM", PinyinUtils.getAlpha("Tom"));
		// The digit adds '#' after the two initials, giving "WW#".
		assertEquals("WW#", PinyinUtils.getAlpha("王五1"));

		List<String> names = new ArrayList<String>(Arrays.asList("王五", "赵六", "阿宝", "Bob", "陈晨", "李娜", "张三"));
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return PinyinUtils.getAlpha(a).compareTo(PinyinUtils.getAlpha(b));
			}
		});
		// "Bob" becomes "BOB" and sorts among the Chinese names by its first letter; the two names
		// starting with Z are ordered by their second initial.
		assertEquals(Arrays.asList("阿宝", "Bob", "陈晨", "李娜", "王五", "赵六", "张三"), names);
	}
}
