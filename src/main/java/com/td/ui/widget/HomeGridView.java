/*
 * Adds only a two-argument constructor on top of MyGridView and inherits all of its behaviour
 * unchanged.
 */
package com.td.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.td.utils.MyGridView;

/**
 * 不滚动的照片GridView，与com.td.utils.MyGridView相同
 */
public class HomeGridView extends MyGridView {

	public HomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
