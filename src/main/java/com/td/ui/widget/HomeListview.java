/*
 * Re-exposes com.td.lib.HomeListview under this package, forwarding both constructors and adding
 * no behaviour of its own.
 */
package com.td.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的ListView，与com.td.lib.HomeListview相同
 */
public class HomeListview extends com.td.lib.HomeListview {

	public HomeListview(Context context) {
		super(context);
	}

	public HomeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
