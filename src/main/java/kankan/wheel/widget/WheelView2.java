/*
 * A vertical picker view that draws adapter items around currentItem, shifted by scrollingOffset
 * pixels. Dragging goes through the GestureDetector into doScroll, which moves the offset and
 * changes currentItem each time it passes a whole item. A fling starts the Scroller, whose
 * positions computeScroll feeds into doScroll as deltas. When movement ends, justify animates the
 * remaining offset to the nearest existing item. Listeners hear every item change and the start
 * and end of each scrolling run.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.StrericWheelAdapter;

/**
 * 上下滚动选择的滚轮：中间一行为当前项，可循环滚动，松手后对齐到最近的一项
 */
public class WheelView2 extends View {

	/**
	 * The number of rows shown at once; onMeasure makes the view this many item heights tall.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private StrericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int itemHeight;
	// 当前项相对中间位置的偏移（像素），正值表示内容向下移
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private int lastScrollY;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener2> changingListeners = new ArrayList<OnWheelChangedListener2>();

	public WheelView2(Context context) {
		this(context, null);
	}

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sd = context.getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(18 * sd);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint.setTextSize(20 * sd);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1, sd));
		// Rows are 40 dp tall, so they keep a fixed physical size.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		// If the new list is shorter, the selection is clamped to its last item without telling
		// listeners.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 滚动动画使用的插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		// Stops any running animation before the new Scroller replaces the old one.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；循环时越界的序号按项数取模，不循环时越界的序号不处理
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Listeners fire only for a real change.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener2 listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/**
	 * 当前项的文字
	 */
	public String getCurrentItemValue() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits maxLength plus two digit widths; short items still get room for two
		// characters.
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
		int width = (int) (centerPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中区的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// Draws one row beyond the visible ones on each side, so rows sliding in during a scroll
		// are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The centre item is drawn bold only while it is less than half an item from the
			// middle.
			Paint paint = (i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) ? centerPaint : itemPaint;
			// Puts the text's vertical centre on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A fling consumes the up event and snaps through computeScroll, so justify runs here only
		// for a plain release.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 按像素滚动，越过半项时更换当前项
	 */
	private void doScroll(int delta) {
		// Example with itemHeight 100 at item 5: delta 250 makes the offset 250, count 2, the new
		// item 3 and the offset 50.
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (isCyclic && itemsCount > 0) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (isScrollingPerformed) {
			// When the list is not cyclic and the user is scrolling, the selection stops at the
			// end and count shrinks so the excess stays in the offset: at item 1, an offset of 250
			// gives item 0 and offset 150.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		} else {
			pos = Math.max(0, Math.min(pos, itemsCount - 1));
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		if (getHeight() > 0 && scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelChangedListener2 listener : changingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			for (OnWheelChangedListener2 listener : changingListeners) {
				listener.onScrollingFinished(this);
			}
			isScrollingPerformed = false;
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int total = -offset;
		// Past half an item, the wheel snaps on to the neighbour; otherwise it snaps back to zero.
		// With itemHeight 100, offset 70 scrolls 30 more and lands on the previous item, while
		// offset 30 scrolls back 30.
		if (Math.abs(offset) > itemHeight / 2) {
			// 偏过半项且相邻项存在时滚到相邻项
			int neighbour = offset > 0 ? currentItem - 1 : currentItem + 1;
			if (isCyclic || (neighbour >= 0 && neighbour < getItemsCount())) {
				total = (offset > 0 ? itemHeight : -itemHeight) - offset;
			}
		}
		// Moves of one pixel or less are applied directly instead of animated.
		if (Math.abs(total) > MIN_DELTA_FOR_SCROLLING) {
			scroller.forceFinished(true);
			// The scroller runs from 0 to -total, and computeScroll turns its falling positions
			// into positive deltas, so the offset moves by total.
			scroller.startScroll(0, 0, 0, -total, JUSTIFY_DURATION);
			startScrolling();
			invalidate();
		} else {
			if (total != 0) {
				doScroll(total);
			}
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			// Scroller y moves opposite to the offset, hence last minus current.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Ends the run within a pixel of the target so rounding cannot keep it going.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (scroller.isFinished()) {
				// 惯性滚动结束后再对齐
				if (scrollingOffset != 0) {
					justify();
				} else {
					finishScrolling();
				}
			} else {
				postInvalidate();
			}
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				// Touching during an animation stops it where it is and claims the gesture.
				scroller.forceFinished(true);
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Scroller y tracks item index × itemHeight, so the bounds 0 and count × itemHeight
			// keep a non-cyclic fling roughly within the list; the velocity is halved and inverted
			// to match doScroll's sign.
			lastScrollY = currentItem * itemHeight + scrollingOffset;
			int maxY = isCyclic ? Integer.MAX_VALUE : getItemsCount() * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			startScrolling();
			invalidate();
			return true;
		}
	};
}
