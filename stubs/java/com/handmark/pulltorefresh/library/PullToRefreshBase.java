// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which Maven Central
// does not serve. Only the members the project calls: pulling the wrapped view down past the
// header's height and letting go calls onRefresh; onRefreshComplete folds the header away.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	/** The pull indicator; its height follows the finger. */
	protected final LinearLayout mHeaderLayout;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setOrientation(HORIZONTAL);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(GONE);
		mHeaderLayout.addView(mHeaderProgress, new LayoutParams(mHeaderHeight / 2, mHeaderHeight / 2));
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeaderLayout.addView(mHeaderText);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setHeaderHeight(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * doScroll is ignored here, and the header is set to full height at once; the library scrolls
	 * the header into view only when doScroll is true.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing();
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		mRefreshing = true;
		mHeaderProgress.setVisibility(VISIBLE);
		mHeaderText.setText("正在刷新...");
		setHeaderHeight(mHeaderHeight);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
		if (lp == null) return;
		lp.height = Math.max(height, 0);
		mHeaderLayout.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only a downward pull at the top of the wrapped view starts a refresh here; the library
		// can also refresh on a pull from the end, depending on its Mode.
		if (mRefreshing) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
					mBeingDragged = true;
				}
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				return isReadyForPullStart();
			case MotionEvent.ACTION_MOVE:
				if (mBeingDragged || (event.getY() - mDownY > mTouchSlop && isReadyForPullStart())) {
					mBeingDragged = true;
					int pulled = (int) ((event.getY() - mDownY) / 2);
					setHeaderHeight(pulled);
					mHeaderText.setText(pulled >= mHeaderHeight ? "松开刷新" : "下拉刷新");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					if ((event.getY() - mDownY) / 2 >= mHeaderHeight) {
						startRefreshing();
					} else {
						setHeaderHeight(0);
					}
					return true;
				}
				break;
		}
		return false;
	}
}
