/*
 * Shows a colour wheel in a dialog. Dragging on the ring previews the colour in the centre disc,
 * and a press that starts and ends inside the disc confirms it. The inner view only calls a
 * listener; the dialog wraps the caller's listener so that confirming also dismisses the dialog.
 */
package com.td.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色对话框：在色环上选色，点击中心的圆确认
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * 确认选色后回调
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;
	private String mTitle;

	public ColorPickerDialog(Context context, int initialColor, String title,
			OnColorChangedListener listener) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};
		setContentView(new ColorPickerView(getContext(), l, mInitialColor));
		setTitle(mTitle);
	}

	private static class ColorPickerView extends View {
		/**
		 * Red appears at both ends to close the ring, so positions 0 and 1 give the same colour
		 * and the sweep has no seam.
		 */
		private static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private Paint mPaint;
		private Paint mCenterPaint;
		private OnColorChangedListener mListener;
		private int centerX;
		private int centerRadius;
		private boolean mTrackingCenter;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			float density = c.getResources().getDisplayMetrics().density;
			// centerX is both the wheel's centre offset and its outer radius; at density 1 it is
			// 110 px, which makes a 220 px square view.
			centerX = (int) (110 * density);
			centerRadius = (int) (32 * density);

			Shader s = new SweepGradient(0, 0, COLORS, null);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(32 * density);

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5 * density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Subtracting half the stroke keeps the ring's outer edge on the view bound: at
			// density 1, r = 110 - 16 = 94, so the ring covers radii 78 to 110.
			float r = centerX - mPaint.getStrokeWidth() * 0.5f;
			canvas.translate(centerX, centerX);
			canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
			canvas.drawCircle(0, 0, centerRadius, mCenterPaint);
			if (mTrackingCenter) {
				// 按住中心时画一圈提示
				int c = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				mCenterPaint.setAlpha(0x80);
				canvas.drawCircle(0, 0, centerRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(c);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(centerX * 2, centerX * 2);
		}

		private int ave(int s, int d, float p) {
			return s + Math.round(p * (d - s));
		}

		// 按色环上的位置(0~1)在相邻两种颜色间插值
		private int interpColor(float unit) {
			if (unit <= 0) {
				return COLORS[0];
			}
			if (unit >= 1) {
				return COLORS[COLORS.length - 1];
			}
			// For example, unit 0.25 gives p = 1.5, so i = 1 and p = 0.5; blending magenta with
			// blue gives red 128, green 0, blue 255.
			float p = unit * (COLORS.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = COLORS[i];
			int c1 = COLORS[i + 1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p),
					ave(Color.red(c0), Color.red(c1), p),
					ave(Color.green(c0), Color.green(c1), p),
					ave(Color.blue(c0), Color.blue(c1), p));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerX;
			boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTrackingCenter = inCenter;
				invalidate();
				// 按在色环上时同按下后移动一样取色
			case MotionEvent.ACTION_MOVE:
				if (!mTrackingCenter) {
					// atan2 returns -π..π, so unit falls in -0.5..0.5 and negative values wrap by
					// adding 1; a touch straight below the centre (screen y points down) gives
					// π/2, which is unit 0.25.
					float angle = (float) Math.atan2(y, x);
					float unit = (float) (angle / (2 * Math.PI));
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(interpColor(unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Moves never change the colour while the centre is tracked, and lifting outside
				// the disc only clears the halo without reporting anything.
				if (mTrackingCenter) {
					mTrackingCenter = false;
					if (inCenter) {
						mListener.colorChanged(mCenterPaint.getColor());
					}
					invalidate();
				}
				break;
			}
			return true;
		}
	}
}
