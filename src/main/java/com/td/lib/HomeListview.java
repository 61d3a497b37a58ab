/*
 * Makes a ListView measure to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.td.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按全部内容撑开高度的ListView，用于ScrollView中
 */
public class HomeListview extends ListView {

	public HomeListview(Context context) {
		super(context);
	}

	public HomeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so shifting right by two gives the
		// largest size that still fits beside AT_MOST.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
