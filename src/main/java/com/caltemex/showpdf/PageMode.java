/*
 * Enum with two constants that callers compare against directly.
 */
package com.caltemex.showpdf;

/**
 * 翻页模式：多页连续或单页
 */
public enum PageMode {
	MultiPage, SinglePage
}
