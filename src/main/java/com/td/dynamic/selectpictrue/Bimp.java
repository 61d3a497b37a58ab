/*
 * Process-wide static lists of chosen bitmaps and paths, plus counters, that any caller can read
 * or change, and two downscaling helpers. One helper decodes a file at a power-of-two sample size;
 * the other rescales an existing bitmap to fit a box.
 */
package com.td.dynamic.selectpictrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @explain 用来缓存Bitmap
 */
public class Bimp {
	/**
	 * 图片集合
	 */
	public static List<Bitmap> bmp = new ArrayList<>();
	/**
	 * 路径集合
	 */
	public static List<String> drr = new ArrayList<>();
	public static int max;
	/**
	 * 事故、违停照片页使用的计数
	 */
	public static int max1;
	public static boolean act_bool = true;

	/**
	 * Opens the file twice, once for bounds and once for pixels. For example, a 3000x2000 image
	 * fails at i=0 and i=1, passes at i=2 (750x500), and is decoded with inSampleSize 4.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: this fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// 按2的幂缩小，直到宽高都不超过1000
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				// This must be reset, or the second decode would again return no pixels.
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/**
	 * 按比例缩小位图，使宽高都不超过 reqWidth x reqHeight；已经够小时原样返回。
	 */
	public static Bitmap decodeSampledBitmapFromResource(Bitmap src, int reqWidth, int reqHeight) {
		// For example, 2000x1000 with an 800x800 box gives scale min(0.4, 0.8)=0.4, so 800x400;
		// Math.max keeps each side at least 1 pixel.
		int width = src.getWidth();
		int height = src.getHeight();
		if (width <= reqWidth && height <= reqHeight) {
			return src;
		}
		float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
	}
}
