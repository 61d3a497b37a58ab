package com.evtania.app.pdfkit.viewer.internal.fragment.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 动画基础字段
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.87f;
    private static final float MIN_ALPHA = 0.5f;

    private float mMinAlpha = MIN_ALPHA;

    public ZoomOutPageTransformer() {
    }

    /**
     * minAlpha is the alpha at MIN_SCALE. Alpha rises linearly to 1 as the scale reaches 1.
     */
    public ZoomOutPageTransformer(float minAlpha) {
        mMinAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Example: position -0.1, 600x1000 page gives scale 0.9, vertMargin 50, horzMargin 30,
            // translationX 30 - 25 = 5 and alpha about 0.62. From |position| 0.13 to 1 the scale
            // stays at 0.87.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pages left of centre shift right and pages right of centre shift left, pulling the
            // shrunken pages together.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(mMinAlpha +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - mMinAlpha));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }

}
