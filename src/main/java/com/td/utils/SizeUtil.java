/*
 * Converts dp to pixels with the display density, e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.td.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class SizeUtil {

	public static float Dp2Px(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
