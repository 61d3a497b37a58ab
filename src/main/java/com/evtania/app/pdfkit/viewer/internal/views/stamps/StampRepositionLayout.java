/*
 * Draws one stamp bitmap over a frame layout, scaled by a page scale and pinned to the left or
 * right edge at the top, vertical centre or bottom. drawStamp stores the bitmap and works out the
 * target rectangle from the layout's current size, then asks for a redraw. onDraw stretches the
 * bitmap into that rectangle. Because the rectangle comes from getWidth and getHeight, drawStamp
 * only places the stamp correctly after layout, and a later resize keeps the old rectangle until
 * drawStamp runs again.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StampRepositionLayout extends FrameLayout {

    private Rect mRect;
    private Bitmap mStamp;
    private StampSlice.Position mPosition;
    private StampSlice.Order mOrder;
    private float mPageScale;

    public StampRepositionLayout(@NonNull Context context) {
        super(context);
    }

    public StampRepositionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StampRepositionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until drawStamp has set both the bitmap and the rectangle; the null
        // source rectangle means the whole bitmap is scaled into mRect.
        if (mStamp != null && mRect != null) {
            canvas.drawBitmap(mStamp, null, mRect, null);
        }
    }

    public void drawStamp(Bitmap bitmap, float pageScale, StampSlice.Position position, StampSlice.Order order) {
        this.mPageScale = pageScale;
        this.mStamp = bitmap;
        this.mPosition = position;
        this.mOrder = order;
        // Scaled stamp size, rounded to whole pixels: a 100x40 bitmap at scale 1.5 gives 150x60.
        int height = Math.round(bitmap.getHeight() * mPageScale);
        int width = Math.round(bitmap.getWidth() * mPageScale);
        // Switching on a null enum throws NullPointerException, so order and position must both be
        // set.
        switch (this.mOrder) {
            case LEFT:
                switch (mPosition) {
                    case TOP:
                        this.mRect = new Rect(0, 0, width, height);
                        break;
                    case CENTER:
                        // Centres vertically with integer division: view height 500 and stamp
                        // height 60 give top 220 and bottom 280.
                        this.mRect = new Rect(0, (getHeight() - height) / 2, width, (getHeight() + height) / 2);
                        break;
                    case BOTTOM:
                        this.mRect = new Rect(0, getHeight() - height, width, getHeight());
                        break;
                }
                break;
            case RIGHT:
                switch (mPosition) {
                    case TOP:
                        // Right-aligned stamps start at the view width minus the stamp width and
                        // end at the right edge.
                        this.mRect = new Rect(getWidth() - width, 0, getWidth(), height);
                        break;
                    case CENTER:
                        this.mRect = new Rect(getWidth() - width, (getHeight() - height) / 2, getWidth(), (getHeight() + height) / 2);
                        break;
                    case BOTTOM:
                        this.mRect = new Rect(getWidth() - width, getHeight() - height, getWidth(), getHeight());
                        break;
                }
                break;
        }

        // A frame layout skips its own onDraw unless told it draws.
        setWillNotDraw(false);
        invalidate();
    }

}
