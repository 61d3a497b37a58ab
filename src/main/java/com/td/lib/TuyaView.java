/*
 * A drawing pad of fixed pixel size on a white backing bitmap. While the finger moves, the stroke
 * builds up in mPath and is drawn over the bitmap. On lift, the path is painted into the bitmap
 * and reset. getBitmap therefore holds only finished strokes, and it is the same object that later
 * strokes and clear change.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦板：在给定大小的白底画布上用手指书写
 */
public class TuyaView extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX;
	private float mY;

	public TuyaView(Context context, int width, int height) {
		super(context);
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(8);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always asks for exactly the bitmap's size.
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds a curve that ends at the midpoint, which smooths the line. Previous
			// point (10,10) and new point (20,30) give a curve with control point (10,10) ending
			// at (15,20).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Curves stop at midpoints, so this segment carries the stroke to the last touched
			// point before it is painted.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
		// Redraws on every event, so the unfinished stroke is visible.
		invalidate();
		return true;
	}

	/**
	 * 清空画布
	 */
	public void clear() {
		// Opaque white covers all earlier strokes in the bitmap.
		mCanvas.drawColor(Color.WHITE);
		mPath.reset();
		invalidate();
	}

	/**
	 * 当前画布内容
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
