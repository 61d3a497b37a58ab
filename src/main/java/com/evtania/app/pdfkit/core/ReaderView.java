/*
 * An AdapterView that keeps only the current page's view from the adapter, sized to fit the view
 * and multiplied by a zoom scale. Every touch event goes to both a scale detector and a gesture
 * detector. onScroll pans the page and adds up the drag that could not be used for panning, and on
 * finger up settleAfterDrag turns that leftover into a page change. Page and adapter changes set
 * mResetLayout and request a layout. onLayout then removes other pages, asks the adapter for the
 * current one if needed, measures it, centres or clamps it, and calls the onChildSetup and
 * onSettle hooks.
 */
package com.evtania.app.pdfkit.core;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 逐页显示适配器中页面视图的阅读视图。
 * <p>当前页按"适合屏幕"的大小乘以缩放比例布置；放大后可拖动查看，未放大或拖到页边时，
 * 拖动超过视图宽（高）的四分之一即翻到下一页或上一页。HORIZONTAL_SCROLLING 为 false 时按竖直方向翻页。
 * 在首页或末页继续翻页时调用 onMoveBounceBack。
 */
public class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * 翻页方向：true 为左右翻页，false 为上下翻页（所有阅读视图共用）
     */
    public static boolean HORIZONTAL_SCROLLING = true;

    /**
     * Direction codes passed to onMoveBounceBack.
     */
    protected static final int MOVING_LEFT = 1;
    protected static final int MOVING_RIGHT = 2;
    protected static final int MOVING_UP = 3;
    protected static final int MOVING_DOWN = 4;

    /**
     * A scale of 1 is the fit-to-screen size, and pinching is limited to 5 times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    public interface ViewMapper {
        void applyToView(View view);
    }

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Keyed by page index; after each layout it holds at most the current page.
     */
    private final SparseArray<View> mChildViews = new SparseArray<>();
    private float mScale = 1.0f;
    /**
     * 当前页左上角相对本视图的位置，由拖动与缩放改变
     */
    private int mXScroll;
    private int mYScroll;
    /**
     * When true, the next onLayout centres the page; setScale clears it so that a restored
     * position survives the layout.
     */
    private boolean mResetLayout = true;
    /**
     * True between onScaleBegin and onScaleEnd; while it is set, onScroll ignores drags and finger
     * up does not turn the page.
     */
    private boolean mScaling;
    /**
     * 一次拖动中未能用于平移页面的距离，用于判断翻页
     */
    private float mOverScrollX;
    private float mOverScrollY;
    /**
     * 一次拖动中尚未累计到整像素的平移距离
     */
    private float mScrollRemainderX;
    private float mScrollRemainderY;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public ReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // All views are dropped so the next layout asks the new adapter for the current page.
        mChildViews.clear();
        removeAllViewsInLayout();
        mResetLayout = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        // Returns null before the first layout or when the adapter has no pages.
        return mChildViews.get(mCurrent);
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        // Out-of-range indices are ignored; onMoveToChild runs before the layout that shows the
        // new page.
        if (mAdapter != null && i >= 0 && i < mAdapter.getCount()) {
            mCurrent = i;
            onMoveToChild(i);
            mResetLayout = true;
            requestLayout();
        }
    }

    public void moveToNext() {
        // On the last page this does nothing; only a drag reaches onMoveBounceBack.
        if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
            setDisplayedViewIndex(mCurrent + 1);
        }
    }

    public void moveToPrevious() {
        if (mCurrent > 0) {
            setDisplayedViewIndex(mCurrent - 1);
        }
    }

    public float getScale() {
        return mScale;
    }

    public PointF getViewPosition() {
        return new PointF(mXScroll, mYScroll);
    }

    /**
     * 恢复缩放比例和当前页位置（getScale 与 getViewPosition 的值）
     */
    public void setScale(float scale, PointF position) {
        // Out-of-range scales are clamped, so setScale(8, p) gives 5; onLayout still clamps the
        // restored position to the page.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (position != null) {
            mXScroll = (int) position.x;
            mYScroll = (int) position.y;
        }
        mResetLayout = false;
        requestLayout();
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++) {
            mapper.applyToView(mChildViews.valueAt(i));
        }
    }

    /**
     * 对每个已布置的页面重新调用 onChildSetup
     */
    public void resetupChildren() {
        for (int i = 0; i < mChildViews.size(); i++) {
            // The page index is passed as i, so per-page data such as search hits can be applied
            // again.
            onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
        }
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onMoveBounceBack(int pageIndex, int dir) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    //#region 布局

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getDisplayedView();
        if (child != null) {
            // Before the first layout the width and height are 0, so measureView gives a 1x1 child
            // until onLayout measures it again.
            measureView(child);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no adapter, no pages or no size there is nothing to place, and existing children
        // are left as they are.
        if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mCurrent >= mAdapter.getCount()) {
            // If the adapter has shrunk, the current index moves to the last page.
            mCurrent = mAdapter.getCount() - 1;
        }

        // 只保留当前页，其它页面视图移除
        for (int i = mChildViews.size() - 1; i >= 0; i--) {
            int key = mChildViews.keyAt(i);
            if (key != mCurrent) {
                View old = mChildViews.valueAt(i);
                // onUnsettle is called before the view leaves the layout.
                onUnsettle(old);
                removeViewInLayout(old);
                mChildViews.removeAt(i);
            }
        }

        View child = mChildViews.get(mCurrent);
        boolean created = false;
        if (child == null) {
            // convertView is always null here, so the adapter creates a fresh view every time the
            // page changes.
            child = mAdapter.getView(mCurrent, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // addViewInLayout adds the child without requesting another layout during this one.
            addViewInLayout(child, 0, params, true);
            mChildViews.put(mCurrent, child);
            created = true;
        }
        measureView(child);

        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        if (mResetLayout) {
            mResetLayout = false;
            // Centring matters for an axis larger than the view; for example, a 2160-pixel-wide
            // page in a 1080-pixel view starts at -540, showing its middle.
            mXScroll = (getWidth() - cw) / 2;
            mYScroll = (getHeight() - ch) / 2;
        }
        clampScroll(cw, ch);
        child.layout(mXScroll, mYScroll, mXScroll + cw, mYScroll + ch);

        // The hooks run once per newly created view; onSettle is posted so that it runs after this
        // layout pass ends.
        if (created) {
            onChildSetup(mCurrent, child);
            final View settled = child;
            post(new Runnable() {
                @Override
                public void run() {
                    onSettle(settled);
                }
            });
        }
    }

    /**
     * 页面按适合屏幕的大小乘以缩放比例测量
     */
    private void measureView(View v) {
        // The first pass gets the page's own size. For example, in a 1080x1920 view a 612x792 page
        // gives fit = min(1.765, 2.424) = 1.765, which measures to 1080x1397 at scale 1 and
        // 2160x2795 at scale 2.
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        float fit = Math.min((float) getWidth() / Math.max(1, v.getMeasuredWidth()),
                (float) getHeight() / Math.max(1, v.getMeasuredHeight()));
        int w = Math.max(1, (int) (v.getMeasuredWidth() * fit * mScale));
        int h = Math.max(1, (int) (v.getMeasuredHeight() * fit * mScale));
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * 比视图小的方向居中，比视图大的方向不露出空白
     */
    private void clampScroll(int cw, int ch) {
        // For example, a 1080x1397 page in a 1080x1920 view gets x 0 and y (1920 - 1397) / 2 =
        // 261. At 2160 wide, x is kept between -1080 and 0.
        if (cw <= getWidth()) {
            mXScroll = (getWidth() - cw) / 2;
        } else {
            mXScroll = Math.min(0, Math.max(getWidth() - cw, mXScroll));
        }
        if (ch <= getHeight()) {
            mYScroll = (getHeight() - ch) / 2;
        } else {
            mYScroll = Math.min(0, Math.max(getHeight() - ch, mYScroll));
        }
    }

    //#endregion

    //#region 触摸

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can be reported in the same
        // gesture.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Over-scroll and sub-pixel remainders are counted per gesture, starting at each
            // finger down.
            mOverScrollX = 0;
            mOverScrollY = 0;
            mScrollRemainderX = 0;
            mScrollRemainderY = 0;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A page turn is decided only on a real finger up outside a pinch, but onSettle also
            // runs when the gesture is cancelled.
            if (!mScaling && action == MotionEvent.ACTION_UP) {
                settleAfterDrag();
            }
            View v = getDisplayedView();
            if (v != null) {
                onSettle(v);
            }
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 拖动结束：拖过四分之一视图宽（高）时翻页，首页末页处调用 onMoveBounceBack
     */
    private void settleAfterDrag() {
        if (mAdapter == null) {
            return;
        }
        float over = HORIZONTAL_SCROLLING ? mOverScrollX : mOverScrollY;
        // For example, with a width of 1080 the threshold is 270, so 269 pixels of leftover drag
        // springs back while 270 turns the page.
        float threshold = (HORIZONTAL_SCROLLING ? getWidth() : getHeight()) / 4f;
        if (Math.abs(over) < threshold) {
            return;
        }
        // over < 0：手指向左（上）拖动，看下一页
        boolean forward = over < 0;
        // The direction describes the finger's movement: dragging left or up moves forward through
        // the pages.
        int dir = HORIZONTAL_SCROLLING ? (forward ? MOVING_LEFT : MOVING_RIGHT) : (forward ? MOVING_UP : MOVING_DOWN);
        if (forward) {
            if (mCurrent + 1 < mAdapter.getCount()) {
                moveToNext();
            } else {
                onMoveBounceBack(mCurrent, dir);
            }
        } else {
            if (mCurrent > 0) {
                moveToPrevious();
            } else {
                onMoveBounceBack(mCurrent, dir);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are left to subclasses.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View v = getDisplayedView();
        if (v == null || mScaling) {
            return true;
        }
        int oldX = mXScroll;
        int oldY = mYScroll;
        // distanceX is positive when the finger moves left, so it is subtracted; the fraction left
        // over from the previous call is added first so slow drags are not lost to rounding.
        float dx = mScrollRemainderX - distanceX;
        float dy = mScrollRemainderY - distanceY;
        mXScroll += (int) dx;
        mYScroll += (int) dy;
        clampScroll(v.getMeasuredWidth(), v.getMeasuredHeight());
        // The fraction is carried over only when the whole-pixel move was applied in full; when
        // clampScroll cut it short, the fraction is dropped.
        mScrollRemainderX = (mXScroll - oldX == (int) dx) ? dx - (int) dx : 0;
        mScrollRemainderY = (mYScroll - oldY == (int) dy) ? dy - (int) dy : 0;
        // 页面已到边或未放大时，剩余的拖动用于翻页
        mOverScrollX += dx - (mXScroll - oldX) - mScrollRemainderX;
        mOverScrollY += dy - (mYScroll - oldY) - mScrollRemainderY;
        if (mXScroll != oldX || mYScroll != oldY) {
            // Only the child is moved here, without a full layout pass.
            v.layout(mXScroll, mYScroll, mXScroll + v.getMeasuredWidth(), mYScroll + v.getMeasuredHeight());
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Page turns depend only on drag distance, so a fast short flick does not turn the page.
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        View v = getDisplayedView();
        float previous = mScale;
        // The gesture's step factor is applied to the current scale and then clamped to 1 to 5.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
        if (v != null && previous != mScale) {
            // 以手势焦点为中心缩放
            float factor = mScale / previous;
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // The page point under the focus stays put; for example, x 0 with focus 540 going from
            // scale 1 to 2 gives 540 - 540 * 2 = -540.
            mXScroll = (int) (focusX - (focusX - mXScroll) * factor);
            mYScroll = (int) (focusY - (focusY - mYScroll) * factor);
            // The following layout measures at the new scale and clamps the position; mResetLayout
            // stays false, so the focus-based position is kept.
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clearing the flag lets later drags pan again.
        mScaling = false;
    }

    //#endregion
}
