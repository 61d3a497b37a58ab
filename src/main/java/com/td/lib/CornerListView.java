/*
 * Gives a ListView a white rounded background with a thin grey border, sized in
 * density-independent units.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角边框的ListView（设置页样式）
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		this(context, null);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(8 * density);
		// The border width is the density rounded down, but at least 1 px: density 0.75 gives 1
		// and density 3 gives 3.
		background.setStroke((int) Math.max(1, density), Color.rgb(0xcc, 0xcc, 0xcc));
		setBackgroundDrawable(background);
		// A transparent cache hint stops scrolling from painting a solid colour over the rounded
		// background.
		setCacheColorHint(Color.TRANSPARENT);
	}
}
