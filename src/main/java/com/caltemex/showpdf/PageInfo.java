/*
 * Plain data holder whose public fields callers set directly.
 */
package com.caltemex.showpdf;

/**
 * 页面尺寸：原始宽高和按当前缩放后的宽高
 */
public class PageInfo {
	public float pageOriW;
	public float pageOriH;
	public float pageW;
	public float pageH;
}
