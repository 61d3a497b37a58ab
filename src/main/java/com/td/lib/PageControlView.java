/*
 * Draws a centred row of page dots, one per child of a bound ScrollLayout, with the current page
 * in a darker colour. bindScrollViewGroup reads the page count and the current page once. It then
 * registers a listener that updates current and redraws on every page change. count is read only
 * at bind time.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollLayout下方的页码圆点，当前页为实心深色
 */
public class PageControlView extends View {

	private int count;
	private int current;
	private float radius;
	private float spacing;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The radius is 3dp and the centre spacing 12dp, converted to pixels: at density 2 that is
		// 6px and 24px.
		radius = 3 * density;
		spacing = 12 * density;
	}

	/**
	 * 绑定分页容器：按其页数画圆点，翻页时重画
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		current = scrollViewGroup.getCurScreen();
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				current = currentIndex;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the dot diameter, plus vertical padding, plus an extra 8r/3. With r=6px and no
		// padding: 12 + 16 = 28px.
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 8 * radius / 3);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for zero or one page.
		if (count <= 1) {
			return;
		}
		float totalWidth = (count - 1) * spacing;
		// Centres the row. With 4 pages and 24px spacing the centres span 72px, so on a 300px-wide
		// view the first dot sits at x=114.
		float startX = (getWidth() - totalWidth) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(startX + i * spacing, cy, radius, paint);
		}
	}
}
