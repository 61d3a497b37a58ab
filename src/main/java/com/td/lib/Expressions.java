/*
 * Exposes four shared static lists that pair emoticon names with image resource ids by index. The
 * lists are returned directly, so anything added to them is seen by every caller.
 */
package com.td.lib;

import java.util.ArrayList;

/**
 * 聊天表情表：表情名（如"[微笑]"）与表情图片资源id按相同下标对应。
 * 表情图片没有随项目提供，两组表都为空，收到的表情名按原文显示。
 */
public class Expressions {

	private static final ArrayList<String> EMO_NAME = new ArrayList<String>();
	private static final ArrayList<Integer> EMO_IMAGE = new ArrayList<Integer>();
	private static final ArrayList<String> SINA_EMO_NAME = new ArrayList<String>();
	private static final ArrayList<Integer> SINA_EMO_IMAGE = new ArrayList<Integer>();

	public static ArrayList<String> getEmo_Name() {
		return EMO_NAME;
	}

	public static ArrayList<Integer> getEmo_Image() {
		return EMO_IMAGE;
	}

	public static ArrayList<String> getSinaEmo_Name() {
		return SINA_EMO_NAME;
	}

	public static ArrayList<Integer> getSinaEmo_Image() {
		return SINA_EMO_IMAGE;
	}
}
