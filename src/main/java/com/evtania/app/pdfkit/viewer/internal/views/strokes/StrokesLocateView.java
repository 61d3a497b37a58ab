/*
 * Container whose layoutChildren rescales each child's position with a short bounce animation.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class StrokesLocateView extends CoordinatorLayout {

    public StrokesLocateView(Context context) {
        super(context);
    }

    public StrokesLocateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokesLocateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Re-layout all children locations according to the scale factor.
     *
     * @param scale the scale factor the child positions are divided by
     */
    public void layoutChildren(final float scale) {
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            // Targets are computed now, before posting, so they use the positions at call time.
            // For example, x=300 and y=120 with scale 1.5 move the child to (200, 80). A scale of
            // 0 gives infinite or NaN targets.
            final float x = view.getX() / scale;
            final float y = view.getY() / scale;

            // Posting defers the 200 ms animation to each child's message queue.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.animate().setInterpolator(new BounceInterpolator())
                            .x(x)
                            .y(y)
                            .setDuration(200)
                            .start();
                }
            });
        }
    }
}
