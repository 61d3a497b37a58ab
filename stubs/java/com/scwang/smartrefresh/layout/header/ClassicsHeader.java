// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the classic header, a
// spinner and a line of text that follows the pull.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsHeader extends LinearLayout implements RefreshHeader {

	private final ProgressBar mProgress;
	private final TextView mTitle;

	public ClassicsHeader(Context context) {
		this(context, null);
	}

	public ClassicsHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		setMinimumHeight(size * 3);
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(GONE);
		addView(mProgress, new LayoutParams(size, size));
		mTitle = new TextView(context);
		mTitle.setText("下拉可以刷新");
		addView(mTitle);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
		// This stub has only a spinner and one line, while the library's header also draws an
		// arrow while pulling and a last-updated time line.
		mProgress.setVisibility(newState == RefreshState.Refreshing ? VISIBLE : GONE);
		switch (newState) {
			case ReleaseToRefresh:
				mTitle.setText("释放立即刷新");
				break;
			case Refreshing:
				mTitle.setText("正在刷新...");
				break;
			case None:
				if (oldState == RefreshState.Refreshing) {
					mTitle.setText("刷新完成");
					break;
				}
			default:
				mTitle.setText("下拉可以刷新");
				break;
		}
	}
}
