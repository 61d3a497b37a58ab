/*
 * Shows a strokes image that the user can drag across a PDF page, outlined by a grey path. Touches
 * are handed to PDFUIDraggableSupport, which calls back notifyDragStart, notifyDragMove and
 * notifyDragEnd and adjusts coordinates through the Restriction defined here, using this view's
 * margins. When a drag ends, the view's rectangle is turned into page units with the host
 * activity's content view and broadcast synchronously as a stamp position change. The outline path
 * is built once, after the first layout.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.evtania.app.pdfkit.core.MuPDFPageView;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampPositionChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIContentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIDraggableSupport;
import com.evtania.app.utils.ScreenMetrics;

import java.util.concurrent.atomic.AtomicBoolean;

public class DraggableStrokesView extends AppCompatImageView implements PDFUIDraggableSupport.Draggable {
    private StrokesItem mStrokesItem;
    private PDFUIDraggableSupport mDraggableSupport;
    private Path mDragPath;
    /**
     * Remembers whether the last move reported an error, so that repeated error moves skip the
     * redraw.
     */
    private AtomicBoolean mErrorSet = new AtomicBoolean();
    private Paint mDragPaint = new Paint();

    private int mLeftMargin = 0;
    private int mRightMargin = 0;
    private int mTopMargin = 0;
    private int mBottomMargin = 0;

    /**
     * Adjusts a proposed coordinate for the edge position passed by the draggable support, using
     * the margins and the screen or parent size.
     */
    private PDFUIDraggableSupport.Restriction mRestriction = new PDFUIDraggableSupport.DefaultRestriction(this) {

        @Override
        public float resampleX(float x, Position position) {

            float result = x;

            // The horizontal limit is the screen width, not the parent's width.
            final int limit = ScreenMetrics.getScreenWidth();

            switch (position) {
                case LEFT:
                    // A left margin of 20 turns x 50 into 30, while x 10 falls inside the margin
                    // and snaps to 0.
                    if (x < getLeftMargin()) {
                        result = 0;
                    } else {
                        result -= getLeftMargin();
                    }
                    break;
                case RIGHT:
                    // With limit 1080, margins 20 and 30, and width 200, x 900 overflows because
                    // 1100 exceeds 1050, and becomes 1080-20-30-200=830.
                    if (x + getWidth() > limit - getRightMargin()) {
                        result = limit - getLeftMargin() - getRightMargin() - getWidth();
                    } else {
                        result -= getRightMargin();
                    }
                    break;
            }

            // Every result is clamped to the range from 0 to the limit minus the right margin,
            // including positions the switch leaves unchanged.
            return Math.min(Math.max(0, result), limit - getRightMargin());
        }

        @Override
        public float resampleY(float y, Position position) {
            float result = y;
            // TOP snaps to 0. BOTTOM snaps to the parent height minus this view's height, but only
            // when the parent is a ViewGroup; other positions keep y.
            switch (position) {
                case TOP:
                    result = 0;
                    break;
                case BOTTOM:
                    final ViewParent parent = getParent();
                    if (parent instanceof ViewGroup) {
                        result = ((ViewGroup) parent).getHeight() - getHeight();
                    }
            }

            return result;
        }


    };

    public DraggableStrokesView(Context context) {
        super(context);
        initDraggable();
    }

    public DraggableStrokesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraggable();
    }

    public DraggableStrokesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDraggable();
    }

    public StrokesItem getStrokesItem() {
        return mStrokesItem;
    }

    public void setStrokesItem(StrokesItem item) {
        this.mStrokesItem = item;
    }

    /**
     * Runs from every constructor, so touch handling and the outline paint are ready before the
     * first event.
     */
    private void initDraggable() {
        mDraggableSupport = new PDFUIDraggableSupport(this);

        mDraggableSupport.setRestriction(mRestriction);

        mDragPaint.setStyle(Paint.Style.STROKE);
        mDragPaint.setStrokeWidth(3);
        mDragPaint.setStrokeJoin(Paint.Join.ROUND);
        mDragPaint.setStrokeCap(Paint.Cap.ROUND);
        mDragPaint.setAntiAlias(true);
        mDragPaint.setColor(Color.LTGRAY);

        // ComposePathEffect applies the inner discrete effect first and then rounds the corners
        // with radius 5.
        float len = 5;
        CornerPathEffect corner = new CornerPathEffect(len);
        DiscretePathEffect discrete = new DiscretePathEffect(len, len);
        ComposePathEffect composePathEffect = new ComposePathEffect(corner, discrete);
        mDragPaint.setPathEffect(composePathEffect);

        // the selection rect needs the laid-out size
        if (ViewCompat.isLaidOut(this)) {
            drawSelectRect();
        } else {
            // The listener removes itself on its first callback, so the path is built once, when a
            // real size exists.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    drawSelectRect();
                }
            });
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void drawSelectRect() {
        // The path is inset 10 pixels on each side and built only once, so a later resize does not
        // reshape it.
        if (mDragPath == null) {
            mDragPath = new Path();
            mDragPath.addRect(10, 10, getWidth() - 10, getHeight() - 10, Path.Direction.CW);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The support's own result is ignored; returning true keeps the rest of the gesture coming
        // here.
        mDraggableSupport.onTouchEvent(event);
        return true; // intercept this event.
    }

    @Override
    public boolean performClick() {
        // The support gets the click first, and super.performClick runs only if the support does
        // not handle it; the method reports false either way.
        if (!mDraggableSupport.performClick()) {
            super.performClick();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mDragPath, mDragPaint);
    }

    @Override
    public void notifyDragStart() {
        // A multiply colour filter is applied for the duration of the drag and cleared in
        // notifyDragEnd.
        getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        mDragPaint.setColor(Color.LTGRAY);
        // Each drag starts with no error, so the first move after an error drag redraws.
        mErrorSet.set(false);
        invalidate();
    }

    @Override
    public void notifyDragEnd() {
        getDrawable().setColorFilter(null);
        mDragPaint.setColor(Color.LTGRAY);
        invalidate();

        // Runs after the filter is cleared, so the broadcast reflects the view's final resting
        // place.
        calculateRealPosition();
    }

    private void calculateRealPosition() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Built from getX and getY, so any translation applied while dragging is included.
        Rect pageRect = new Rect((int) getX(), (int) getY(), (int) getX() + viewWidth, (int) getY() + viewHeight);

        final Context context = getContext();
        // The conversion and broadcast happen only when hosted by PDFEditorMainActivity; otherwise
        // nothing is reported.
        if (context instanceof PDFEditorMainActivity) {
            PDFEditorMainActivity pdfEditorMainActivity = (PDFEditorMainActivity) context;
            PDFUIContentView contentView = pdfEditorMainActivity.getContentView();
            MuPDFPageView currentPageView = contentView.getCurrentPageView();
            int leftOffset = contentView.getPageOffset();
            float pageScale = contentView.getPageScale();

            // A nonzero page offset is treated as a spread, and the offset is added to the left
            // edge.
            boolean spread = leftOffset != 0;
            // View left 300, page view left 100 and scale 2 with no offset give page left 100.
            int pageLeft = Math.round(((spread ? pageRect.left + leftOffset : pageRect.left) - currentPageView.getLeft()) / pageScale);
            int pageTop = Math.round((pageRect.top - currentPageView.getTop()) / pageScale);

            // Width and height in page units. For example, 200x80 at scale 2 gives 100x40.
            int pageWidth = Math.round(viewWidth / pageScale);
            int pageHeight = Math.round(viewHeight / pageScale);

            // 广播到相应的接收器
            Point position = new Point(pageLeft, pageTop);
            Point size = new Point(pageWidth, pageHeight);
            // Sent synchronously with the activity's session id, so receivers handle it before
            // this method returns.
            PDFInternalIntents.broadcastSync(getContext(), PDFSDKInternalEvent.STAMP_POSITION_CHANGED, new PDFStampPositionChangedEvent(position, size), pdfEditorMainActivity.getSessionId());
        }
    }

    @Override
    public void notifyDragMove(boolean error) {
        // The colour always follows the error flag; only the redraw is skipped, when the previous
        // move and this one are both errors.
        mDragPaint.setColor(error ? Color.RED : Color.LTGRAY);
        final boolean previousError = mErrorSet.get();
        mErrorSet.set(error);
        if (previousError && error) {
            return;
        }
        invalidate();
    }

    /**
     * Reporting the view as not opaque makes the framework draw whatever lies behind it.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public int getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.mLeftMargin = leftMargin;
    }

    @Override
    public int getRightMargin() {
        return mRightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.mRightMargin = rightMargin;
    }

    @Override
    public int getTopMargin() {
        return mTopMargin;
    }

    public void setTopMargin(int topMargin) {
        this.mTopMargin = topMargin;
    }

    @Override
    public int getBottomMargin() {
        return mBottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.mBottomMargin = bottomMargin;
    }
}
