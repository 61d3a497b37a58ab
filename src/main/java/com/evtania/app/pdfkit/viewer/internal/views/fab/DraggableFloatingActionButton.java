/*
 * A floating action button that the user can drag, kept within margins from the screen edges.
 * Every constructor creates a PDFUIDraggableSupport helper and gives it the anonymous Restriction
 * below. Each touch event goes to the helper first and then to the normal button handling. The
 * helper asks the Restriction whether the button sits in the allowed area and where to snap a
 * proposed coordinate. A click that the helper reports as consumed skips the button's own click
 * handling.
 */
package com.evtania.app.pdfkit.viewer.internal.views.fab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtania.app.pdfkit.viewer.internal.views.PDFUIDraggableSupport;
import com.evtania.app.utils.ScreenMetrics;

public class DraggableFloatingActionButton extends FloatingActionButton implements PDFUIDraggableSupport.Draggable {

    /**
     * Space kept free between the button and each screen edge, in the units of getX(). The
     * restriction reads these through the getters, so a setter takes effect at the next check.
     */
    private int mLeftMargin = 150;
    private int mRightMargin = 150;
    private int mTopMargin = 164;
    private int mBottomMargin = 164;

    private PDFUIDraggableSupport mDraggableSupport;

    /**
     * Bounds used by the drag helper. The MotionEvent arguments are ignored, and only the button's
     * current position is tested.
     */
    private PDFUIDraggableSupport.Restriction mRestriction = new PDFUIDraggableSupport.DefaultRestriction(this) {
        @Override
        public boolean isXInSafeArea(MotionEvent event) {
            // The horizontal band runs from leftMargin + width to screenWidth - rightMargin.
            // Example: with default margins, a 56-wide button on a 1080-wide screen passes when
            // 206 <= x <= 930.
            return (getX() >= getLeftMargin() + getWidth())
                    && (getX() <= ScreenMetrics.getScreenWidth() - getRightMargin());
        }

        @Override
        public boolean isYInSafeArea(MotionEvent event) {
            boolean y = (getY() >= getTopMargin() + getHeight() );
            // The vertical band runs from topMargin + height to screenHeight - height -
            // bottomMargin. Example: a 56-high button on a 1920-high screen gives 220 <= y <=
            // 1700.
            y = y && (getY() <= ScreenMetrics.getScreenHeight() - getHeight() - getBottomMargin());
            return y;
        }

        @Override
        public float resampleX(float proposedX, PDFUIDraggableSupport.Restriction.Position position) {
            // Starts from the current x, so a position other than LEFT or RIGHT leaves the button
            // where it is.
            float x = getX();
            switch (position) {
                case LEFT:
                    // LEFT raises a proposal below leftMargin + width up to that bound. Example:
                    // margin 150, width 56, proposal 100 gives 206, while a proposal of 300 stays
                    // 300.
                    if(proposedX < getLeftMargin() + getWidth()) {
                        x = getLeftMargin() + getWidth();
                    } else {
                        x = proposedX;
                    }
                    break;
                case RIGHT:
                    int screenWidth = ScreenMetrics.getScreenWidth();
                    boolean isInArea = x >= screenWidth - getRightMargin();
                    if(isInArea) {
                        // RIGHT checks the current x against screenWidth - rightMargin and, when
                        // past it, moves the button inside. Example: screen 1080, margin 150,
                        // width 56 gives 874.
                        x = screenWidth - getRightMargin() - getWidth();
                    } else {
                        x = proposedX;
                    }
                    break;
            }
            // A negative result is floored at 0, so the returned x is never left of the screen.
            return Math.max(0, x);
        }

        @Override
        public float resampleY(float proposedY, PDFUIDraggableSupport.Restriction.Position position) {
            // TOP and BOTTOM ignore the proposal and snap to the vertical bound. Any other
            // position returns the proposal unchanged. Example: screen 1920, default margins,
            // height 56 gives 220 for TOP and 1700 for BOTTOM.
            float y = proposedY;
            switch (position) {
                case TOP:
                    y = getTopMargin() + getHeight();
                    break;
                case BOTTOM:
                    y = ScreenMetrics.getScreenHeight() - getBottomMargin() - getHeight() ;
                    break;
            }
            return y;
        }

        @Override
        public boolean alertEnabled() {
            // Tells the drag helper not to raise its alert for this button.
            return false;
        }
    };

    public DraggableFloatingActionButton(Context context) {
        super(context);
        initDraggable();
    }

    public DraggableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraggable();
    }

    public DraggableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDraggable();
    }

    /**
     * Called by each constructor, so the helper and its restriction exist before any touch
     * arrives. mRestriction is already assigned here because field initializers run before the
     * constructor body.
     */
    private void initDraggable() {
        mDraggableSupport = new PDFUIDraggableSupport(this);
        mDraggableSupport.setRestriction(mRestriction);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event, and its result is ignored. The normal handling still runs,
        // so press state and click detection keep working.
        mDraggableSupport.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Only a click the helper does not consume reaches the button's own listener. The method
        // returns false in both cases.
        boolean consumed = mDraggableSupport.performClick();
        if(!consumed){
            super.performClick();
        }
        return false;
    }

    @Override
    public int getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(int mLeftMargin) {
        this.mLeftMargin = mLeftMargin;
    }

    @Override
    public int getRightMargin() {
        return mRightMargin;
    }

    public void setRightMargin(int mRightMargin) {
        this.mRightMargin = mRightMargin;
    }

    @Override
    public int getTopMargin() {
        return mTopMargin;
    }

    public void setTopMargin(int mTopMargin) {
        this.mTopMargin = mTopMargin;
    }

    @Override
    public int getBottomMargin() {
        return mBottomMargin;
    }

    public void setBottomMargin(int mBottomMargin) {
        this.mBottomMargin = mBottomMargin;
    }

    /**
     * The drag notifications from the helper are not used by this button.
     */
    @Override
    public void notifyDragStart() {}

    @Override
    public void notifyDragMove(boolean isDragging) {}

    @Override
    public void notifyDragEnd() {}
}
