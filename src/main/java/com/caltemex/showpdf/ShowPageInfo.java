/*
 * Mutable data holder; pageIndex ties the visible rectangle to a page.
 */
package com.caltemex.showpdf;

/**
 * 屏幕上显示的一页：屏幕上的可见区域(x, y, w, h)和页面内的偏移(orix, oriy)
 */
public class ShowPageInfo {
	public float x;
	public float y;
	public float w;
	public float h;
	public float orix;
	public float oriy;
	public int pageIndex;
}
