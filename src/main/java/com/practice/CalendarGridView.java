/*
 * A seven-column white GridView for the attendance calendar that reports the full height of all
 * its rows, so it can sit inside a scrolling page.
 */
package com.practice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 考勤日历的网格：每行7天，星期一在前
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// 放在滚动的页面里，高度按全部行计算
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asking for AT_MOST with a very large size makes the grid measure every row instead of
		// scrolling itself. The shift by 2 keeps the value inside the size bits of a MeasureSpec,
		// because the top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
