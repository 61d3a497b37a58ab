/*
 * Covers two library parts under Robolectric. PhotoActivity reads the saved theme when created,
 * and on resume it finishes and restarts itself when the saved theme differs from the one it was
 * built with. PullToRefreshListView hides its header with negative top padding until a drag passes
 * a threshold. drag() fakes a vertical touch gesture in 10-pixel steps.
 */
package com.td.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.TongDagov.R;
import com.td.dynamic.selectpictrue.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 主题的选择与界面重新加载；下拉刷新的手势与收起 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeAndRefreshTest {

	@Test
	public void themeChangeReloadsOpenScreens() {
		// With no theme saved, the red theme is the default.
		assertEquals(R.style.AppTheme_Red, PreferenceHelper.getTheme(RuntimeEnvironment.getApplication()));

		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class).setup();
		PhotoActivity a = c.get();
		// mTheme keeps the theme applied at creation, and resume compares it with the saved
		// preference.
		assertEquals(R.style.AppTheme_Red, a.mTheme);

		// 未改主题时回到界面不重新加载
		c.pause().resume();
		// Pausing and resuming with the theme unchanged must not finish the screen.
		assertFalse(a.isFinishing());

		PreferenceHelper.setTheme(a, R.style.AppTheme_Black);
		assertEquals(R.style.AppTheme_Black, PreferenceHelper.getTheme(a));
		// After the change, resume finishes the screen and starts a new instance, which is then
		// built from that restart intent and must pick up the black theme.
		c.pause().resume();
		assertTrue(a.isFinishing());
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), restart.getComponent().getClassName());

		PhotoActivity b = Robolectric.buildActivity(PhotoActivity.class, restart).setup().get();
		assertEquals(R.style.AppTheme_Black, b.mTheme);
	}

	@Test
	public void pullDownRefreshesAndCompleteHidesHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// The view must be measured and laid out before the header height is known; the negative
		// padding read next is the hidden state later asserts return to.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		int hidden = view.getPaddingTop();
		assertTrue(hidden < 0);

		final int[] refreshed = { 0 };
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				refreshed[0]++;
			}
		});

		// 短拉不刷新
		drag(view, 40);
		// A 40 px drag stays under the threshold, so there is no callback and the padding goes
		// back to hidden.
		assertEquals(0, refreshed[0]);
		assertEquals(hidden, view.getPaddingTop());

		// 拉过头部高度的两倍后松手：刷新，头部停在可见处
		drag(view, 400);
		assertEquals(1, refreshed[0]);
		// While refreshing, the top padding is 0, so the header is fully visible.
		assertEquals(0, view.getPaddingTop());

		view.onRefreshComplete();
		// onRefreshComplete puts back the exact hidden padding.
		assertEquals(hidden, view.getPaddingTop());

		// 代码发起的刷新只显示头部，不回调
		view.setRefreshing(true);
		assertEquals(0, view.getPaddingTop());
		// The count stays 1, so a refresh started from code only shows the header.
		assertEquals(1, refreshed[0]);
	}

	/**
	 * DOWN at y=100, MOVE events every 10 px up to 100+dy, then UP; event times grow with the
	 * offset, so dy 40 gives four moves spread over 40 ms.
	 */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 10; y <= dy; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 100 + y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 10, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}
}
