// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), whose old "Creater" API
// Maven Central does not serve. Only the members the project calls. It wraps the content view
// from the layout XML: pulled down at its top past the header it calls onRefresh, pulled up at its
// bottom (or, with auto load more, scrolled to its end) it calls onLoadMore; finishRefresh and
// finishLoadMore put the content back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

	private static DefaultRefreshHeaderCreater sHeaderCreater;
	private static DefaultRefreshFooterCreater sFooterCreater;

	private final RefreshHeader mHeader;
	private final RefreshFooter mFooter;
	private View mContent;
	private final int mTouchSlop;

	private boolean mEnableRefresh = true;
	private boolean mEnableLoadMore = false;
	private boolean mManualLoadMore = false;
	private boolean mEnableAutoLoadMore = true;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	private RefreshState mState = RefreshState.None;
	/** How far the content is moved: down when positive, up when negative. */
	private int mSpinner;
	private float mDownY;
	private boolean mDragging;

	public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
		sHeaderCreater = creater;
	}

	public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
		sFooterCreater = creater;
	}

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(context, this) : new ClassicsHeader(context);
		mFooter = sFooterCreater != null ? sFooterCreater.createRefreshFooter(context, this) : new ClassicsFooter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mContent = getChildAt(0);
			mContent.setOnScrollChangeListener(new OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					if (mEnableLoadMore && mEnableAutoLoadMore && mState == RefreshState.None
							&& mContent.canScrollVertically(-1) && !mContent.canScrollVertically(1)) {
						startLoadMore();
					}
				}
			});
		}
		addView(mHeader.getView());
		addView(mFooter.getView());
	}

	@Override
	public ViewGroup getLayout() {
		return this;
	}

	public void setEnableRefresh(boolean enabled) {
		mEnableRefresh = enabled;
	}

	public void setEnableLoadMore(boolean enabled) {
		mManualLoadMore = true;
		mEnableLoadMore = enabled;
	}

	public void setEnableAutoLoadMore(boolean enabled) {
		mEnableAutoLoadMore = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
	}

	public void autoRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mState == RefreshState.None) {
					startRefresh();
				}
			}
		});
	}

	public void finishRefresh() {
		if (mState == RefreshState.Refreshing) {
			// The content snaps back at once in this stub, while SmartRefreshLayout first lets the
			// header show its finished state and then animates back.
			reset();
		}
	}

	public void finishLoadMore() {
		if (mState == RefreshState.Loading) {
			reset();
		}
	}

	private void startRefresh() {
		setState(RefreshState.Refreshing);
		moveSpinner(mHeader.getView().getMeasuredHeight());
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		setState(RefreshState.Loading);
		moveSpinner(-mFooter.getView().getMeasuredHeight());
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore(this);
		}
	}

	private void reset() {
		setState(RefreshState.None);
		moveSpinner(0);
	}

	private void setState(RefreshState state) {
		RefreshState old = mState;
		if (old == state) return;
		mState = state;
		mHeader.onStateChanged(this, old, state);
		mFooter.onStateChanged(this, old, state);
	}

	private void moveSpinner(int spinner) {
		// This stub has no animation, so each change of mSpinner moves the content at the next
		// layout, while SmartRefreshLayout animates the move.
		mSpinner = spinner;
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null || (mState != RefreshState.None && !mDragging)) return false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
					mDragging = true;
				} else if (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1)) {
					mDragging = true;
				}
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) return super.onTouchEvent(ev);
		int pulled = (int) ((ev.getY() - mDownY) / 2);
		int headerHeight = mHeader.getView().getMeasuredHeight();
		int footerHeight = mFooter.getView().getMeasuredHeight();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (pulled > 0 && mEnableRefresh) {
					setState(pulled >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
					moveSpinner(pulled);
				} else if (pulled < 0 && mEnableLoadMore) {
					setState(-pulled >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
					moveSpinner(pulled);
				} else {
					moveSpinner(0);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				if (mState == RefreshState.ReleaseToRefresh) {
					startRefresh();
				} else if (mState == RefreshState.ReleaseToLoad) {
					startLoadMore();
				} else {
					reset();
				}
				return true;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.getView().measure(childWidth, unspecified);
		mFooter.getView().measure(childWidth, unspecified);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			mContent.layout(0, mSpinner, width, height + mSpinner);
		}
		View header = mHeader.getView();
		header.layout(0, mSpinner - header.getMeasuredHeight(), width, mSpinner);
		View footer = mFooter.getView();
		footer.layout(0, height + mSpinner, width, height + mSpinner + footer.getMeasuredHeight());
	}
}
