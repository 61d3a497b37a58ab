/*
 * A vertical LinearLayout holds a header row above a scrollable view that the subclass creates.
 * The header is hidden by a negative top padding equal to its height. Dragging down while the view
 * is at its top shrinks that negative padding. Pulling past the full header height switches to
 * release-to-refresh, and lifting then enters REFRESHING and calls the listener. While REFRESHING,
 * every touch goes to the child until the caller invokes onRefreshComplete.
 */
package com.td.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新控件：列表在顶部时下拉露出头部，松手后进入刷新状态并回调OnRefreshListener，
 * 数据加载完后由调用者调用onRefreshComplete()收起头部
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	// 手指移动距离与头部露出距离之比
	private static final float FRICTION = 2.0f;

	private int state = PULL_TO_REFRESH;
	private T refreshableView;
	private LinearLayout headerLayout;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int touchSlop;
	/**
	 * Baseline of the current drag. It is moved to the point where touch slop is crossed, so the
	 * header starts at zero offset instead of jumping by the slop distance.
	 */
	private float initialY;
	private float lastY;
	private boolean isBeingDragged = false;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 创建被包裹的列表控件，XML中的属性传给它
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		// 头部：进度圈 + 提示文字
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerLayout.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerText.setPadding((int) (10 * density), 0, 0, 0);
		headerText.setText("下拉刷新");
		headerLayout.addView(headerText);
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

		// Called from the base constructor before subclass constructors finish, so implementations
		// must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		// 外层控件保留XML中的id，内层换成固定id
		refreshableView.setId(android.R.id.list);
		// Height 0 with weight 1 gives the wrapped view all the space left below the header.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// A top padding of minus the header height pushes the header above the visible area.
		setHeaderPadding(-headerHeight);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 数据加载完成，收起头部
	 */
	public final void onRefreshComplete() {
		// Does nothing when already idle. It also ends a refresh started through setRefreshing.
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	/**
	 * 由代码进入刷新状态（不回调OnRefreshListener），doScroll为true时露出头部
	 */
	public final void setRefreshing(boolean doScroll) {
		// Does not call the listener. Only the touch-release path in onTouchEvent calls onRefresh.
		state = REFRESHING;
		headerText.setText("正在刷新...");
		headerProgress.setVisibility(View.VISIBLE);
		if (doScroll) {
			setHeaderPadding(0);
		}
	}

	/**
	 * 点击"回到顶部"按钮时列表滚动到第一行
	 */
	public void setBackToTopView(ImageView backToTopView) {
		backToTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshableView instanceof AbsListView) {
					((AbsListView) refreshableView).setSelection(0);
				} else {
					refreshableView.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 列表是否已在顶部，可以开始下拉
	 */
	protected boolean isReadyForPull() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			// An empty or adapterless list counts as being at the top, so a pull still works on
			// it.
			if (list.getAdapter() == null || list.getCount() == 0) {
				return true;
			}
			if (list.getFirstVisiblePosition() == 0) {
				View first = list.getChildAt(0);
				// The first row counts as at the top only when its top edge is not above the
				// list's top padding.
				return first == null || first.getTop() >= list.getPaddingTop();
			}
			return false;
		}
		// Views that are not AbsListView count as at the top when their own scrollY is 0.
		return refreshableView.getScrollY() == 0;
	}

	private void setHeaderPadding(int top) {
		// Only the top padding changes; the other paddings are kept.
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerText.setText("下拉刷新");
		headerProgress.setVisibility(View.GONE);
		setHeaderPadding(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches are never taken from the child, so the list scrolls normally.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isBeingDragged = false;
			initialY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only on a downward move beyond touch slop while at the top. Upward
			// moves are never intercepted.
			if (!isBeingDragged && isReadyForPull()) {
				float dy = event.getY() - initialY;
				if (dy > touchSlop) {
					isBeingDragged = true;
					initialY = lastY = event.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later moves arrive in
		// onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子控件不处理的按下（如空列表）由这里接着判断下拉
			if (isReadyForPull()) {
				initialY = lastY = event.getY();
				// Claiming the down event here keeps the gesture coming when no child handled it.
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			if (!isBeingDragged && lastY - initialY > touchSlop && isReadyForPull()) {
				isBeingDragged = true;
				initialY = lastY;
			}
			if (isBeingDragged) {
				// Example with a 120px header: a finger 200px below the baseline gives pulled=100
				// and padding -20, still pull-to-refresh. At 240px, pulled=120 and the state
				// becomes RELEASE_TO_REFRESH. Moving above the baseline clamps pulled to 0.
				int pulled = (int) (Math.max(0, lastY - initialY) / FRICTION);
				setHeaderPadding(pulled - headerHeight);
				if (pulled >= headerHeight) {
					state = RELEASE_TO_REFRESH;
					headerText.setText("松开刷新");
				} else {
					state = PULL_TO_REFRESH;
					headerText.setText("下拉刷新");
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Only a release past the full header height refreshes; any shorter pull hides the
				// header again.
				if (state == RELEASE_TO_REFRESH) {
					setRefreshing(true);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
