// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the classic footer, a
// spinner and a line of text that follows the pull up.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

	private final ProgressBar mProgress;
	private final TextView mTitle;

	public ClassicsFooter(Context context) {
		this(context, null);
	}

	public ClassicsFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setMinimumHeight(dp(50));
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(GONE);
		addView(mProgress, new LayoutParams(dp(20), dp(20)));
		mTitle = new TextView(context);
		mTitle.setText("上拉加载更多");
		addView(mTitle);
	}

	/** Size of the spinner, in dp. */
	public ClassicsFooter setDrawableSize(float size) {
		LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
		lp.width = lp.height = dp(size);
		mProgress.setLayoutParams(lp);
		return this;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
		// This stub draws no arrow and shows no finished line, while the library's footer shows an
		// arrow while pulling and a finished text after loading.
		mProgress.setVisibility(newState == RefreshState.Loading ? VISIBLE : GONE);
		switch (newState) {
			case ReleaseToLoad:
				mTitle.setText("释放立即加载");
				break;
			case Loading:
				mTitle.setText("正在加载...");
				break;
			default:
				mTitle.setText("上拉加载更多");
				break;
		}
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
