/*
 * Two bitmap helpers: one crops away a uniform border around the content, the other rescales to
 * exact dimensions.
 */
package com.td.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 位图工具
 */
public class MyBitmapUtils {

	/**
	 * 裁掉签名图四周的空白（与左上角像素同色的部分），四周各留blank像素
	 */
	public static Bitmap clearBlank(Bitmap bp, int blank) {
		int width = bp.getWidth();
		int height = bp.getHeight();
		int[] pixels = new int[width * height];
		bp.getPixels(pixels, 0, width, 0, 0, width, height);
		int bgColor = pixels[0];
		// These are sentinels: right stays -1 only if no pixel differs from the corner colour.
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (pixels[y * width + x] != bgColor) {
					if (x < left) left = x;
					if (x > right) right = x;
					if (y < top) top = y;
					if (y > bottom) bottom = y;
				}
			}
		}
		// 全是空白时原样返回
		if (right < 0) {
			return bp;
		}
		// For example, content at x 50..149 in a 300-wide bitmap with blank 10 gives left 40,
		// right 159 and width 120.
		left = Math.max(0, left - blank);
		top = Math.max(0, top - blank);
		right = Math.min(width - 1, right + blank);
		bottom = Math.min(height - 1, bottom + blank);
		return Bitmap.createBitmap(bp, left, top, right - left + 1, bottom - top + 1);
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		// The axes scale separately, so resizing 200x100 to 100x100 uses factors 0.5 and 1.0 and
		// changes the shape.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
