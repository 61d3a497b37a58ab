/*
 * Adds PDF touch handling to ReaderView according to the current PDFReaderMode. A tap is checked
 * in order against stamps, then annotations, then the page edges. A drag in selecting mode becomes
 * a text selection instead of a pan. Each page is given its search hits when it is set up.
 * Subclasses receive the results through the empty onHitStamp, onHit and onTapMainDocArea hooks.
 */
package com.evtania.app.pdfkit.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evtania.app.pdfkit.core.enumeration.MuPDFWidgetHit;
import com.evtania.app.pdfkit.core.enumeration.PDFReaderMode;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.viewer.internal.views.search.QueryResult;

/**
 * PDF 阅读视图。
 * <p>浏览模式下点击印章回调 onHitStamp，点击文字标记回调 onHit，点击页面左（右）五分之一处
 * 翻到上（下）一页，点击其它地方回调 onTapMainDocArea。选择模式下拖动选中文字。
 * 手写与盖章模式下触摸交给上层的书写图层，本视图不翻页。
 */
public class MuPDFReaderView extends ReaderView {

    private PDFReaderMode mMode = PDFReaderMode.Viewing;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    public void setMode(PDFReaderMode mode) {
        // A null mode falls back to Viewing, and leaving Selecting clears any text highlight on
        // the current page.
        mMode = mode == null ? PDFReaderMode.Viewing : mode;
        if (mMode != PDFReaderMode.Selecting) {
            View v = getDisplayedView();
            if (v instanceof MuPDFView) {
                ((MuPDFView) v).deselectText();
            }
        }
    }

    public PDFReaderMode getViewMode() {
        return mMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == PDFReaderMode.Drawing || mMode == PDFReaderMode.STAMPING) {
            // Returning without calling super means neither gesture detector sees the events, so
            // there is no panning, zooming, tapping or page turn.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View v = getDisplayedView();
        // Before the first layout, or when the adapter supplies other views, taps are not handled.
        if (!(v instanceof MuPDFPageView)) {
            return false;
        }
        MuPDFPageView pageView = (MuPDFPageView) v;
        if (mMode == PDFReaderMode.Selecting) {
            // In selecting mode a tap only clears the selection.
            pageView.deselectText();
            return true;
        }

        float scale = pageView.getPageScale();
        // This is the same conversion as MuPDFPageView.toPagePoint, and the point is truncated to
        // whole points for getImgIDS.
        float docX = (e.getX() - pageView.getLeft()) / scale;
        float docY = (e.getY() - pageView.getTop()) / scale;
        String[] ids = pageView.getCore().getImgIDS(pageView.getPage(), (int) docX, (int) docY);
        // Stamps are checked first, so a tap on a stamp that lies over an annotation reports only
        // onHitStamp.
        if (ids != null && ids.length > 0) {
            onHitStamp(pageView.getPage(), docX, docY, ids);
            return true;
        }

        // passClickEvent also selects or clears the annotation outline, and onHit receives the
        // result whether anything was hit or not.
        MuPDFWidgetHit hit = pageView.passClickEvent(e.getX(), e.getY());
        onHit(hit);
        if (hit == MuPDFWidgetHit.Nothing) {
            // With a width of 1080, edge is 216: x below 216 goes to the previous page, x above
            // 864 goes to the next page, and anything between calls onTapMainDocArea.
            float edge = (HORIZONTAL_SCROLLING ? getWidth() : getHeight()) / 5f;
            float position = HORIZONTAL_SCROLLING ? e.getX() : e.getY();
            float extent = HORIZONTAL_SCROLLING ? getWidth() : getHeight();
            if (position < edge) {
                moveToPrevious();
            } else if (position > extent - edge) {
                moveToNext();
            } else {
                onTapMainDocArea(e);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mMode == PDFReaderMode.Selecting) {
            View v = getDisplayedView();
            // e1 is the gesture's down event, so the selection runs from where the drag started to
            // the current finger position. Because super is not called, the page neither pans nor
            // builds up over-scroll, and a drag in this mode never turns the page.
            if (v instanceof MuPDFView && e1 != null) {
                ((MuPDFView) v).selectText(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            }
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * 页面布置时显示该页的搜索结果
     */
    @Override
    protected void onChildSetup(int i, View v) {
        super.onChildSetup(i, v);
        if (v instanceof MuPDFView) {
            // i is the page index; a missing result passes null, which clears boxes from an
            // earlier search, and resetupChildren runs this again for the page on screen.
            QueryResult result = SearchTaskResult.getSingleton().getQueryResult(i);
            ((MuPDFView) v).setSearchBoxes(result != null ? result.hits : null);
        }
    }

    /**
     * Empty hooks; subclasses override them to react to taps.
     */
    protected void onHitStamp(int page, float x, float y, String[] ids) {
    }

    protected void onTapMainDocArea(MotionEvent e) {
    }

    protected void onHit(MuPDFWidgetHit item) {
    }
}
