/*
 * Grid view that always measures to its full content height, so a scrolling parent does the
 * scrolling instead of the grid.
 */
package com.evtania.app.support.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 以内部滚动的方式装载 GridView，让 GridView 随着内容的增加而扩展
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NestedGridView extends GridView {

    public NestedGridView(Context context) {
        super(context);
    }

    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is AT_MOST with the largest size a MeasureSpec can hold, since its top two bits
        // store the mode. This lets every row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
