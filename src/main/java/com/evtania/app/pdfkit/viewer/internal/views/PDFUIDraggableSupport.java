/*
 * Makes a view follow a finger by feeding it touch events. A down records the offset between the
 * view and the raw touch point, and each move places the view so that the offset is kept. On up or
 * cancel, a movement under 10 pixels on both axes just ends the drag. A larger one animates the
 * view to a spot chosen by a replaceable Restriction. The view is reached through the Draggable
 * interface, which also receives start, move and end notices. A drag that ends with a real up
 * makes the next performClick return true, so the caller can drop that click.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;

import com.evtania.app.utils.AppUtils;
import com.evtania.app.utils.ScreenMetrics;

import java.util.concurrent.atomic.AtomicBoolean;

public class PDFUIDraggableSupport {

    /**
     * Reused across gestures; each ACTION_DOWN overwrites the start values.
     */
    private final DragState mDragState = new DragState();
    private final Draggable mDraggable;
    private Restriction mRestriction;
    /**
     * Set only when a drag of 10 pixels or more ends with ACTION_UP; performClick reads it and
     * clears it.
     */
    private AtomicBoolean mIgnoreLastClick = new AtomicBoolean(false);

    public PDFUIDraggableSupport(Draggable draggable) {
        mDraggable = draggable;
        mRestriction = new DefaultRestriction(draggable);
    }

    public void onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the view position minus the raw touch position. For example, a view at x
                // 100 touched at raw x 130 gives -30, so a later move to raw 200 puts the view at
                // 170.
                mDragState.startX = mDraggable.getX() - event.getRawX();
                mDragState.startY = mDraggable.getY() - event.getRawY();
                mDragState.startRawX = event.getRawX();
                mDragState.startRawY = event.getRawY();
                mDraggable.notifyDragStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // The flag passed on is true when the view has left the safe area on either axis;
                // the view still follows the finger either way.
                boolean inSafeArea = mRestriction.isXInSafeArea(event)
                        && mRestriction.isYInSafeArea(event);
                mDraggable.notifyDragMove(!inSafeArea);
                mDraggable.setX(event.getRawX() + mDragState.startX);
                mDraggable.setY(event.getRawY() + mDragState.startY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Total displacement since the down event, used to tell a tap from a drag.
                mDragState.distanceX = event.getRawX() - mDragState.startRawX;
                mDragState.distanceY = event.getRawY() - mDragState.startRawY;

                // For example, a release 6 pixels right and 4 down counts as a tap and only ends
                // the drag. A release 12 pixels away on either axis starts the snap animation.
                if (mRestriction != null && !(Math.abs(mDragState.distanceX) < 10
                    && Math.abs(mDragState.distanceY) < 10)) {
                    ViewPropertyAnimator viewPropertyAnimator = mDraggable.animate();
                    viewPropertyAnimator.setInterpolator(new OvershootInterpolator());
                    // The target comes from the release event. notifyDragEnd is held back until
                    // the 300 ms overshoot animation, started after 100 ms, finishes.
                    PointF pointF = mRestriction.restrict(event);
                    viewPropertyAnimator.x(pointF.x).y(pointF.y)
                            .setDuration(300).setStartDelay(100)
                            .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mDraggable.notifyDragEnd();
                        }
                    }).start();

                    // Only a real lift, not a cancel, marks the coming click to be ignored.
                    mIgnoreLastClick.set(event.getActionMasked() == MotionEvent.ACTION_UP);
                } else {
                    mDraggable.notifyDragEnd();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns true once after a drag that ended with an up, and clears the flag so the next click
     * counts again; otherwise returns false.
     */
    public boolean performClick() {
        if (mIgnoreLastClick.get()) {
            mIgnoreLastClick.set(false);
            return true;
        }
        return false;
    }

    public void setRestriction(Restriction mRestriction) {
        this.mRestriction = mRestriction;
    }

    public interface Draggable {
        ViewPropertyAnimator animate();
        int getWidth();
        int getHeight();
        float getX();
        float getY();
        int getLeftMargin();
        int getRightMargin();
        int getTopMargin();
        int getBottomMargin();
        void setX(float x);
        void setY(float y);
        void notifyDragStart();
        void notifyDragMove(boolean ignore);
        void notifyDragEnd();
        ViewParent getParent();
        Context getContext();
    }

    public interface Restriction {

        enum Position {
            LEFT, TOP, RIGHT, BOTTOM
        }

        boolean alertEnabled();

        Draggable getDraggable();

        boolean isXInSafeArea(MotionEvent event);

        boolean isYInSafeArea(MotionEvent event);

        float resampleX(float x, Position position);

        float resampleY(float y, Position position);

        PointF restrict(MotionEvent event);
    }

    /**
     * Default snapping keeps the left edge when it is inside the horizontal bounds and keeps the
     * current y when it is inside the vertical bounds. It vibrates for 50 ms when a bound is
     * crossed. resampleX and resampleY return their input unchanged, so a subclass can override
     * them to move a coordinate onto the tagged edge.
     */
    public static class DefaultRestriction implements Restriction {

        private final Draggable mDraggable;

        protected DefaultRestriction(Draggable draggable) {
            mDraggable = draggable;
        }

        @Override
        public boolean alertEnabled() {
            return true;
        }

        @Override
        public Draggable getDraggable() {
            return null;
        }

        private void postRestriction() {
            if (alertEnabled()) {
                AppUtils.vibrator(mDraggable.getContext(), 50);
            }
        }

        @Override
        public boolean isXInSafeArea(MotionEvent event) {
            // Raw x minus local x gives the view's left edge on screen. The area is safe only
            // strictly between the left margin and the screen width minus the right margin minus
            // the view width.
            int left = (int) (event.getRawX() - event.getX());
            return left > mDraggable.getLeftMargin()
                    && left < ScreenMetrics.getScreenWidth()
                        - mDraggable.getRightMargin()
                            - mDraggable.getWidth();
        }

        @Override
        public boolean isYInSafeArea(MotionEvent event) {
            // Needs the view's y to be above zero, and its on-screen top to be below the screen
            // height minus the bottom margin minus the view height.
            int top = (int) (event.getRawY() - event.getY());
            return mDraggable.getY() > 0 && top < ScreenMetrics.getScreenHeight()
                    - mDraggable.getBottomMargin() - mDraggable.getHeight();
        }

        @Override
        public float resampleX(float x, Position position) {
            return x;
        }

        @Override
        public float resampleY(float y, Position position) {
            return y;
        }

        private boolean willXOverflow(float x) {
            return x > (ScreenMetrics.getScreenWidth()
                - mDraggable.getWidth() - mDraggable.getRightMargin());
        }

        private boolean isYOverflow(float y) {
            return y > (ScreenMetrics.getScreenWidth()
                    - mDraggable.getHeight() - mDraggable.getBottomMargin());
        }

        @Override
        public PointF restrict(MotionEvent event) {
            float screenWidth = ScreenMetrics.getScreenWidth();
            int left = (int) (event.getRawX() - event.getX());
            int top = (int) mDraggable.getY();
            PointF pointF = new PointF();
            // Rightmost allowed left edge. For example, a screen 1080 wide, a right margin of 16
            // and a width of 168 give 896.
            int rightX = (int) screenWidth - mDraggable.getRightMargin() - mDraggable.getWidth();

            // Inside the safe area, the half of the screen holding the left edge picks the
            // Position tag passed to resampleX; the default keeps the edge where it is.
            if (isXInSafeArea(event)) {
                if (left <= screenWidth / 2f) {
                    pointF.x = resampleX(left, Position.LEFT);
                } else {
                    if (willXOverflow(left)) {
                        pointF.x = rightX;
                    } else {
                        pointF.x = resampleX(left, Position.RIGHT);
                    }
                }
            } else {
                // Outside the safe area, a left edge before the left margin is tagged LEFT and any
                // other edge RIGHT, and the vibration cue fires.
                if (left < mDraggable.getLeftMargin()) {
                    pointF.x = resampleX(left, Position.LEFT);
                } else {
                    pointF.x = resampleX(left, Position.RIGHT);
                }
                postRestriction();
            }

            if (isYInSafeArea(event)) {
                pointF.y = mDraggable.getY();
            } else {
                // With a ViewGroup parent, a view whose bottom plus bottom margin reaches the
                // parent's height is tagged BOTTOM, and any other is tagged TOP. Without such a
                // parent, a negative y is tagged TOP. Only the ViewGroup branch vibrates, and both
                // pass the current y through resampleY.
                ViewParent viewParent = mDraggable.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) viewParent;
                    if (vg.getHeight() <= (mDraggable.getY() + mDraggable.getHeight() + mDraggable.getBottomMargin())) {
                        pointF.y = resampleY(top, Position.BOTTOM);
                    } else {
                        pointF.y = resampleY(top, Position.TOP);
                    }
                    postRestriction();
                } else {
                    if (mDraggable.getY() < 0) {
                        pointF.y = resampleY(top, Position.TOP);
                    } else {
                        pointF.y = resampleY(top, Position.BOTTOM);
                    }
                }
            }

            return pointF;
        }
    }

    /**
     * Scratch values for one gesture: the start offsets, the raw start point and the final
     * displacement, all in pixels.
     */
    public static class DragState {
        public float startX;
        public float startY;
        public float startRawX;
        public float startRawY;
        public float distanceX;
        public float distanceY;
    }
}
