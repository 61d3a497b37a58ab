/*
 * Slides a view over 200 ms, with arguments ordered fromX, toX, fromY, toY; fillAfter keeps it
 * drawn at the end point, but its layout position does not change.
 */
package com.td.lib;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 选项卡下划线的滑动动画
 */
public class ImageAnimation {

	/**
	 * 从(fromX,fromY)平移到(toX,toY)，结束后停在终点
	 */
	public static void SetImageSlide(View v, int fromX, int toX, int fromY, int toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
}
