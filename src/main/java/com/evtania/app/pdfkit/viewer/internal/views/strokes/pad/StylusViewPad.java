/*
 * Captures stylus or finger strokes into an offscreen bitmap and draws them as ink whose width
 * varies along the stroke. onTouchEvent chooses between erasing, a save trigger and drawing, based
 * on the tool type and the editor's draw settings. Drawing events pass through onActionDown,
 * onActionMove and onActionUp, which give each raw point a width from pressure or speed, smooth
 * the points with a quadratic Bezier and sample them into mHWPointList. onDraw shows the backing
 * bitmap plus those live samples, and onActionUp commits the finished stroke to the bitmap. The
 * bitmap can be cropped to its ink as a Draft and saved to or restored from files or byte arrays.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFDrawType;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusLoadCallback;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusSaveCallback;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.FilesIO;
import com.evtania.app.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drawing pad view that keeps all committed ink in mBitmap through mCanvas, while the stroke in
 * progress lives only in the point lists until the pointer lifts.
 */
public class StylusViewPad extends View implements StylusPad {

    /**
     * Turns pixel distance between successive move events into a speed value: 50 px gives 0.02 ×
     * 50 = 1.0, which calcNewWidth uses to thin fast strokes.
     */
    public static float DIS_VEL_CAL_FACTOR = 0.02f;
    /**
     * Static, so setPenWidth changes it for every pad in the process, not just this one.
     */
    public static float DEFAULT_PEN_WIDTH = 15.0f;
    public static int DEFAULT_PEN_COLOR = 0xFF444444;
    /**
     * Pixels per Bezier sample: a segment of length l gets (int) l / 10 + 1 samples, so 35 px
     * gives 4 samples at t = 0, 0.25, 0.5, 0.75.
     */
    public static int STEP_FACTOR = 10;
    public Bezier mBezier = new Bezier();

    /**
     * Source rectangle inside mBrushBitmap used for every brush stamp; applyBrushSettings sets it
     * to the top-left quarter-size region.
     */
    protected Rect mOldRect = new Rect();
    /**
     * Reused destination rectangle for brush stamps, so drawLine2 allocates no rectangle per
     * stamp.
     */
    protected RectF mNeedDrawRect = new RectF();
    /**
     * Smoothed, sampled points of the current stroke; onDraw renders them live and onActionUp
     * commits them to mBitmap.
     */
    private ArrayList<MotionPoint> mHWPointList = new ArrayList<>();
    /**
     * Raw input points of the current stroke; its size decides whether the Bezier is started with
     * init or extended with addNode.
     */
    private ArrayList<MotionPoint> mPointList = new ArrayList<>();
    private MotionPoint mLastPoint = new MotionPoint(0, 0);
    protected MotionPoint mCurPoint;
    public double mLastVel;
    /**
     * Width of the previous raw point, carried into the next width calculation.
     */
    public double mLastWidth;
    public double mBaseWidth;
    public Paint mPaint;
    /**
     * Copy of mPaint taken before any colour change, used to blit bitmaps onto the view or backing
     * canvas.
     */
    public Paint mFinePaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Brush shape decoded from resources; its alpha channel becomes the mask for mBrushBitmap.
     */
    protected Bitmap mOriginBitmap;
    private Bitmap mBrushBitmap;

    private PenType mPenType = PenType.DEFAULT;
    /**
     * Set by any touch event, including erasing and finger presses that draw nothing, and cleared
     * by clear and dispose; isEmpty reads it.
     */
    private boolean mHasDrawn;

    private AtomicBoolean mDisposed = new AtomicBoolean(false);
    private AtomicBoolean mPointerUpFired = new AtomicBoolean(false);
    private AtomicBoolean mTouchAccepted = new AtomicBoolean(true);

    private boolean mStylusDetected;


    public StylusViewPad(Context context) {
        super(context);
        onInitialize(context);
    }

