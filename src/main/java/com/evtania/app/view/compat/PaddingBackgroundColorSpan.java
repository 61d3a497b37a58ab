/*
 * Line background span that paints a solid rectangle behind each line's measured text, padded on
 * every side, and then restores the paint's original color so the text draws unchanged.
 */
package com.evtania.app.view.compat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

/**
 * 为单行字符设置背景颜色
 */ 

public class PaddingBackgroundColorSpan implements LineBackgroundSpan {
    private int mBackgroundColor;
    private int mPadding;
    private Rect mBgRect;

    public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
        mBackgroundColor = backgroundColor;
        mPadding = padding;
        mBgRect = new Rect();
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        int measureTextSize = Math.round(p.measureText(text, start, end));
        int paintColor = p.getColor();
        mBgRect.set(left - mPadding, top - (lnum == 0 ? mPadding / 2 : -(mPadding / 2)), left + measureTextSize + mPadding, bottom + mPadding / 2);
        p.setColor(mBackgroundColor);
        c.drawRect(mBgRect, p);
        p.setColor(paintColor);
    }
}
