/*
 * Records finger strokes as a signature. The stroke in progress is drawn from a Path each frame,
 * and on lift it is painted into an off-screen bitmap that holds everything written so far. That
 * bitmap is created at the first non-zero size, so touches, clearing and saving do nothing or fail
 * until the view is laid out. save writes the bitmap as a PNG, optionally trimmed by
 * MyBitmapUtils.clearBlank.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.td.utils.MyBitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指书写的笔迹画在白底位图上，可保存为PNG
 */
public class LinePathView extends View {

	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Path path = new Path();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;
	private float lastY;
	// 是否已经写过
	private boolean isTouched = false;
	// 是否允许书写
	private boolean isCanDraw = true;
	private int backColor = Color.TRANSPARENT;

	public LinePathView(Context context) {
		this(context, null);
	}

	public LinePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(10);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap old = cacheBitmap;
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.drawColor(backColor);
		// Committed strokes are copied into the new bitmap from the top-left, so a smaller size
		// crops them and a larger one leaves an empty margin.
		if (old != null) {
			cacheCanvas.drawBitmap(old, 0, 0, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isCanDraw || cacheCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// isTouched is set only on a move, so a bare tap does not count as writing.
			isTouched = true;
			// 二次贝塞尔曲线使笔迹平滑
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Until the finger lifts, the stroke exists only in path, so a save before ACTION_UP
			// leaves it out.
			cacheCanvas.drawPath(path, paint);
			path.reset();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 清除笔迹
	 */
	public void clear() {
		if (cacheCanvas != null) {
			isTouched = false;
			// CLEAR mode erases the pixels, since drawing a transparent colour normally would
			// leave old strokes visible; backColor is then laid down again.
			cacheCanvas.drawColor(backColor, android.graphics.PorterDuff.Mode.CLEAR);
			cacheCanvas.drawColor(backColor);
			path.reset();
			invalidate();
		}
	}

	/**
	 * 用户是否已书写
	 */
	public boolean getTouched() {
		return isTouched;
	}

	public void setIsCanDraw(boolean isCanDraw) {
		this.isCanDraw = isCanDraw;
	}

	/**
	 * 保存为PNG，clearBlank时裁掉四周的空白，留出blank像素的边
	 */
	public void save(String path, boolean clearBlank, int blank) throws IOException {
		Bitmap bitmap = cacheBitmap;
		if (bitmap == null) {
			throw new IOException("签名板尚未显示");
		}
		if (clearBlank) {
			bitmap = MyBitmapUtils.clearBlank(bitmap, blank);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(baos.toByteArray());
		out.close();
	}
}