    public StylusViewPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitialize(context);
    }

    public StylusViewPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitialize(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StylusViewPad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onInitialize(context);
    }

    private void onInitialize(Context context) {
        // A hardware layer backs the view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Keeps the screen awake while the pad is shown.
        setKeepScreenOn(true);
        initPaint();
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity act = (Activity) context;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The backing bitmap is sized to the whole display, not to the view, so strokes anywhere
        // on screen fit.
        setupTempCanvas(metrics.widthPixels, metrics.heightPixels);
        mOriginBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush);
        // Needs mOriginBitmap and mPaint, so it must run after initPaint and the resource decode.
        applyBrushSettings();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(DEFAULT_PEN_COLOR);
        mPaint.setStrokeWidth(DEFAULT_PEN_WIDTH);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAlpha(255);
        mPaint.setStrokeMiter(1);
        mBaseWidth = DEFAULT_PEN_WIDTH;
        // Taken after the defaults are set, so later setPenColor calls don't reach this copy.
        mFinePaint = new Paint(mPaint);

        // 橡皮擦
        mErasePaint.setStrokeWidth(mEraserStrokeWidth);
        // CLEAR makes anything drawn with this paint set the pixels to fully transparent.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void applyBrushSettings() {
        // Builds a colour-filled copy of the brush: the bitmap is filled with the pen's opaque
        // RGB, then DST_IN keeps that colour only where the brush image has alpha.
        Canvas canvas = new Canvas();
        mBrushBitmap = Bitmap.createBitmap(mOriginBitmap.getWidth(), mOriginBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Only RGB of the current pen colour is used, taken once at setup; setPenColor does not
        // call this method.
        mBrushBitmap.eraseColor(android.graphics.Color.rgb(android.graphics.Color.red(mPaint.getColor()),
                android.graphics.Color.green(mPaint.getColor()), android.graphics.Color.blue(mPaint.getColor())));
        canvas.setBitmap(mBrushBitmap);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mOriginBitmap, 0, 0, maskPaint);
        // For a 128×128 brush image this gives the source rectangle (0, 0, 32, 32).
        mOldRect.set(0, 0, mBrushBitmap.getWidth() / 4, mBrushBitmap.getHeight() / 4);
    }

    private void setupTempCanvas(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.TRANSPARENT);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Draws committed ink first, so the live stroke is painted over it.
        if (null != mBitmap && !mBitmap.isRecycled() && !mPointerUpFired.get()) {
            canvas.drawBitmap(mBitmap, 0, 0, mFinePaint);
        }
        if (mHWPointList != null && mHWPointList.size() > 1) {
            // Live stroke samples go straight to the view's canvas, not to mBitmap; they become
            // permanent only in onActionUp.
            synchronized (this) {
                onDrawInternal(canvas, mPaint);
            }
        }

        // ERASED START
        if (mErasedRect != null && !mErasedRect.isEmpty()) {
            mCanvas.drawRect(mErasedRect, mErasePaint);
            mErasedRect = null;
        }
        // ERASED END

        super.onDraw(canvas);
    }

    /**
     * Walks the sampled points in order and draws a segment between each pair of neighbours,
     * skipping pairs at the same position; the pen type selects oval stamps or brush-bitmap
     * stamps.
     */
    private void onDrawInternal(Canvas canvas, Paint paint) {
        final int count = mHWPointList.size();
        if (count > 0) {
            if (count < 2) {
                final MotionPoint onlyPoint = mHWPointList.get(0);
            } else {
                mCurPoint = mHWPointList.get(0);
                for (int i = 1; i < count; i++) {
                    MotionPoint nextPoint = mHWPointList.get(i);

                    if (mCurPoint.x == nextPoint.x && mCurPoint.y == nextPoint.y) {
                        // pass
                    } else {
                        switch (mPenType) {
                            case BRUSH:
                                drawLine2(canvas, mCurPoint.x, mCurPoint.y, mCurPoint.width, mCurPoint.alpha, nextPoint.x, nextPoint.y, nextPoint.width, nextPoint.alpha, paint);
                                break;
                            case DEFAULT:
                                drawLine1(canvas, mCurPoint.x, mCurPoint.y, mCurPoint.width, nextPoint.x, nextPoint.y, nextPoint.width, paint);
                                break;
                        }
                    }
                    // Advances even for skipped duplicates, so the next segment starts from the
                    // last point.
                    mCurPoint = nextPoint;
                }
            }
        }
    }

    /**
     * Fills the segment with ovals stamped at evenly spaced positions while width changes linearly
     * from w0 to w1. Spacing depends on stroke width: at width 15 and length 20, count is 20 / 3 +
     * 1 = 7 stamps about 2.86 px apart.
     */
    private void drawLine1(Canvas canvas, double x0, double y0, double w0, double x1, double y1, double w1, Paint paint) {
        double l = Math.hypot(x0 - x1, y0 - y1);
        int count;
        if (paint.getStrokeWidth() < 6)
            count = (int) (l / 2) + 1;
        else if (paint.getStrokeWidth() > 60)
            count = (int) (l / 4) + 1;
        else
            count = (int) (l / 3) + 1;
        double xi = (x1 - x0) / count;
        double yi = (y1 - y0) / count;
        double wi = (w1 - w0) / count;

        for (int i = 0; i < count; i++) {
            RectF rectF = new RectF();
            // Each oval is half as wide as it is tall: w0 / 2 wide and w0 tall, centred on the
            // point.
            rectF.set((float) (x0 - w0 / 4), (float) (y0 - w0 / 2), (float) (x0 + w0 / 4), (float) (y0 + w0 / 2));
            canvas.drawOval(rectF, paint);
            x0 += xi;
            y0 += yi;
            w0 += wi;
        }
    }


    /**
     * Stamps the coloured brush bitmap along the segment, interpolating position, width and alpha
     * linearly; thin strokes (width below 6) stamp every pixel, so a 20 px segment gets 21 stamps.
     */
    protected void drawLine2(Canvas canvas, double x0, double y0, double w0, int a0, double x1, double y1, double w1, int a1, Paint paint) {
        double l = Math.hypot(x0 - x1, y0 - y1);
        int count;
        if (paint.getStrokeWidth() < 6) {
            count = (int) (l / 1) + 1;
        } else if (paint.getStrokeWidth() > 60) {
            count = (int) (l / 3) + 1;
        } else {
            count = (int) (l / 2) + 1;
        }

        double xi = (x1 - x0) / count;
        double yi = (y1 - y0) / count;
        double wi = (w1 - w0) / count;
        // a0, a1 and count are ints, so the alpha step is a whole number: a0 = 100, a1 = 130 and
        // count = 11 give 2 per stamp.
        double ai = (a1 - a0) / count;
        double alpha = a0;

        for (int i = 0; i < count; i++) {
            // Keeps stamps at least 1.5 px wide so a tapering stroke never disappears into
            // zero-size rectangles.
            if (w0 < 1.5) w0 = 1.5;

            mNeedDrawRect.set((float) (x0 - w0 / 2), (float) (y0 - w0 / 2), (float) (x0 + w0 / 2), (float) (y0 + w0 / 2));
            // Each stamp is drawn at a third of the point's alpha, so overlapping stamps build up
            // the ink: alpha 255 stamps at 85.
            paint.setAlpha((int) (alpha / 3));
            // This sets alpha on whatever paint is passed, so the paint keeps the last stamp's
            // alpha afterwards.
            canvas.drawBitmap(mBrushBitmap, mOldRect, mNeedDrawRect, paint);

            x0 += xi;
            y0 += yi;
            w0 += wi;
            alpha += ai;
        }
    }


    /*
     * 从Context寻找主要组件, PDFEditorMainActivity
     * */
    private PDFSettings getSettings() {
        if (getContext() instanceof PDFEditorMainActivity) {
            return ((PDFEditorMainActivity) getContext()).getSettings();
        } else {
            return null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mHasDrawn = true;

        // Tool type is read for the pointer that caused the action, and stored so isStylusDetected
        // reports the last event's tool.
        mStylusDetected = event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS;
        final boolean eraseDetected = event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_ERASER;
        final boolean touchDetected = event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER;

        // Eraser tools are handled before settings are consulted, so they erase in every draw
        // mode.
        if (eraseDetected) {
            return processEraseMove(event);
        }

        final PDFSettings settings = getSettings();

        // Without settings the event is consumed but nothing is drawn.
        if (settings == null)
            return true;

        // In STYLUS draw mode a finger does not draw; its press saves the annotation when the
        // settings ask for it.
        if (PDFDrawType.STYLUS.equals(settings.getDrawType()) && touchDetected) {
            boolean saveAnnotationOnTouch = settings.isSaveAnnotationOnViewTouch();
            // The cast holds here because settings are only non-null when the context is
            // PDFEditorMainActivity.
            SerializableSessionId sessionId = ((PDFEditorMainActivity) getContext()).getSessionId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (saveAnnotationOnTouch)
                    PDFInternalIntents.broadcastSync(getContext(), PDFSDKInternalEvent.ANNOTATION_DRAW_SAVE,
                            new PDFViewDrawSaveEvent(getClass().getName(), PDFViewDrawSaveEvent.STYLUS_SAVE_HOOK), sessionId);
            }

            return true;

        } else {
            // A finger draws only outside STYLUS mode, and a stylus draws only in STYLUS mode;
            // every other combination, such as a stylus outside STYLUS mode, is consumed without
            // drawing.
            final boolean touchEffect =
                    !PDFDrawType.STYLUS.equals(settings.getDrawType()) && touchDetected;
            final boolean stylusEffect =
                    PDFDrawType.STYLUS.equals(settings.getDrawType()) && mStylusDetected;

            if (touchEffect || stylusEffect) {
                // Event actions other than down, move and up, such as cancel or secondary
                // pointers, leave the stroke untouched but still invalidate.
                final MotionEvent ev = MotionEvent.obtain(event);
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        onActionDown(TouchPoint.createFrom(ev));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onActionMove(TouchPoint.createFrom(ev));
                        break;
                    case MotionEvent.ACTION_UP:
                        onActionUp(TouchPoint.createFrom(ev));
                        break;
                }
                this.invalidate();
            }
        }

        return true;
    }


    // ========== ERASED START =============
    private List<List<PointF>> mDrawing;
    /**
     * Area of mBitmap to clear on the next onDraw; onDraw sets it back to null after clearing.
     */
    private RectF mErasedRect;
    private Paint mErasePaint = new Paint();
    /**
     * Padding in pixels added around the erase rectangle when invalidating.
     */
    private float mEraserStrokeWidth = 3;
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Drives erasing from eraser-tool events, tracking a dirty rectangle that onDraw clears;
     * actions other than down, move and up return false.
     */
    private boolean processEraseMove(MotionEvent event) {
        final float eventX = event.getX();
        final float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views such as scrollers from taking over the gesture while erasing.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastTouchX = eventX;
                mLastTouchY = eventY;
                startDrawErase(eventX, eventY);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Rebuilds the rectangle as the box between the down position and the current
                // position before adding the new point.
                resetDirtyRect(eventX, eventY);
                continueDrawErase(eventX, eventY);
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                resetDirtyRect(eventX, eventY);
                continueDrawErase(eventX, eventY);
                return true;
        }
        return false;
    }

    /**
     * Opens a new erase gesture at (x, y) and schedules a redraw of the area around it.
     */
    public void startDrawErase(float x, float y) {
        if (mDrawing == null) {
            mDrawing = new ArrayList<>();
        }
        unionEraseRect(x, y);

        List<PointF> points = new ArrayList<>();
        points.add(new PointF(x, y));

        mDrawing.add(points);
        expandErasedRect(x, y);
        invalidateErasedRect();
    }

    /**
     * Adds (x, y) to the newest erase gesture; the point list is only extended when a gesture was
     * started.
     */
    public void continueDrawErase(float x, float y) {
        unionEraseRect(x, y);

        if (mDrawing != null && mDrawing.size() > 0) {
            mDrawing.get(mDrawing.size() - 1).add(new PointF(x, y));
            expandErasedRect(x, y);
            invalidateErasedRect();
        }
    }

    /**
     * Creates a zero-size rectangle at the point when none exists, otherwise grows the current one
     * to include it.
     */
    private void unionEraseRect(float x, float y) {
        if (mErasedRect == null) {
            mErasedRect = new RectF(x, y, x, y);
        }
        mErasedRect.union(x, y);
    }

    private void invalidateErasedRect() {
        // Float edges are truncated to ints after padding by 3 px, so a rect (10.7, 20, 50, 60)
        // invalidates (7, 17, 53, 63).
        invalidate((int) (mErasedRect.left - mEraserStrokeWidth), (int) (mErasedRect.top - mEraserStrokeWidth),
                (int) (mErasedRect.right + mEraserStrokeWidth), (int) (mErasedRect.bottom + mEraserStrokeWidth));
    }

    /**
     * Grows the rectangle to cover the point; mErasedRect must be non-null, which callers ensure
     * through unionEraseRect.
     */
    private void expandErasedRect(float x, float y) {
        if (x < mErasedRect.left) {
            mErasedRect.left = x;
        } else if (x > mErasedRect.right) {
            mErasedRect.right = x;
        }

        if (y < mErasedRect.top) {
            mErasedRect.top = y;
        } else if (y > mErasedRect.bottom) {
            mErasedRect.bottom = y;
        }
    }

    private void resetDirtyRect(float eventX, float eventY) {
        // Only runs when a rectangle exists, because onDraw may have reset it to null; mLastTouchX
        // and mLastTouchY hold the down position, so the box spans from there to the event.
        if (mErasedRect != null) {
            mErasedRect.left = Math.min(mLastTouchX, eventX);
            mErasedRect.right = Math.max(mLastTouchX, eventX);
            mErasedRect.top = Math.min(mLastTouchY, eventY);
            mErasedRect.bottom = Math.max(mLastTouchY, eventY);
        }
    }
    // ========== ERASED END =============


    private void onActionDown(TouchPoint touchPoint) {
        // A finished stroke is only cleared here if its up handling left the flag set.
        if (mPointerUpFired.get()) {
            clearMotionPoints();
        }
        mPointerUpFired.set(false);
        if (PenType.BRUSH == mPenType) {
            // Brush strokes get their own Paint copy, since drawLine2 changes the alpha of the
            // paint it draws with.
            mPaint = new Paint(mPaint);
        }

        // Only stylus strokes scale width by pressure; other tools start at 80% of the base
        // width.
        if (touchPoint.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            // Pressure scales the base width directly: pressure 0.6 at base 15 gives 9.
            mLastWidth = touchPoint.pressure * mBaseWidth;
        } else {
            mLastWidth = mBaseWidth * 0.8;
        }

        MotionPoint newPoint = new MotionPoint(touchPoint.x, touchPoint.y);
        newPoint.width = (float) mLastWidth;

        mPointList.add(newPoint);
        mLastPoint = newPoint;
        // Speed starts at zero, so the first move's width uses only the new speed in calcNewWidth.
        mLastVel = 0;
    }

    /**
     * Derives a width for the new point, extends the Bezier and samples the latest segment into
     * mHWPointList for live drawing.
     */
    private void onActionMove(TouchPoint touchPoint) {
        MotionPoint newPoint = new MotionPoint(touchPoint.x, touchPoint.y);
        final double l = Math.hypot(newPoint.x - mLastPoint.x, newPoint.y - mLastPoint.y);
        final double v = DIS_VEL_CAL_FACTOR * l;
        double newWidth;
        // With only the down point recorded, this is the first move: the curve is started from the
        // down point to here.
        if (mPointList.size() < 2) {

            if (touchPoint.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                newWidth = touchPoint.pressure * mBaseWidth;
            } else {
                newWidth = calcNewWidth(v, mLastVel, l, 1.5, mLastWidth);
            }
            newPoint.width = (float) newWidth;
            mBezier.init(mLastPoint, newPoint);

        } else {
            // mLastVel is updated before calcNewWidth, so both speed arguments are v and the blend
            // is simply v; at v = 1 and base 15 the width is 15 / 3 = 5.
            mLastVel = v;
            if (touchPoint.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                newWidth = touchPoint.pressure * mBaseWidth;
            } else {
                newWidth = calcNewWidth(v, mLastVel, l, 1.5, mLastWidth);
            }
            newPoint.width = (float) newWidth;
            mBezier.addNode(newPoint);
        }
        mLastWidth = newWidth;
        mPointList.add(newPoint);
        // Sampling happens after the Bezier update, so it covers the segment that ends at the
        // midpoint before this point.
        movePointInternal(l);
        mLastPoint = newPoint;
    }


    /**
     * Finishes the stroke: adds the final point, samples the last smoothed segment and the closing
     * segment from end(), renders all samples into mBitmap, then empties the point lists.
     */
    private void onActionUp(TouchPoint touchPoint) {
        mCurPoint = new MotionPoint(touchPoint.x, touchPoint.y);
        final double l = Math.hypot(mCurPoint.x - mLastPoint.x, mCurPoint.y - mLastPoint.y);

        if (touchPoint.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            mCurPoint.width = (float) (touchPoint.pressure * mBaseWidth);
        } else {
            // Non-stylus strokes end at width 0, so the closing segment tapers to a point.
            mCurPoint.width = 0;
        }

        mPointList.add(mCurPoint);
        // Fewer than three points means down, at most one move, and this one, so the curve is
        // restarted between the last two points.
        if (mPointList.size() < 3) {
            mBezier.init(mLastPoint, mCurPoint);
        } else {
            mBezier.addNode(mCurPoint);
        }

        // (int) l is divided as an int, so l = 29.9 gives 29 / 10 + 1 = 3 samples.
        int count = (int) l / STEP_FACTOR + 1;
        double t, u = 1.0 / count;
        for (t = 0; t < 1; t += u) {
            MotionPoint point = mBezier.getPoint(t);
            mHWPointList.add(point);
        }
        // After end() the curve runs from the last midpoint to the final raw point, so this loop
        // draws the tail of the stroke.
        mBezier.end();
        for (t = 0; t < 1; t += u) {
            MotionPoint point = mBezier.getPoint(t);
            mHWPointList.add(point);
        }

        // Drawing to mCanvas makes the stroke permanent in mBitmap; after the lists are cleared,
        // onDraw shows it only from the bitmap.
        onDrawInternal(mCanvas, mPaint);
        this.mPointerUpFired.set(true);
        clearMotionPoints();
        this.mPointerUpFired.set(false);
        invalidate();
    }

    /**
     * Samples the current Bezier segment at steps of 1 / count into mHWPointList; brush strokes
     * also get an alpha derived from each sample's width.
     */
    protected void movePointInternal(double l) {
        int count = (int) l / STEP_FACTOR + 1;
        double t, u = 1.0 / count;

        switch (mPenType) {
            case DEFAULT:
                for (t = 0; t < 1; t += u) {
                    MotionPoint point = mBezier.getPoint(t);
                    mHWPointList.add(point);
                }
                break;
            case BRUSH:
                for (t = 0; t < 1; t += u) {
                    MotionPoint point = getWithPointAlphaPoint(mBezier.getPoint(t));
                    mHWPointList.add(point);
                }
                break;
        }
    }

    /**
     * Copies the sample and sets alpha to half of 255 scaled by width over base width, clamped to
     * 10..255: width equal to base gives 127, twice the base gives 255.
     */
    private MotionPoint getWithPointAlphaPoint(MotionPoint point) {
        MotionPoint newPoint = new MotionPoint();
        newPoint.x = point.x;
        newPoint.y = point.y;
        newPoint.width = point.width;

        int newAlpha = (int) (255 * point.width / mBaseWidth / 2);

        newAlpha = newAlpha < 10 ? 10 : (newAlpha > 255 ? 255 : newAlpha);
        newPoint.alpha = newAlpha;
        return newPoint;
    }

    /**
     * Width decays exponentially with speed: deltaWidth blends 60% new and 40% old speed, and the
     * result is mBaseWidth × (2u)^(-deltaWidth). With u = 1.5, base 15, newVel 1 and oldVel 0,
     * deltaWidth is 0.6 and the width is 15 × 3^-0.6 ≈ 7.8. The vel and oldWidth arguments are not
     * used.
     */
    public double calcNewWidth(double newVel, double oldVel, double vel, double u, double oldWidth) {
        double newWidth, deltaWidth = 0.6 * newVel + 0.4 * oldVel;
        double expDelWid = -deltaWidth;
        newWidth = mBaseWidth * Math.exp(Math.log(u * 2) * expDelWid);
        return newWidth;
    }


    @Override
    public void setPenColor(int color) {
        this.mPaint.setColor(color);
        // Extracts the top byte as alpha: 0x80FF0000 gives 128; the mask removes the sign bits
        // that the shift copies in for negative ints.
        this.mPaint.setAlpha(0xff & (color >> 24));
    }

    @Override
    public void setPenWidth(float width) {
        // Clamps to 1..35, so 50 becomes 35 and 0.5 becomes 1; the static field means other pads
        // and later-created pads share the value.
        StylusViewPad.DEFAULT_PEN_WIDTH = Math.min(Math.max(width, 1), 35);
        this.mPaint.setStrokeWidth(StylusViewPad.DEFAULT_PEN_WIDTH);
        this.mBaseWidth = StylusViewPad.DEFAULT_PEN_WIDTH;
    }

    @Override
    public StylusPad.StylusViewType getStylusViewType() {
        return StylusViewType.DEFAULT;
    }

    @Override
    public PenType getPenType() {
        if (mPenType == null)
            mPenType = PenType.DEFAULT;
        return mPenType;
    }

    @Override
    public void setPenType(PenType penType) {
        // Null falls back to DEFAULT, so mPenType is never null after this setter.
        mPenType = penType == null ? PenType.DEFAULT : penType;
    }

    private void clearMotionPoints() {
        this.mPointList.clear();
        this.mHWPointList.clear();
    }

    public void setEraseMode(boolean mode) {
        if (mode) {
            // With CLEAR, strokes committed to mBitmap in onActionUp wipe pixels instead of adding
            // ink.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            mPaint.setXfermode(null);
        }
    }

    @Override
    public void clear() {
        // Wipes every pixel of mBitmap, then removes the xfermode, which also turns off any erase
        // mode set through setEraseMode.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(mPaint);
        mPaint.setXfermode(null);
        mHasDrawn = false;
        clearMotionPoints();
        invalidate();
    }

    @Override
    public void dispose() {
        clearMotionPoints();
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (null != mOriginBitmap && !mOriginBitmap.isRecycled()) {
            mOriginBitmap.recycle();
            mOriginBitmap = null;
        }

        if (null != mBrushBitmap && !mBrushBitmap.isRecycled()) {
            mBrushBitmap.recycle();
            mBrushBitmap = null;
        }

        mHasDrawn = false;
        mPaint = null;
        mCanvas = null;
        mDisposed.set(true);
    }

    @Override
    public void saveToFile(String filename) throws IOException {
        // File layout: a boolean flag, then, if set, an int length followed by that many bytes of
        // the encoded cropped ink. The crop's bound is not written.
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(filename));

        Bitmap bitmap = null;
        // The draft is cropped to the inked area with a 15 px margin; a missing bitmap writes just
        // the false flag.
        final Draft draft = getDraft();

        if (null != draft) {
            bitmap = draft.getBitmap();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            dos.writeBoolean(true);
            byte[] bmpBytes = ImageUtils.toByteArray(bitmap);
            int dataLength = bmpBytes.length;
            dos.writeInt(dataLength);
            dos.write(bmpBytes);
        } else {
            dos.writeBoolean(false);
        }
        dos.flush();
        dos.close();
    }

    @Override
    public void loadFromFile(String filename) throws IOException {
        // Any error while reading, including decode failures, is swallowed and leaves the pad
        // unchanged; only closing the stream can throw.
        boolean error = false;
        Bitmap restored = null;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(filename));
            boolean hasBitmap = dis.readBoolean();
            if (hasBitmap) {

                int dataLength = dis.readInt();
                // A zero or negative length restores nothing.
                if (dataLength > 0) {
                    byte[] buf = new byte[dataLength];
                    dis.readFully(buf);
                    restored = ImageUtils.decode(buf);
                }
            }
        } catch (Throwable ignore) {
            error = true;
        } finally {
            if (dis != null)
                dis.close();
        }

        if (!error && null != restored) {
            // The decoded image is drawn onto mBitmap at the top-left corner, on top of existing
            // ink.
            mCanvas.drawBitmap(restored, 0, 0, mFinePaint);
            // Posted so the redraw runs on the view's message queue, which also works when this
            // method is called from another thread.
            this.post(new Runnable() {
                @Override
                public void run() {
                    StylusViewPad.this.invalidate(0, 0, StylusViewPad.this.getWidth(),
                            StylusViewPad.this.getHeight());
                }
            });
        }
    }

    @Override
    public boolean isTouchAccepted() {
        return mTouchAccepted.get();
    }

    @Override
    public void setTouchAccepted(boolean accepted) {
        mTouchAccepted.set(accepted);
    }

    @Override
    public boolean isStylusDetected() {
        return mStylusDetected;
    }

    @Override
    public boolean isEmpty() {
        // Reports whether any touch happened since the last clear, not whether mBitmap holds ink.
        return !mHasDrawn;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public Draft getDraft() {
        return getDraft(15, Color.TRANSPARENT);
    }

    /**
     * Crops mBitmap to the box of pixels that differ from edgeColor, then widens it by the margin.
     * Rows are scanned from the top and bottom, columns from the left and right, each stopping at
     * its first non-edge pixel. With ink spanning x 100..300 and margin 15, the crop runs from x
     * 85 to 315, 230 px wide.
     */
    public Draft getDraft(int realMargin, int edgeColor) {
        int topBorder, bottomBorder, leftBorder, rightBorder, margin = realMargin;
        if (null != mBitmap) {

            final int h = mBitmap.getHeight();
            final int w = mBitmap.getWidth();
            final int[] pixels = new int[w];

            boolean next = false;

            // Each border stays 0 when no pixel differs, so a blank bitmap gives a crop in the
            // top-left corner, margin × margin in size.
            int t = 0;

            for (int i = 0; i < h; ++i) {
                mBitmap.getPixels(pixels, 0, w, 0, i, w, 1);
                next = false;
                for (int color : pixels) {
                    if (color != edgeColor) {
                        t = i;
                        next = true;
                        break;
                    }
                }
                if (next) {
                    break;
                }
            }
            topBorder = t;

            int b = 0;
            next = false;
            for (int i = h - 1; i >= 0; --i) {
                mBitmap.getPixels(pixels, 0, w, 0, i, w, 1);
                next = false;
                for (int color : pixels) {
                    if (color != edgeColor) {
                        b = i;
                        next = true;
                        break;
                    }
                }
                if (next) {
                    break;
                }
            }
            bottomBorder = b;

            final int[] markPixels = new int[h];
            int l = 0;
            for (int j = 0; j < w; ++j) {
                mBitmap.getPixels(markPixels, 0, 1, j, 0, 1, h);
                next = false;
                for (int color : markPixels) {
                    if (color != edgeColor) {
                        l = j;
                        next = true;
                        break;
                    }
                }
                if (next) {
                    break;
                }
            }
            leftBorder = l;

            int r = 0;
            // The right scan stops before column 0, leaving r at 0 when only column 0 holds ink.
            for (int j = w - 1; j > 0; --j) {
                mBitmap.getPixels(markPixels, 0, 1, j, 0, 1, h);
                next = false;
                for (int color : markPixels) {
                    if (color != edgeColor) {
                        r = j;
                        next = true;
                        break;
                    }
                }
                if (next) {
                    break;
                }
            }
            rightBorder = r;

            if (margin < 0)
                margin = 0;

            // Borders are clamped to the bitmap: left and top to 0, right and bottom to the last
            // column and row.
            leftBorder = (leftBorder - margin > 0) ? leftBorder - margin : 0;
            topBorder = (topBorder - margin > 0) ? topBorder - margin : 0;

            rightBorder = (rightBorder + margin > w - 1) ? w - 1 : rightBorder + margin;
            bottomBorder = (bottomBorder + margin > h - 1) ? h - 1 : bottomBorder + margin;

            // The crop width is right minus left, so the right column itself is excluded.
            final Bitmap image = Bitmap.createBitmap(mBitmap, leftBorder, topBorder,
                    rightBorder - leftBorder, bottomBorder - topBorder);
            final RectF bound = new RectF(leftBorder, topBorder, rightBorder, bottomBorder);
            final int finalMargin = margin;
            return new Draft() {
                @Override
                public int getMargin() {
                    return finalMargin;
                }

                @Override
                public RectF getBound() {
                    return bound;
                }

                @Override
                public Bitmap getBitmap() {
                    return image;
                }
            };
        }
        return null;
    }

    @Override
    public byte[] getSerialized() {
        try {
            // Round-trips through a temporary file named by the current time in the signatures
            // cache dir, so the bytes match the saveToFile format; IO failures return null.
            File tmp = new File(AppStorages.of(getContext()).getSignaturesCacheDir(), System.currentTimeMillis() + ".tmp");
            saveToFile(tmp.getAbsolutePath());
            return FilesIO.readBytes(new FileInputStream(tmp));
        } catch (IOException eio) {
            return null;
        }
    }

    @Override
    public void readSerialized(byte[] serialized) {
        // Writes the bytes to a temporary file and loads it only when something was copied; IO
        // failures are dropped silently.
        File tmp = new File(AppStorages.of(getContext()).getSignaturesCacheDir(), System.currentTimeMillis() + ".restored.tmp");
        ByteArrayInputStream bin = new ByteArrayInputStream(serialized);
        try {
            FileOutputStream fos = new FileOutputStream(tmp);
            long read = FilesIO.copyLarge(bin, fos);
            if (read > 0) {
                loadFromFile(tmp.getAbsolutePath());
            }
        } catch (IOException ignore) {
        }
    }

    @Override
    public void saveSerialized(final String filename, SaveCallback saveCallback) {
        // A null callback is replaced by a default one so the posted task never needs a null
        // check.
        final SaveCallback cb = null != saveCallback ? saveCallback : new StylusSaveCallback();
        // The save runs later on the main thread, so this method returns before the file is
        // written.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToFile(filename);
                    cb.onStylusDataSaved(StrokesItem.infer(new File(filename)));
                } catch (IOException eio) {
                    cb.onStylusDataSaveFailed();
                }
            }
        });
    }

    @Override
    public void loadSerialized(final String filename, LoadCallback loadCallback) {
        final LoadCallback cb = null != loadCallback ? loadCallback : new StylusLoadCallback();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadFromFile(filename);
                    cb.onStylusDataRestored(StrokesItem.infer(new File(filename)));
                } catch (IOException eio) {
                    // The failure callback gets a new IOException, not the one thrown by
                    // loadFromFile.
                    cb.onStylusDataRestoreFailed(new IOException());
                }
            }
        });
    }


    /**
     * One point of a stroke: position, width and, for brush strokes, alpha; the set methods copy
     * only position and width, so alpha keeps its default of 255 unless assigned.
     */
    private static class MotionPoint {
        public float x;
        public float y;
        public float width;
        public int alpha = 255;

        MotionPoint() {

        }

        MotionPoint(float _x, float _y) {
            this.x = _x;
            this.y = _y;
        }

        void set(float _x, float _y, float _width) {
            this.x = _x;
            this.y = _y;
            this.width = _width;
        }

        void set(MotionPoint pw) {
            this.x = pw.x;
            this.y = pw.y;
            this.width = pw.width;
        }

    }


    /**
     * Smooths a stroke with quadratic segments that run between midpoints of successive raw
     * points, using each raw point as the control. init must be called before addNode and
     * getPoint, and end turns the last segment into one reaching the final raw point.
     */
    private static class Bezier {

        private MotionPoint mCtrlPoint = new MotionPoint();
        private MotionPoint mDestPoint = new MotionPoint();
        private MotionPoint mNextCtrlPoint = new MotionPoint();
        private MotionPoint mSource = new MotionPoint();

        public void init(MotionPoint point1, MotionPoint point2) {
            init(point1.x, point1.y, point1.width, point2.x, point2.y, point2.width);
        }

        /**
         * For points (0, 0, width 10) and (10, 0, width 20): source is (0, 0, 10), dest the
         * midpoint (5, 0, 15), control (2.5, 0, 12.5) and the pending control the second point.
         */
        public void init(float x1, float y1, float w1, float x2, float y2, float w2) {
            mSource.set(x1, y1, w1);
            float mx = getMid(x1, x2);
            float my = getMid(y1, y2);
            float mw = getMid(w1, w2);
            mDestPoint.set(mx, my, mw);
            mCtrlPoint.set(getMid(x1, mx), getMid(y1, my), getMid(w1, mw));
            mNextCtrlPoint.set(x2, y2, w2);
        }

        void addNode(MotionPoint point) {
            addNode(point.x, point.y, point.width);
        }

        /**
         * Shifts one segment along: the old dest becomes the source, the pending raw point becomes
         * the control, and the new dest is the midpoint between it and the new point.
         */
        void addNode(float cx, float cy, float cw) {
            mSource.set(mDestPoint);
            mCtrlPoint.set(mNextCtrlPoint);
            mDestPoint.set(getMid(mNextCtrlPoint.x, cx),
                    getMid(mNextCtrlPoint.y, cy),
                    getMid(mNextCtrlPoint.width, cw)
            );
            mNextCtrlPoint.set(cx, cy, cw);
        }

        /**
         * Final segment: from the last midpoint to the last raw point, with the control halfway
         * between them, so this segment is a straight line.
         */
        public void end() {
            mSource.set(mDestPoint);
            float mx = getMid(mNextCtrlPoint.x, mSource.x);
            float my = getMid(mNextCtrlPoint.y, mSource.y);
            float mw = getMid(mNextCtrlPoint.width, mSource.width);
            mCtrlPoint.set(mx, my, mw);
            mDestPoint.set(mNextCtrlPoint);
        }

        /**
         * Each call returns a new point, so samples stored in mHWPointList never share state with
         * the curve.
         */
        MotionPoint getPoint(double t) {
            float cx = (float) getX(t);
            float cy = (float) getY(t);
            float cw = (float) getW(t);

            MotionPoint point = new MotionPoint();
            point.set(cx, cy, cw);
            return point;
        }

        private double getX(double t) {
            return getValue(mSource.x, mCtrlPoint.x, mDestPoint.x, t);
        }

        private double getY(double t) {
            return getValue(mSource.y, mCtrlPoint.y, mDestPoint.y, t);
        }

        private double getW(double t) {
            return getWidth(mSource.width, mDestPoint.width, t);
        }

        private float getMid(float a, float b) {
            return (float) ((a + b) / 2.0);
        }

        private double getValue(double v0, double v1, double v2, double t) {

            // Expanded form of (1 - t)²·v0 + 2t(1 - t)·v1 + t²·v2; at t = 0.5 with 0, 2.5 and 5 it
            // gives 2.5.
            return t * t * (v2 - 2 * v1 + v0) + 2 * t * (v1 - v0) + v0;
        }

        private double getWidth(double w1, double w2, double t) {
            // Width is interpolated linearly between source and dest, ignoring the control point.
            return w1 + (w2 - w1) * t;
        }

    }// class Bezier


    private static class TouchPoint {
        float x;
        float y;
        float pressure;
        int toolType;

        TouchPoint(float x, float y, float pressure, int toolType) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.toolType = toolType;
        }

        /**
         * Reads coordinates, pressure and tool type of pointer 0 from a copy of the event, then
         * recycles the copy.
         */
        static TouchPoint createFrom(MotionEvent motionEvent) {
            final MotionEvent ev = MotionEvent.obtain(motionEvent);
            TouchPoint touchPoint = new TouchPoint(ev.getX(), ev.getY(), ev.getPressure(), ev.getToolType(0));
            ev.recycle();
            return touchPoint;
        }

    }

}
