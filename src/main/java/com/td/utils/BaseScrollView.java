/*
 * A ScrollView whose onInterceptTouchEvent always returns false, so it never takes touch events
 * away from its children while they are dispatched.
 */
package com.td.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class BaseScrollView extends ScrollView {
    public BaseScrollView(Context context) {
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;   // 禁止ScrollView拦截TouchEvent传递
    }
}
