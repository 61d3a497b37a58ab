/*
 * Runs the PDF content area: handleInternalMessage routes internal events into view-mode switches,
 * text markup and copy, search navigation, freehand ink capture and stamp placement on the
 * displayed page. Ink and single stamps are mapped from screen pixels to page units and written on
 * a background task, using addImage plus a PDFStampData blob via addCustomData; the file is then
 * reloaded. Batch stamps go through PDFFileOps, whose progress and completion callbacks return
 * here. Fields carry state across these steps: the stylus pad and locate view mark the mode, the
 * mPostStamp fields survive the reload for the PDF_STAMP_ADD broadcast, and the progress dialog
 * spans each save.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdf.PDFViewContext;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.MuPDFPageView;
import com.evtania.app.pdfkit.core.MuPDFReaderView;
import com.evtania.app.pdfkit.core.MuPDFView;
import com.evtania.app.pdfkit.core.enumeration.PDFReaderMode;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.core.util.concurrent.AsyncTask;
import com.evtania.app.pdfkit.core.util.concurrent.CancellableAsyncTask;
import com.evtania.app.pdfkit.core.util.concurrent.MuPDFCancellableTaskDefinition;
import com.evtania.app.pdfkit.core.vm.Annotation;
import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.PDFEditorConstants;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentContentSearchEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentMarkSelectionEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSaveIgnoredEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSearchResultSelected;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFTabNavStateChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawClearEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineColorChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineWeightChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawToolChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexJumped;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexRequest;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexResponse;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageScaledEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewStatusChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewToastEvent;
import com.evtania.app.pdfkit.viewer.internal.event.StylusSupportedRequest;
import com.evtania.app.pdfkit.viewer.internal.event.StylusSupportedResponseEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeRequest;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeResponse;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadOnlyModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampAddedToDocumentEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampBatchSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampFileChooseEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampSlicesBatchSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsClickEvent;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.views.search.QueryResult;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.CalculatedStamp;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampAddResult;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampPropertiesActivity;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.DraggableStrokesView;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesLocateView;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.EbenStylusPad;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusPad;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusViewPad;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.callback.ResultCallback;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.FilesIO;
import com.evtania.app.utils.ImageUtils;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.view.compat.AppCompatAlertDialog;
import com.evtania.app.vm.PDFDocumentCopySelectionEvent;
import com.evtania.app.vm.ViewMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Most handlers check mDocView or getCore() for null before touching the page, because both come
 * from the base class and the handlers guard against their absence.
 */
public class PDFUIContentView extends PDFUIContentInternalView {

    /**
     * Non-null exactly while freehand drawing is active. inStrokingMode, hasAnnotationStrokes and
     * the stylus support response all read it, and cancelDraw is the one place that sets it back
     * to null.
     */
    private StylusPad mStylusView;                     // 手写问图层
    /**
     * Background task for saving ink. saveDraw cancels any earlier one before starting a new one,
     * so at most one draw save is held here.
     */
    private AsyncTask<Void, Void, StampAddResult> mAddDrawTask;
    /**
     * Batch task returned by PDFFileOps.addStampsToPageRegion; batchSaveStamps cancels the
     * previous one before replacing it.
     */
    private android.os.AsyncTask<Void, Integer, Void> mBatchStampTask;
    private android.os.AsyncTask<Void, Integer, Void> mBatchStampSlicesTask;

    /**
     * Overlay that holds the draggable stamp while the user positions it. A non-null value means
     * stamping mode: inStampingMode reads it, and the content mode response reports STAMPING from
     * it.
     */
    private StrokesLocateView mAddStampLocateView;
    /**
     * Background task for a single stamp save, cancelled and replaced in saveStamp.
     */
    private AsyncTask<Void, Void, StampAddResult> mAddStampTask;

    /**
     * Spinner shown during saves. showStampingDialog dismisses any previous one first, and the
     * spinner is hidden on failure, on reload completion or when a batch finishes.
     */
    private ProgressDialog mStampingDialog;
    /**
     * Pending slices batch request, kept so the password dialog callback can resume
     * batchSaveStampOnSides. It is cleared when the batch completes or fails.
     */
    private PDFStampSlicesBatchSaveEvent stampSlicesBatchSaveEvent;

    // 将指定页面渲染为图片文件
    private static class MuPDFPageDrawer {

        /**
         * Weak references let the drawer outlive the view or core without holding them.
         * createDrawTaskWithScale returns null once either reference is cleared, and drawPage
         * reports that as an error.
         */
        private final WeakReference<MuPDFCore> coreRef;
        private final WeakReference<Context> contextRef;

        MuPDFPageDrawer(Context context, MuPDFCore core) throws Exception {
            coreRef = new WeakReference<>(core);
            contextRef = new WeakReference<>(context);
        }

        /**
         * Renders one page to a PNG asynchronously and reports through callback: the file on
         * success, or error(null) when the task could not be built or the render returned null.
         * With a null callback nothing is scheduled.
         */
        void drawPage(final int page, PointF scale, final ResultCallback<File> callback){
            if(callback != null){
                MuPDFCancellableTaskDefinition<Integer, File> definition
                        = createDrawTaskWithScale(scale);
                if(definition != null){
                    CancellableAsyncTask<Integer, File> drawTask
                            = new CancellableAsyncTask<Integer, File> (definition) {
                        @Override
                        public void onPostExecute(File file) {
                            if(file != null) {
                                callback.callback(file);
                            } else{
                                callback.error(null);
                            }
                        }
                    };
                    // The page index is the single task parameter and arrives as params[0] in
                    // doInBackground.
                    drawTask.execute(page);
                } else{
                    callback.error(null);
                }
            }
        }

        /**
         * The scale argument is used as the output bitmap size in pixels, not as a ratio. For
         * example a page size of 595.3 x 841.9 becomes a 595 x 841 bitmap after the int casts
         * below.
         */
        private MuPDFCancellableTaskDefinition<Integer, File> createDrawTaskWithScale(PointF scale){
            if(coreRef.get() != null && contextRef.get() != null){
                MuPDFCore core = coreRef.get();
                // The cache file name is fixed when the task is built, so each drawer task writes
                // its own randomly named PNG in the app cache directory.
                final File bitmapCacheFile = new File(AppStorages.of(contextRef.get()).getCacheDirectory(),
                        UUID.randomUUID() + ".png");
                return new MuPDFCancellableTaskDefinition<Integer, File>(core) {
                    @Override
                    public File doInBackground(MuPDFCore.Cookie cookie, Integer... params) {
                        return drawPreview(params[0], cookie);
                    }

                    // Any failure is caught as Throwable and turned into null, which drawPage maps
                    // to callback.error. This includes Bitmap.createBitmap rejecting a zero or
                    // negative size.
                    private File drawPreview(int page, MuPDFCore.Cookie cookie) {
                        try {
                            int width = (int) scale.x;
                            int height = (int) scale.y;
                            Bitmap bmp = Bitmap.createBitmap(
                                    width, height, Bitmap.Config.ARGB_8888);
                            // Draws the whole page area into the bitmap, as a patch at 0,0 with
                            // the full width and height. The cookie lets the cancellable task
                            // abort the render.
                            core.drawPage(bmp, page,
                                    width, height, 0, 0, width, height,
                                    cookie);
                            ImageUtils.saveToDisk(bmp, bitmapCacheFile);
                            // The bitmap is recycled only after it has been written, since only
                            // the PNG file is returned.
                            bmp.recycle();
                            return bitmapCacheFile;
                        } catch (Throwable v) {
                            return null;
                        }
                    }
                };
            }
            return null;
        }

    }

    /**
     * Most recent draw save event. onFileReload reads its type as the reload event source, and
     * onStampDeleted clears it so the next reload falls back to NORMAL.
     */
    private PDFViewDrawSaveEvent mLastSaveEvent;
    private StampAddResult mPostStampData;  // for repaint page.
    /**
     * Set to true only after a successful ink save and consumed in onPageSetupAfterAddStamp. The
     * post-reload page render and PDF_STAMP_ADD broadcast therefore happen once per saved drawing.
     */
    private AtomicBoolean mPostStampAdded = new AtomicBoolean();
    /**
     * Image file of the last saved ink or batch stamp. It is sent with the PDF_STAMP_ADD event and
     * reset to null after that broadcast or after a render failure.
     */
    private File mPostStampImage;

    public PDFUIContentView(
            PDFUIEditor editor, LinearLayout container) {
        super(editor, container);
    }

    /**
     * The base class handles the event first, then this switch dispatches by type. Each case casts
     * data to the event class for its type, so a mismatched payload would throw
     * ClassCastException. Types not listed fall to the empty default and are left to the base
     * class.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent type, Parcelable data){
        super.handleInternalMessage(type, data);
        switch (type) {
            case PAGE_SCALED:
                onPDFViewPageScaled((PDFViewPageScaledEvent) data);
                break;
            case PAGE_INDEX_REQUEST:
                onPDFViewPageIndexRequest((PDFViewPageIndexRequest) data);
                break;
            case PAGE_INDEX_JUMPED:
                onPDFViewPageIndexJumped((PDFViewPageIndexJumped) data);
                break;
            case PAGE_THUMBNAILS_CLICKED:
                onPDFPageThumbnailsClickEvent((PDFPageThumbnailsClickEvent) data);
                break;
            case CONTENT_MODE_REQUEST: // 发送当前功能模式
                onPDFViewContentModeRequest((PDFViewContentModeRequest) data);
                break;
            case CONTENT_SEARCH_DIR_CHANGED:
                onPDFDocumentContentSearchEvent((PDFDocumentContentSearchEvent) data);
                break;
            case CONTENT_STAMP_BATCH_SAVE:
                onPDFStampBatchSaveEvent((PDFStampBatchSaveEvent) data);
                break;
            case ANNOTATION_LINE_WEIGHT_SET:
                onPDFViewDrawLineWeightChangedEvent((PDFViewDrawLineWeightChangedEvent) data);
                break;
            case ANNOTATION_LINE_COLOR_SET:
                onPDFViewDrawLineColorChangedEvent((PDFViewDrawLineColorChangedEvent) data);
                break;
            case ANNOTATION_TOOL_CHANGED:
                onPDFViewDrawToolChangedEvent((PDFViewDrawToolChangedEvent) data);
                break;
            case ANNOTATION_SELECTION_MARK:
                onPDFDocumentMarkSelectionEvent((PDFDocumentMarkSelectionEvent) data);
                break;
            case ANNOTATION_SELECTION_COPY:
                onPDFDocumentCopySelectionEvent((PDFDocumentCopySelectionEvent) data);
                break;
            case ANNOTATION_DRAW_CLEAR:
                onPDFViewDrawClearEvent((PDFViewDrawClearEvent) data);
                break;
            case ANNOTATION_DRAW_SAVE:
                onPDFViewDrawSaveEvent((PDFViewDrawSaveEvent) data);
                break;
            case STYLUS_SUPPORT_REQUEST:
                onStylusSupportedRequest((StylusSupportedRequest) data);
                break;
            case SET_READ_MODE:
                onPDFViewReadModeEvent((PDFViewReadModeEvent) data);
                break;
            case SET_READ_ONLY_MODE:
                onPDFViewReadOnlyModeEvent((PDFViewReadOnlyModeEvent) data);
                break;
            case SET_CONTENT_MODE:
                onPDFViewContentModeEvent((PDFViewContentModeEvent) data);
                break;
            case SET_FREE_DRAW_MODE:
                onPDFViewFreeDrawModeEvent((PDFViewFreeDrawModeEvent) data);
                break;
            case SET_STAMP_MODE:
                onPDFViewStampModeChanged((PDFViewStampModeEvent) data);
                break;
            case SEARCH_RESULT_SELECTED:
                onPDFDocumentSearchResult((PDFDocumentSearchResultSelected) data);
                break;
            default:
        }
    }

    // 清理选区，关闭编辑框
    private void preparePageView(MuPDFView muPDFView){
        // Runs before every mode change so that a leftover text selection, a selected annotation
        // or a floating stamp does not carry into the new mode.
        if (muPDFView != null) {
            muPDFView.deselectText();
            muPDFView.deselectAnnotation();
            // EXIT is broadcast only when a locate view was actually removed, so listeners hear
            // that stamp mode ended once and not on every mode switch.
            if(removeStampLocateView()){
                broadcastEvent(
                        PDFSDKInternalEvent.SET_STAMP_MODE,
                        new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
            }
        }
    }

    /**
     * Broadcasts an expanded state for the tab navigation. Content and free draw modes call this
     * so the tab bar is not left collapsed.
     */
    private void preparePDFTabNav(){
        PDFTabNavStateChangedEvent evt = new PDFTabNavStateChangedEvent();
        evt.setCollapsed(false);
        broadcastEvent(PDFSDKInternalEvent.PDF_NAV_STATUS_CHANGED, evt);
    }

    /**
     * Entering read mode discards any unsaved ink by disposing the stylus pad, records READ for
     * this file name and switches the reader to Viewing. The event, its view mode and mDocView
     * must all be non-null, or nothing changes.
     */
    public void onPDFViewReadModeEvent(PDFViewReadModeEvent evt) {
        if (evt != null && evt.getViewMode() != null && mDocView != null) {
            preparePageView((MuPDFView) mDocView.getDisplayedView());
            cancelDraw();
            PDFEditorConstants.getInstance().setViewMode(getFileName(), ViewMode.READ);
            mDocView.setMode(PDFReaderMode.Viewing);
            // Read and read-only modes both send CONTENT_READ; free draw sends CONTENT_WRITE and
            // content mode CONTENT_SELECT.
            InternalIntents.notifyContentModeChangedInternal(getContext(), PDFViewContext.CONTENT_READ, getSessionId());
        }
    }

    /**
     * Differs from read mode only in the view mode stored in PDFEditorConstants for this file.
     */
    public void onPDFViewReadOnlyModeEvent(PDFViewReadOnlyModeEvent evt) {
        if (evt != null && evt.getViewMode() != null && mDocView != null) {
            preparePageView((MuPDFView) mDocView.getDisplayedView());
            cancelDraw();
            PDFEditorConstants.getInstance().setViewMode(getFileName(), ViewMode.READ_ONLY);
            mDocView.setMode(PDFReaderMode.Viewing);
            InternalIntents.notifyContentModeChangedInternal(getContext(), PDFViewContext.CONTENT_READ, getSessionId());
        }
    }

    /**
     * Selecting mode lets the user pick text for the markup and copy handlers below; unsaved ink
     * is discarded first.
     */
    public void onPDFViewContentModeEvent(PDFViewContentModeEvent evt) {
        if (evt != null && evt.getViewMode() != null && mDocView != null) {
            preparePageView((MuPDFView) mDocView.getDisplayedView());
            preparePDFTabNav();
            cancelDraw();
            PDFEditorConstants.getInstance().setViewMode(getFileName(), ViewMode.CONTENT);
            mDocView.setMode(PDFReaderMode.Selecting);
            InternalIntents.notifyContentModeChangedInternal(getContext(), PDFViewContext.CONTENT_SELECT, getSessionId());
        }
    }

    /**
     * Unlike the other modes this one keeps an existing stylus pad, because startDraw reuses
     * mStylusView when present. The pad is attached over the page after the reader is switched to
     * Drawing.
     */
    public void onPDFViewFreeDrawModeEvent(PDFViewFreeDrawModeEvent evt) {
        if (evt != null && evt.getViewMode() != null && mDocView != null) {
            preparePageView((MuPDFView) mDocView.getDisplayedView());
            preparePDFTabNav();
            PDFEditorConstants.getInstance().setViewMode(getFileName(), ViewMode.FREE_DRAW);
            mDocView.setMode(PDFReaderMode.Drawing);
            startDraw(evt.getEvent());
            InternalIntents.notifyContentModeChangedInternal(getContext(), PDFViewContext.CONTENT_WRITE, getSessionId());
        }
    }

    /**
     * Applies highlight, underline or strike-out to the current text selection of the displayed
     * page, after sending a status message naming the action. Unknown markup types do nothing.
     */
    public void onPDFDocumentMarkSelectionEvent(PDFDocumentMarkSelectionEvent evt) {
        MuPDFReaderView readerView = mDocView;
        if (getCore() != null && readerView != null) {
            MuPDFView muPDFView = (MuPDFView) readerView.getDisplayedView();
            if (muPDFView != null && evt != null && evt.getMarkup() != null) {
                switch (evt.getMarkup()) {
                    case HIGHLIGHT:
                        broadcastEvent(
                                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                                new PDFViewStatusChanged("高亮选区"));
                        muPDFView.markupSelection(Annotation.Type.HIGHLIGHT);
                        break;
                    case UNDERLINE:
                        broadcastEvent(
                                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                                new PDFViewStatusChanged("下划线选区"));
                        muPDFView.markupSelection(Annotation.Type.UNDERLINE);
                        break;
                    case STRIKE_THROUGH:
                        broadcastEvent(
                                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                                new PDFViewStatusChanged("标记选区"));
                        // The event's STRIKE_THROUGH maps to the annotation type STRIKEOUT.
                        muPDFView.markupSelection(Annotation.Type.STRIKEOUT);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Copies the selection and reports it both as a short toast and as a status line. The event is
     * only checked for null; its content is not read.
     */
    public void onPDFDocumentCopySelectionEvent(PDFDocumentCopySelectionEvent evt) {
        MuPDFReaderView readerView = mDocView;
        if (getCore() != null && readerView != null) {
            MuPDFView muPDFView = (MuPDFView) readerView.getDisplayedView();
            if (muPDFView != null && evt != null) {
                muPDFView.copySelection();
                broadcastEvent(
                        PDFSDKInternalEvent.PDF_TOAST_INFO,
                        new PDFViewToastEvent("已复制到剪切板",
                                PDFViewToastEvent.Duration.SHORT));
                broadcastEvent(
                        PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                        new PDFViewStatusChanged("选区已复制到剪切板"));
            }
        }
    }

    /**
     * Jumps to the page of the query result when one is given, then calls resetupChildren so the
     * page children are rebuilt. With null only the rebuild runs, which is how EXIT refreshes the
     * view after the history is cleared. mDocView is used here without a null check.
     */
    private void updateSearchResult(QueryResult qs) {
        if (qs != null) {
            mDocView.setDisplayedViewIndex(qs.index);
        }
        mDocView.resetupChildren();
    }

    public void onPDFDocumentSearchResult(PDFDocumentSearchResultSelected evt) {
        if (evt.getQueryResult() != null) {
            updateSearchResult(evt.getQueryResult());
        }
    }

    /**
     * Navigates with the shared SearchTaskResult singleton. PREVIOUS and NEXT both show whatever
     * the cursor currently points at; this handler never moves the cursor itself. EXIT clears the
     * history and resets the cursor before refreshing.
     */
    public void onPDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent evt) {
        SearchTaskResult searchTaskResult = SearchTaskResult.getSingleton();
        switch (evt.getType()) {
            case PREVIOUS:
            case NEXT:
                updateSearchResult(searchTaskResult.getCursor().current());
                break;
            case EXIT:
                searchTaskResult.clearHistory();
                searchTaskResult.getCursor().reset();
                updateSearchResult(null);
                break;
            default:
                // ignored.
        }
    }

    /**
     * Persists the ink color in the default shared preferences and applies it to an active pad.
     * getInkColor reads it back, with dark gray as the default when nothing was saved.
     */
    private void saveInkColor(int color) {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putInt("rhmo_pdf_ink_color", color)
                .apply();
        if (mStylusView != null) {
            mStylusView.setPenColor(color);
        }
    }

    private int getInkColor() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("rhmo_pdf_ink_color", Color.DKGRAY);
    }

    /**
     * Stores the width as given, but gives the live pad that width divided by the page scale. For
     * example weight 7 at scale 2.0 sets a pen width of 3.5. getInkWidth defaults the stored value
     * to 7.0.
     */
    private void saveInkWidth(float width) {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putFloat("rhmo_pdf_ink_width", width)
                .apply();
        if (mStylusView != null) {
            mStylusView.setPenWidth(width / getPageScale());
        }
    }

    private float getInkWidth() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getFloat("rhmo_pdf_ink_width", 7.0F);
    }

    /**
     * A null event leaves the stored width and the pad unchanged; the color handler below follows
     * the same rule.
     */
    public void onPDFViewDrawLineWeightChangedEvent(PDFViewDrawLineWeightChangedEvent evt) {
        if (evt != null) {
            saveInkWidth(evt.getWeight());
        }
    }

    public void onPDFViewDrawLineColorChangedEvent(PDFViewDrawLineColorChangedEvent evt) {
        if (evt != null) {
            saveInkColor(evt.getColor());
        }
    }

    /**
     * Clears the strokes on the pad but keeps it attached, so drawing mode continues.
     */
    public void onPDFViewDrawClearEvent(PDFViewDrawClearEvent evt) {
        if (evt != null && mDocView != null) {
            clearDraw();
        }
    }

    /**
     * Decides how a draw save proceeds. With no pad or an empty pad it returns to read mode and
     * reports SAVE_IGNORE. Otherwise it saves with the stored annotation password, asks for one
     * through a dialog, or uses an empty password when secure annotations are off. The event is
     * remembered even when null, which sets the next reload's event source.
     */
    public void onPDFViewDrawSaveEvent(PDFViewDrawSaveEvent evt) {
        mLastSaveEvent = evt;
        if (evt != null && mDocView != null) {
            MuPDFView muPDFView = (MuPDFView) mDocView.getDisplayedView();
            if (muPDFView != null) {
                if (mStylusView == null || mStylusView.isEmpty()) {// 未进行批注, 退出编辑模式
                    broadcastEvent(
                            PDFSDKInternalEvent.SET_READ_MODE,
                            new PDFViewReadModeEvent());
                    broadcastEvent(PDFSDKInternalEvent.SAVE_IGNORE,
                            new PDFDocumentSaveIgnoredEvent("SAVE_IGNORE".hashCode(),
                                    "非批注模式下或者未批注时保存批注到文档",
                                    getFilePath()));
                    return;
                }
                boolean isSecureAnnotations = false;
                String password = null;
                // Without settings, secure annotations are treated as off and the password stays
                // null.
                if(getEditor().getSettings() != null) {
                    PDFSettings settings = getEditor().getSettings();
                    isSecureAnnotations = settings.isSecureAnnotations();
                    password = settings.getAnnotationPassword();
                }
                if (isSecureAnnotations) {
                    if (password != null) {
                        saveDraw(password);
                    } else {
                        // The dialog answer comes back as a Message to DrawPasswordHandle type 1,
                        // which calls saveDraw or cancelSaveDraw.
                        AppCompatAlertDialog.showPasswordAlert(
                                getEditor().getActivity(),
                                "请为批注设定密码", "不使用密码",
                                new DrawPasswordHandle(this,1));
                    }
                } else {
                    saveDraw("");
                }
            }
        }
    }

    /**
     * Only the FINGER tool makes the pad accept finger touches; every other tool type turns them
     * off. With no pad, the choice is dropped.
     */
    public void onPDFViewDrawToolChangedEvent(PDFViewDrawToolChangedEvent evt) {
        if (mStylusView != null) {
            mStylusView.setTouchAccepted(PDFViewDrawToolChangedEvent.Type.FINGER == evt.getType());
        }
    }

    /**
     * True while a stylus pad exists, even if no stroke has been drawn yet. hasAnnotationStrokes
     * below also requires a non-empty pad.
     */
    public boolean inStrokingMode(){
        return  mStylusView != null;
    }

    public boolean hasAnnotationStrokes(){
        return  mStylusView != null && !mStylusView.isEmpty();
    }

    /**
     * Creates the pad on first use and loads the saved width and color into it. EbenStylusPad is
     * chosen only when the setting enables it and its native check passes. Later calls reuse the
     * pad and only re-attach it if it was removed from the content view.
     */
    private void startDraw(MotionEvent event) {
        if (mStylusView == null) {
            if (getEditor().getSettings().isEnableEbenStylusPad() && EbenStylusPad.checkNatives()) {
                mStylusView = new EbenStylusPad(getEditor().getActivity());
            } else {
                mStylusView = new StylusViewPad(getEditor().getActivity());
            }
            mStylusView.setPenWidth(getInkWidth());
            mStylusView.setPenColor(getInkColor());
        }

        // 图章不在图层下 , 图层在最上
        if (mViewContent.indexOfChild((View) mStylusView) == -1) {
            // The pad fills the content view minus the page offset on the left and right, so its
            // coordinates start where the stamp overlay's do.
            mViewContent.addView((View) mStylusView,
                    getDocViewRestrictedLayoutParams());
            ((View) mStylusView).bringToFront();
        }
    }

    /**
     * Builds full-size frame params, inset left and right by getPageOffset() when a page is
     * displayed; with no displayed page the margins stay 0. The stylus pad and the stamp overlay
     * both use these params, which the pixel-to-page conversions rely on.
     */
    private FrameLayout.LayoutParams getDocViewRestrictedLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View vChild = mDocView.getDisplayedView();
        if (vChild != null) {
            int pageOffset = getPageOffset();
            params.setMargins(pageOffset, 0, pageOffset, 0);
        }
        return params;
    }

    /**
     * Disposes and detaches the pad and drops the reference. Unsaved strokes are lost, and the
     * next startDraw builds a fresh pad from the saved preferences.
     */
    private void cancelDraw() {
        if (mStylusView != null) {
            mStylusView.dispose();
            mViewContent.removeView((View) mStylusView);
            mStylusView = null;
        }
    }

    private void clearDraw() {
        if (mStylusView != null) {
            mStylusView.clear();
        }
    }

    /**
     * Used when the user cancels the password prompt for ink: asks for read mode and shows msg as
     * the status line.
     */
    private void cancelSaveDraw(String msg) {
        broadcastEvent(
                PDFSDKInternalEvent.SET_READ_MODE,
                new PDFViewReadModeEvent());
        broadcastEvent(
                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged(msg));
    }

    /**
     * Returns true when a background save was started, and false when it ended at once with a read
     * mode request. The post-stamp state is reset first, so a failed or superseded save cannot
     * trigger the post-reload page render of an older one.
     */
    private boolean saveDraw(String password) {
        mPostStampAdded.set(false);
        mPostStampImage = null;
        if (mAddDrawTask != null) {
            mAddDrawTask.cancel(true);
            mAddDrawTask = null;
        }
        if (mStylusView != null && !mStylusView.isEmpty()) {
            // The save targets whichever page is displayed when it starts. Its index and the
            // current scale are captured as finals for the background task.
            MuPDFPageView muPDFView = (MuPDFPageView) mDocView.getDisplayedView();
            if (muPDFView == null || getCore() == null) {
                broadcastEvent(
                        PDFSDKInternalEvent.SET_READ_MODE,
                        new PDFViewReadModeEvent());
                return false;
            }
            showStampingDialog();
            final int page = muPDFView.getPage();
            final float scale = getPageScale();
            // The PNG goes to the signatures directory under a random name, and that file later
            // becomes the stamp image sent with PDF_STAMP_ADD.
            final File signatureCacheDir = AppStorages.of(getContext()).getSignaturesDir();
            final File bitmapCacheFile = new File(signatureCacheDir,
                    UUID.randomUUID() + ".png");
            mAddDrawTask = new AsyncTask<Void, Void, StampAddResult>() {
                @Override
                protected StampAddResult doInBackground(Void... voids) {
                    StampAddResult addResult = new StampAddResult();
                    // The draft holds the rendered strokes bitmap and its on-screen bounds. With
                    // no draft or bitmap, the result is returned without a serialized id, which
                    // onPostExecute treats as a failure.
                    StylusPad.Draft draft = mStylusView.getDraft();
                    Bitmap drawBitmap = draft != null ? draft.getBitmap() : null;
                    if (drawBitmap == null) {
                        return addResult;
                    }
                    // ImageUtils.white is applied before writing, so the saved PNG and the image
                    // added to the document are both the processed bitmap.
                    drawBitmap = ImageUtils.white(drawBitmap);
                    if (ImageUtils.saveToDisk(drawBitmap,
                            bitmapCacheFile)) {
                        // Converts screen pixels to page units. x adds the page offset when one
                        // exists, subtracts the page view's left edge and divides by scale. For
                        // example left 300, offset 50, view left 100 and scale 2.0 give round(250
                        // / 2.0) = 125; with offset 0 the same values give 100.
                        int pageOffset = getPageOffset();
                        boolean twoColumns = pageOffset != 0;
                        RectF absRect = draft.getBound();
                        int docX = Math.round(((twoColumns ? (absRect.left + pageOffset) :
                                (absRect.left)) - muPDFView.getLeft()) / scale);
                        // y has no offset term: top 500, view top 100 and scale 2.0 give docY 200.
                        int docY = Math.round(((absRect.top) - muPDFView.getTop()) / scale);
                        // The size is divided by the same scale, so a 400 x 120 pixel bitmap at
                        // scale 2.0 becomes 200 x 60 in page units.
                        int drawWidth = Math.round(drawBitmap.getWidth() / scale);
                        int drawHeight = Math.round(drawBitmap.getHeight() / scale);
                        try {
                            // The bytes are read back from the written PNG, so the document
                            // receives exactly the file that was saved.
                            byte[] imageBytes = FilesIO.readBytes(new FileInputStream(bitmapCacheFile));
                            // addImage returns the id of the new image. Null means the image was
                            // not added, and the save counts as failed.
                            String serializedId =
                                    getCore().addImage(page,
                                            docX, docY,
                                            drawWidth, drawHeight,
                                            imageBytes);
                            if (serializedId == null) {
                                return addResult;
                            }
                            // The pen type value and the pad's serialized strokes are stored in
                            // the stamp data, so the strokes travel with the annotation.
                            PDFStampData data = createStampData(
                                    docX, docY, drawWidth, drawHeight,
                                    password, mStylusView.getPenType().getValue(),
                                    mStylusView.getSerialized());
                            byte[] stampData = data.toByteArray();
                            // A failure to attach the stamp data is only reported as a status
                            // line. The image is already in the document, so the result is still
                            // filled in and treated as saved.
                            if (stampData == null || !getCore().addCustomData(page, serializedId, stampData)) {
                                broadcastEvent(
                                        PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                                        new PDFViewStatusChanged("增量保存批注数据失败")
                                );
                            }
                            // Margin is 0 because docX already includes the page offset.
                            final CalculatedStamp stamp = new CalculatedStamp();
                            stamp.setPage(page);
                            stamp.setDocX(docX);
                            stamp.setDocY(docY);
                            stamp.setHeight(drawHeight);
                            stamp.setWidth(drawWidth);
                            stamp.setMargin(0);
                            stamp.setScale(scale);
                            stamp.setSource(StrokesItem.infer(bitmapCacheFile));

                            addResult.setCalculatedStamp(stamp);
                            addResult.setSerializedId(serializedId);
                            addResult.setData(data);

                            return addResult;
                        } catch (Exception e) {
                            // NOP.
                        }
                    }
                    // Reached after a failed PNG write or a caught exception. The result has no
                    // serialized id, so onPostExecute reports a failure.
                    return addResult;
                }

                @Override
                protected void onPostExecute(StampAddResult addResult) {
                    // On success the dialog is left open; onFileReloaded closes it after the
                    // reload started below finishes.
                    boolean saved = addResult != null && addResult.getSerializedId() != null;
                    if (!saved) {
                        hideStampingDialog();
                    }
                    broadcastEvent(
                            PDFSDKInternalEvent.SET_READ_MODE,
                            new PDFViewReadModeEvent());
                    broadcastEvent(
                            PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                            new PDFViewStatusChanged(
                                    saved ? "保存批注成功" : "保存批注失败"));
                    if(saved){
                        // Kept for onPageSetupAfterAddStamp, which runs after the reload and needs
                        // the id, position and data of this stamp.
                        mPostStampData = addResult;      // Save calculated data.
                        CalculatedStamp calculatedStamp = addResult.getCalculatedStamp();
                        if(calculatedStamp != null){
                            StrokesItem strokesItem = calculatedStamp.getSource();
                            if(strokesItem != null){
                                mPostStampImage = strokesItem.getDataFile();
                            }
                        }
                        mPostStampAdded.set(true);
                        // The flag is set before the reload starts, so the page setup callback
                        // sees it.
                        getFileOps().reload();      // saved, reload page. onPageSetupAfterAddStamp.
                    }
                }
            };
            mAddDrawTask.execute();
            return true;
        } else {
            broadcastEvent(
                    PDFSDKInternalEvent.SET_READ_MODE,
                    new PDFViewReadModeEvent());
            return false;
        }
    }

    /**
     * Fills a PDFStampData with the current time, the position and size in page units, the custom
     * annotation fields from settings, the session user when document params exist, the password
     * and the extras. Ink saves pass the pen type as extrasType; stamp saves pass -1.
     */
    private PDFStampData createStampData(int docX, int docY, int drawWidth, int drawHeight,
                                         String password, int extrasType, byte[] extras){
        PDFStampData data = new PDFStampData();
        data.setTime(System.currentTimeMillis());
        data.setX(docX);
        data.setY(docY);
        data.setWidth(drawWidth);
        data.setHeight(drawHeight);

        // 设置自定义标签和自定义查询
        CustomFields customFields = getEditor().getSettings().getCustomAnnotationData();
        if (customFields != null) {
            String queries = customFields.toDataString();
            String labels = customFields.toDataInfo();
            data.setUserDefinedQueries(queries);
            data.setUserDefinedLabels(labels);
        }
        data.setExtrasType(extrasType);
        if(getEditor().getDocumentParams() != null){
            data.setUserName(getEditor().getDocumentParams().getSessionUser());
        }
        data.setPassword(password);
        data.setExtras(extras);
        return data;
    }

    private byte[] stampDataToBytes(int docX, int docY, int drawWidth, int drawHeight,
                                   String password, int extrasType, byte[] extras){
        byte[] stampData = null;
        try {
            stampData = createStampData(docX, docY, drawWidth, drawHeight,
                    password, extrasType, extras).toByteArray();
        }catch (Exception e){ /* NOP */}
        return stampData;
    }

    /**
     * True while the stamp overlay exists. That lasts from stamp mode ENTER until EXIT, or until
     * preparePageView removes the overlay on a mode change.
     */
    public boolean inStampingMode(){
        return mAddStampLocateView != null;
    }

    /**
     * Replaces any previous overlay, so only one stamp is positioned at a time. The bitmap is
     * decoded as a plain image for placeholders and as a stroke file otherwise. The draggable view
     * is given the same side margins as the overlay.
     */
    private void addStampLocateView(StrokesItem strokesItem) {
        removeStampLocateView();
        mAddStampLocateView = new StrokesLocateView(getContext());
        FrameLayout.LayoutParams params = getDocViewRestrictedLayoutParams();
        mViewContent.addView(mAddStampLocateView, params);
        mAddStampLocateView.bringToFront();

        final Bitmap bitmap = strokesItem.isImagePlaceHolder() ?
                ImageUtils.decodeFile(strokesItem.getDataFile()) :
                ImageUtils.decodeStrokeFile(strokesItem.getDataFile());
        DraggableStrokesView dragImageView = new DraggableStrokesView(getContext());
        dragImageView.setStrokesItem(strokesItem);
        dragImageView.setImageBitmap(bitmap);
        dragImageView.setLeftMargin(params.leftMargin);
        dragImageView.setRightMargin(params.rightMargin);

        // 底部工具栏可见时, 以其高度作为图章的底部边距
        boolean needSetMargin = getContext() instanceof PDFUIEditor;
        if (needSetMargin) {
            PDFUIFooterView footerView = ((PDFUIEditor) getContext()).getFooterView();
            if (footerView != null && footerView.getView() != null) {
                View view = footerView.getView();
                // Only a visible footer whose view is a LinearLayout contributes its height; in
                // every other case no bottom margin is set.
                if (view.getVisibility() == View.VISIBLE && view instanceof LinearLayout) {
                    dragImageView.setBottomMargin(view.getHeight());
                }
            }
        }

        RelativeLayout.LayoutParams dragImageParams
                = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The draggable view is the overlay's first child. calculateStampPosition, removeStampView
        // and onPDFViewPageScaled all look it up at index 0.
        mAddStampLocateView.addView(dragImageView, dragImageParams);
        dragImageView.bringToFront();
    }

    /**
     * Clears the draggable view but keeps the overlay. When the cleared item was an image
     * placeholder, stamp mode is exited and a file chooser is requested with the placeholder's
     * path.
     */
    private void removeStampView(){
        String picPath = null;
        boolean placeHolder = false;
        // 获取图章文件, 可能需要重新选择一次.
        if(mAddStampLocateView != null && mAddStampLocateView.getChildCount() > 0) {
            View child = mAddStampLocateView.getChildAt(0);
            if (child != null && child instanceof DraggableStrokesView) {
                DraggableStrokesView dsv = (DraggableStrokesView) child;
                StrokesItem strokesItem = dsv.getStrokesItem();
                if(strokesItem != null){
                    placeHolder = strokesItem.isImagePlaceHolder();
                    picPath = strokesItem.getDataFile().getAbsolutePath();
                }
            }
            mAddStampLocateView.removeAllViews();
        }
        if(placeHolder){
            broadcastEvent(
                    PDFSDKInternalEvent.SET_STAMP_MODE,
                    new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
            broadcastEvent(PDFSDKInternalEvent.STAMP_IMAGE_FILE_CHOOSE,
                    new PDFStampFileChooseEvent(picPath));
        }
    }

    /**
     * Returns whether an overlay was removed; preparePageView uses this to decide whether to
     * broadcast EXIT.
     */
    private boolean removeStampLocateView() {
        if (mAddStampLocateView != null) {
            mViewContent.removeView(mAddStampLocateView);
            mAddStampLocateView = null;
            return true;
        }
        return false;
    }

    /**
     * Maps the draggable view's position into page units for the displayed page, with the same
     * formula as ink: x plus page offset minus the page view's left edge, over scale. For example
     * view x 150, offset 40, page left 90 and scale 1.5 give round(100 / 1.5) = 67. Returns null
     * when there is no overlay, no draggable child, no strokes item or no displayed page.
     */
    private CalculatedStamp calculateStampPosition() {
        if (mAddStampLocateView == null) {
            return null;
        }
        View vStamp = mAddStampLocateView.getChildAt(0);
        if (vStamp != null && vStamp instanceof DraggableStrokesView) {
            DraggableStrokesView dragImageView = ((DraggableStrokesView) vStamp);
            StrokesItem strokesItem = dragImageView.getStrokesItem();
            if (strokesItem == null) {
                return null;
            }
            int imgWidth = dragImageView.getWidth();
            int imgHeight = dragImageView.getHeight();
            // Bounds use the view's x and y inside the overlay and its current width and height.
            Rect absPageBounds = new Rect(
                    (int) vStamp.getX(), (int) vStamp.getY(),
                    (int) vStamp.getX() + imgWidth,
                    (int) vStamp.getY() + imgHeight);
            MuPDFPageView muPDFView = (MuPDFPageView) mDocView.getDisplayedView();
            if(muPDFView == null){
                return null;
            }
            int page = muPDFView.getPage();
            float scale = getPageScale();
            int margin = getPageOffset();
            boolean twoColumns = margin != 0;
            CalculatedStamp calcStamp = new CalculatedStamp();
            calcStamp.setDocX(Math.round(((twoColumns? (absPageBounds.left + margin) :
                    (absPageBounds.left)) - muPDFView.getLeft()) / scale));
            calcStamp.setDocY(Math.round(((absPageBounds.top ) - muPDFView.getTop()) / scale));
            calcStamp.setWidth(Math.round(imgWidth / scale));
            calcStamp.setHeight(Math.round(imgHeight / scale));
            calcStamp.setSource(strokesItem);
            calcStamp.setPage(page);
            // Unlike ink, the page offset is stored as the margin, along with the scale.
            calcStamp.setMargin(margin);
            calcStamp.setScale(scale);
            return calcStamp;
        }
        return null;
    }

    /**
     * Ends a stamp save without writing anything: hides the dialog, asks for read mode and shows
     * msg.
     */
    private void cancelSaveStamp(String msg) {
        hideStampingDialog();
        broadcastEvent(
                PDFSDKInternalEvent.SET_READ_MODE,
                new PDFViewReadModeEvent());
        broadcastEvent(
                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged(msg));
    }

    /**
     * Starts a background write of the positioned stamp and returns true. When there is no
     * overlay, core or displayed page, it reports failure at once and returns false. Unlike
     * saveDraw it does not show the progress dialog itself.
     */
    private boolean saveStamp(String password) {
        if (mAddStampTask != null) {
            mAddStampTask.cancel(true);
            mAddStampTask = null;
        }
        if (mAddStampLocateView == null || getCore() == null) {
            cancelSaveStamp("保存失败");
            return false;
        }
        MuPDFPageView muPDFView = (MuPDFPageView) mDocView.getDisplayedView();
        if (muPDFView == null) {
            cancelSaveStamp("无效的视图");
            return false;
        }

        mAddStampTask = new AsyncTask<Void, Void, StampAddResult>() {
            @Override
            protected StampAddResult doInBackground(Void... voids) {
                StampAddResult stampAddResult = new StampAddResult();
                // The position is computed when the task runs, so it reflects where the stamp sits
                // at that moment.
                CalculatedStamp calculatedStamp = calculateStampPosition();
                stampAddResult.setCalculatedStamp(calculatedStamp);
                if (calculatedStamp == null) {
                    return stampAddResult;
                }
                try {
                    StrokesItem sourceStrokes = calculatedStamp.getSource();
                    if (sourceStrokes != null) {
                        // The image comes from decoding the stroke file, while the extras below
                        // are the file's raw bytes, so the stamp data carries the original stroke
                        // file.
                        byte[] imageBytes = ImageUtils.decodeStroke(sourceStrokes.getDataFile());
                        String serializedId =
                                getCore().addImage(calculatedStamp.getPage(),
                                        calculatedStamp.getDocX(),
                                        calculatedStamp.getDocY(),
                                        calculatedStamp.getWidth(),
                                        calculatedStamp.getHeight(),
                                        imageBytes);

                        // A null id leaves the result unsaved, although the computed position is
                        // still attached.
                        if (serializedId == null) {
                            return stampAddResult;
                        }

                        byte[] strokesExtras = FilesIO.readBytes(new FileInputStream(sourceStrokes.getDataFile()));

                        PDFStampData data = createStampData(
                                calculatedStamp.getDocX(), calculatedStamp.getDocY(),
                                calculatedStamp.getWidth(), calculatedStamp.getHeight(),
                                password, -1, strokesExtras);
                        byte[] dataBytes = data.toByteArray();
                        // As with ink, a failed custom data write is reported, but the image id is
                        // still recorded, so the save counts as done.
                        if (dataBytes == null || !getCore().addCustomData(
                                calculatedStamp.getPage(), serializedId, dataBytes)) {
                            broadcastEvent(
                                    PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                                    new PDFViewStatusChanged("增量保存批注数据失败")
                            );
                        }
                        stampAddResult.setData(data);
                        stampAddResult.setSerializedId(serializedId);
                    }
                } catch (Exception e) {
                    // ignored.
                }
                return stampAddResult;
            }

            @Override
            protected void onPostExecute(StampAddResult stampAddResult) {
                // Read mode and the status message are sent in every case. PDF_STAMP_ADD is
                // broadcast synchronously only when the image was added. The document is
                // reloaded either way.
                CalculatedStamp calculatedStamp = stampAddResult.getCalculatedStamp();
                // Saved needs both a position and an id, because a position alone means addImage
                // returned null or threw.
                boolean saved = calculatedStamp != null && stampAddResult.getSerializedId() != null;
                broadcastEvent(
                        PDFSDKInternalEvent.SET_READ_MODE,
                        new PDFViewReadModeEvent());
                broadcastEvent(
                        PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                        new PDFViewStatusChanged(
                                saved ? "保存批注成功" : "保存批注失败"));

                if (saved) { // saved, then broadcast to main application.
                    // The event carries the strokes item's signature file as the image and no
                    // rendered page, and batch mode is off for this single stamp.
                    PDFStampAddedToDocumentEvent stampAddEvent =
                            new PDFStampAddedToDocumentEvent(
                                    calculatedStamp.getPage(), stampAddResult.getSerializedId(),
                                    calculatedStamp.getDocX(), calculatedStamp.getDocY(),
                                    calculatedStamp.getSource().getSignatureFile(),
                                    null, stampAddResult.getData());
                    stampAddEvent.setBatchMod(false);
                    // 同步事件
                    InternalIntents.broadcastSync(getContext(),
                            InternalEventType.TypeName.PDF_STAMP_ADD,
                            stampAddEvent,
                            getSessionId()
                    );

                }
                getFileOps().reload();
            }
        };
        mAddStampTask.execute();
        return true;
    }

    /**
     * Forgets the last draw save event first, so a reload after the deletion uses the NORMAL
     * source. The delete result is broadcast synchronously before the base class handles it.
     */
    @Override
    public void onStampDeleted(StampDeleteResult stampDeleteResult) {
        mLastSaveEvent = null; // for reload document.
        if (stampDeleteResult != null) {
            InternalIntents.broadcastSync(getContext(),
                    InternalEventType.TypeName.PDF_STAMP_DEL,
                    stampDeleteResult,
                    getSessionId()
            );
        }
        super.onStampDeleted(stampDeleteResult);
    }

    /**
     * ENTER clears selections, discards unsaved ink and switches to Viewing, then shows the
     * overlay only when the event carries strokes. CLEAR removes just the dragged stamp and EXIT
     * removes the whole overlay. SAVE follows the same password rules as ink, using handler type
     * 2.
     */
    public void onPDFViewStampModeChanged(PDFViewStampModeEvent evt) {

        switch (evt.getType()) {
            case ENTER:
                MuPDFView muPDFView = (MuPDFView) mDocView.getDisplayedView();
                muPDFView.deselectText();
                muPDFView.deselectAnnotation();
                cancelDraw();
                PDFEditorConstants.getInstance().setViewMode(getFileName(), ViewMode.READ);
                mDocView.setMode(PDFReaderMode.Viewing);

                if(evt.getStrokes() != null){
                    addStampLocateView(evt.getStrokes());
                }
                break;
            case EXIT:
                removeStampLocateView();
                break;
            case CLEAR:
                removeStampView();
                break;
            case SAVE:
                boolean isSecureAnnotations = false;
                String password = null;
                if(getEditor().getSettings() != null){
                    PDFSettings settings = getEditor().getSettings();
                    isSecureAnnotations = settings.isSecureAnnotations();
                    password = settings.getAnnotationPassword();
                }
                if (isSecureAnnotations) {
                    if(password != null){
                        saveStamp(password);
                    } else{
                        AppCompatAlertDialog.showPasswordAlert(getEditor().getActivity(),
                                "请为批注设定密码", "不使用密码",
                                new DrawPasswordHandle(this,2));
                    }
                } else {
                    saveStamp("");
                }
                break;
            default:
        }
    }

    /**
     * Keeps the overlay aligned after zooming. The new page offset margins are applied to both the
     * overlay and its draggable child, then the overlay lays out its children for the new scale.
     * Does nothing outside stamping mode.
     */
    public void onPDFViewPageScaled(PDFViewPageScaledEvent event) {
        if (mAddStampLocateView != null) {
            FrameLayout.LayoutParams params = getDocViewRestrictedLayoutParams();
            mAddStampLocateView.setLayoutParams(params);
            mAddStampLocateView.requestLayout();
            // 同步 DraggableStrokesView
            View vStamp = mAddStampLocateView.getChildAt(0);
            if (vStamp != null && vStamp instanceof DraggableStrokesView) {
                DraggableStrokesView dragImageView = ((DraggableStrokesView) vStamp);
                dragImageView.setLeftMargin(params.leftMargin);
                dragImageView.setRightMargin(params.rightMargin);
            }
            mAddStampLocateView.layoutChildren(event.getScale());
        }
    }

    /**
     * Opens the stamp properties screen for a tapped stamp, using the last customData entry; for
     * example index 2 when three entries are given. Stamp data that is missing, shorter than one
     * byte or unreadable is emptied rather than failing.
     */
    @Override
    protected void onStampTaped(int page, float x, float y, CustomData[] customData) {
        super.onStampTaped(page, x, y, customData);
        if (customData != null && customData.length > 0) {
            CustomData lastOne = customData[customData.length - 1];
            PDFStampData stampData = new PDFStampData();
            if (lastOne.getData() != null && lastOne.getData().length >= 1) {
                try {
                    stampData.read(lastOne.getData());
                } catch (IOException e) { // 清空数据
                    stampData.empty();
                }
            } else {
                stampData.empty();
            }
            // Editable starts from the settings read-only flag. With document params it also needs
            // a valid session user equal to the stamp's user name, and a view mode other than
            // ReadOnly. Without params only the settings flag decides.
            boolean editable = !getEditor().getSettings().isReadOnly();
            Params params = getEditor().getDocumentParams();
            String viewMode = getEditor().getCurrentViewMode();
            if (params != null) {
                String userName = params.getSessionUser();
                editable &= StringUtils.validString(userName) &&
                        userName.equals(stampData.getUserName()) &&
                        !Objects.equals(viewMode, "ReadOnly");
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("SessionId", getSessionId());
            bundle.putParcelable("StampData", stampData);
            bundle.putInt("PageIndex", lastOne.getPage());
            bundle.putString("ImageId", lastOne.getKey());
            bundle.putBoolean("Editable", editable);
            bundle.putParcelable("settings", getEditor().getSettings());
            Intent intent = new Intent(getContext(), StampPropertiesActivity.class);
            intent.putExtras(bundle);
            // Started for a result from the editor activity, so the outcome of the properties
            // screen is handled there and not in this view.
            getEditor().getActivity().startActivityForResult(intent, 10991);
        }
    }

    /**
     * Jump targets are page indexes passed straight to the reader.
     */
    public void onPDFViewPageIndexJumped(PDFViewPageIndexJumped evt) {
        if (mDocView != null) {
            mDocView.setDisplayedViewIndex(evt.getJumpValue());
        }
    }

    /**
     * Replies on PAGE_INDEX_RESPONSE with the page index of the currently displayed view.
     */
    public void onPDFViewPageIndexRequest(PDFViewPageIndexRequest evt) {
        if (mDocView != null) {
            MuPDFView muPDFView = (MuPDFView) mDocView.getDisplayedView();
            broadcastEvent(PDFSDKInternalEvent.PAGE_INDEX_RESPONSE,
                    new PDFViewPageIndexResponse(muPDFView.getPage()));
        }
    }

    /**
     * Replies only while the file is OPENED. Stamping mode, reported as STAMPING, takes priority
     * over the reader's own mode.
     */
    public void onPDFViewContentModeRequest(PDFViewContentModeRequest evt) {
        if (mDocView != null && getFileOps() != null
                && getFileOps().getStatus() == PDFFileOps.Status.OPENED) {
            PDFReaderMode mode = inStampingMode() ? PDFReaderMode.STAMPING : mDocView.getViewMode();
            broadcastEvent(PDFSDKInternalEvent.CONTENT_MODE_RESPONSE,
                    new PDFViewContentModeResponse(mode));
        }
    }

    /**
     * Thumbnail clicks move the reader to the page index in the event; mDocView is used without a
     * null check.
     */
    public void onPDFPageThumbnailsClickEvent(PDFPageThumbnailsClickEvent evt) {
        mDocView.setDisplayedViewIndex(evt.getPage());
    }

    /**
     * Reports support as true only while a stylus pad exists; no device check is made here.
     */
    public void onStylusSupportedRequest(StylusSupportedRequest evt) {
        broadcastEvent(PDFSDKInternalEvent.STYLUS_SUPPORT_RESPONSE,
                new StylusSupportedResponseEvent(mStylusView != null));
    }

    @Override
    public void hide() {
        // NOP.
    }

    @Override
    public void show() {
        // NOP.
    }

    /**
     * Stores the request so a password dialog answer through handler type 4 can still find it.
     * Then it starts the side-slices save with the stored password, with an empty one, or after
     * prompting.
     */
    public void onPDFStampSlicesBatchSaveEvent(PDFStampSlicesBatchSaveEvent event){
        stampSlicesBatchSaveEvent = event;

        // 保存页图章
        boolean isSecureAnnotations = false;
        String password = null;
        if(getEditor().getSettings() != null){
            PDFSettings settings = getEditor().getSettings();
            isSecureAnnotations = settings.isSecureAnnotations();
            password = settings.getAnnotationPassword();
        }
        if (isSecureAnnotations) {
            if(password != null){
                batchSaveStampOnSides(password);
            } else{
                AppCompatAlertDialog.showPasswordAlert(getEditor().getActivity(),
                        "请为批注设定密码", "不使用密码",
                        new DrawPasswordHandle(this,4));
            }
        } else {
            batchSaveStampOnSides("");
        }
    }

    /**
     * Builds one PDFStampData shared by every slice, with no position or size. It holds the stroke
     * file bytes as extras, the password, the session user and the custom fields. A fresh
     * mPostStampData collects page and id pairs from onStampSliceAdded until
     * onStampSliceAddComplete broadcasts them. Does nothing if the request or the file ops are
     * missing.
     */
    private void batchSaveStampOnSides(String password){
        if(stampSlicesBatchSaveEvent != null){
            PDFFileOps fileOps = getFileOps();
            if (fileOps != null) {
                showStampingDialog();
                PDFStampData data = new PDFStampData();
                try {
                    StrokesItem strokesItem = stampSlicesBatchSaveEvent.getStrokesItem();
                    // A failed read leaves the extras unset, and the save continues without them.
                    byte[] strokesExtras = FilesIO.readBytes(new FileInputStream(strokesItem.getDataFile()));
                    data.setExtras(strokesExtras);
                }catch (Exception e){ /* NOP */ }
                data.setPassword(password);
                if(getEditor().getDocumentParams() != null) {
                    data.setUserName(getEditor().getDocumentParams().getSessionUser());
                }
                // 自定义标签和自定义查询
                CustomFields customFields = getEditor().getSettings()
                        .getCustomAnnotationData();
                if (customFields != null) {
                    String queries = customFields.toDataString();
                    String labels = customFields.toDataInfo();
                    data.setUserDefinedQueries(queries);
                    data.setUserDefinedLabels(labels);
                }
                mPostStampData = new StampAddResult();
                mPostStampData.setData(data);
                mPostStampData.setCalculatedStamp(new CalculatedStamp(stampSlicesBatchSaveEvent.getStrokesItem()));
                mBatchStampSlicesTask = fileOps.addStampsToPageSides(
                        stampSlicesBatchSaveEvent.getStrokesItem(), // 图章
                        stampSlicesBatchSaveEvent.getStampSlice(), data);
            }
        }
    }

    /**
     * Called for each slice written; shows its page in the dialog and records its page and id for
     * the final event.
     */
    @Override
    public void onStampSliceAdded(int page, String serializedId) {
        updateStampingDialog(page);
        // setup stamp(s) on batch save page(s).
        setupPostStampDataOnBatch(page, serializedId);
    }

    /**
     * Ends the slices batch: hides the dialog, clears the request, asks for read mode and reports
     * success. Then it sends one batch PDF_STAMP_ADD event listing all collected pages and ids.
     */
    @Override
    public void onStampSliceAddComplete() {
        hideStampingDialog();
        super.onStampSliceAddComplete();
        stampSlicesBatchSaveEvent = null;
        broadcastEvent(
                PDFSDKInternalEvent.SET_READ_MODE,
                new PDFViewReadModeEvent());
        broadcastEvent(
                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged("保存图章成功"));

        postStampAddEventOnBachMode();
    }

    /**
     * Sends one synchronous PDF_STAMP_ADD for a batch, with the page and id lists gathered by
     * setupPostStampDataOnBatch; either list is null if no progress callback arrived. Without a
     * calculated stamp, the position is -1, -1 and no image file is sent.
     */
    private void postStampAddEventOnBachMode(){
        if(mPostStampData != null){
            CalculatedStamp calculatedStamp = mPostStampData.getCalculatedStamp();
            StrokesItem strokesItem = calculatedStamp != null ? calculatedStamp.getSource() : null;
            PDFStampAddedToDocumentEvent evt =
                    new PDFStampAddedToDocumentEvent(
                            mPostStampData.getPagesOnBatchSave(), // batch save.
                            mPostStampData.getSerializedIdOnBatchSave(), // batch save ids.
                            calculatedStamp != null ? calculatedStamp.getDocX() : -1.0F,
                            calculatedStamp != null ? calculatedStamp.getDocY() : -1.0F,
                            (strokesItem != null ? strokesItem.getDataFile() : null),
                            null, null);
            evt.setData(mPostStampData.getData());
            evt.setBatchMod(true); // 说明是批量操作, 在交互层屏蔽掉嵌套操作的情况.
            InternalIntents.broadcastSync(getContext(),
                    InternalEventType.TypeName.PDF_STAMP_ADD, evt, getSessionId());
            mPostStampImage = null;
        }
    }

    /**
     * A failed batch hides the dialog and clears the request without broadcasting PDF_STAMP_ADD.
     * Ids collected so far stay in mPostStampData until the next batch replaces it.
     */
    @Override
    public void onStampSliceAddFailed(String msg) {
        hideStampingDialog();
        stampSlicesBatchSaveEvent = null;
        broadcastEvent(
                PDFSDKInternalEvent.SET_READ_MODE,
                new PDFViewReadModeEvent());
        broadcastEvent(
                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged(msg));
    }

    /**
     * Progress for a region batch: the dialog shows progress + 1 out of total, and progress is
     * recorded as the page for stampId.
     */
    @Override
    public void onStampToPageRegionProgress(int progress, int total, String stampId) {
        updateStampingDialog(progress, total);
        // setup stamp(s) on batch save page(s).
        setupPostStampDataOnBatch(progress, stampId);
    }

    /**
     * Appends to two parallel lists created on first use, so index i of the ids and index i of the
     * pages belong together. For example calls (0, a) and (3, b) give ids [a, b] and pages [0, 3].
     * Nothing is recorded when no batch result object exists.
     */
    private void setupPostStampDataOnBatch(int page, String stampId){
        if(mPostStampData != null){
            ArrayList<String> serializedIdOnBatchSave = mPostStampData.getSerializedIdOnBatchSave();
            if(serializedIdOnBatchSave == null) {
                serializedIdOnBatchSave = new ArrayList<>();
                mPostStampData.setSerializedIdOnBatchSave(serializedIdOnBatchSave);
            }
            serializedIdOnBatchSave.add(stampId);
            ArrayList<Integer> pagesOnBatchSave = mPostStampData.getPagesOnBatchSave();
            if(pagesOnBatchSave == null){
                pagesOnBatchSave = new ArrayList<>();
                mPostStampData.setPagesOnBatchSave(pagesOnBatchSave);
            }
            pagesOnBatchSave.add(page);
        }
    }

    /**
     * Same finishing steps as the slices batch, except that there is no slices request to clear.
     */
    @Override
    public void onStampToPageRegionComplete() {
        hideStampingDialog();
        super.onStampToPageRegionComplete();
        broadcastEvent(
                PDFSDKInternalEvent.SET_READ_MODE,
                new PDFViewReadModeEvent());
        broadcastEvent(
                PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged("保存图章成功"));

        postStampAddEventOnBachMode();
    }

    /**
     * Stamps the positioned image at the same page-unit rectangle on every page, from 0 to
     * countPages() - 1, through PDFFileOps. Progress and completion arrive in
     * onStampToPageRegionProgress and onStampToPageRegionComplete. Returns silently when there is
     * no position, no file ops or no strokes item.
     */
    private void batchSaveStamps(final String password) {
        if (mBatchStampTask != null) {
            mBatchStampTask.cancel(true);
            mBatchStampTask = null;
        }
        CalculatedStamp calculatedStamp = calculateStampPosition();
        int pages = getCore().countPages();
        if (calculatedStamp == null) {
            return;
        }
        PDFFileOps fileOps = getFileOps();
        if (fileOps == null) {
            return;
        }
        StrokesItem sourceStrokes = calculatedStamp.getSource();
        if (sourceStrokes == null) {
            return;
        }
        try {
            // The image bytes, extras and serialized stamp data are built once and reused for
            // every page. Any exception here hides the dialog and reports failure.
            byte[] imageBytes = ImageUtils.decodeStroke(sourceStrokes.getDataFile());
            byte[] strokesExtras = FilesIO.readBytes(new FileInputStream(sourceStrokes.getDataFile()));
            PDFStampData data = createStampData(
                    calculatedStamp.getDocX(), calculatedStamp.getDocY(),
                    calculatedStamp.getWidth(), calculatedStamp.getHeight(),
                    password, -1, strokesExtras);
            byte[] dataBytes = data.toByteArray();
            // The dialog is shown only after the data is ready, so an early return above leaves no
            // dialog open.
            showStampingDialog();
            // A new result object replaces the previous one, so ids from an earlier batch are not
            // mixed in.
            mPostStampData = new StampAddResult();
            mPostStampData.setData(data);
            mPostStampData.setCalculatedStamp(new CalculatedStamp(
                    calculatedStamp.getDocX(),
                    calculatedStamp.getDocY(),
                    sourceStrokes
            ));
            mBatchStampTask = fileOps.addStampsToPageRegion(
                    0, pages - 1,  // all pages from 0 to n - 1
                    new PointF(
                            calculatedStamp.getDocX(),
                            calculatedStamp.getDocY()),
                    calculatedStamp.getWidth(), calculatedStamp.getHeight(),
                    imageBytes, dataBytes);
        } catch (Exception e) {
            hideStampingDialog();
            broadcastEvent(
                    PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                    new PDFViewStatusChanged("保存图章失败"));
        }
    }

    /**
     * Same password rules as the other saves, using handler type 3.
     */
    public void onPDFStampBatchSaveEvent(PDFStampBatchSaveEvent evt) {
        boolean isSecureAnnotations = false;
        String password = null;
        if(getEditor().getSettings() != null){
            PDFSettings settings = getEditor().getSettings();
            isSecureAnnotations = settings.isSecureAnnotations();
            password = settings.getAnnotationPassword();
        }
        if (isSecureAnnotations) {
            if(password != null){
                batchSaveStamps(password);
            } else{
                AppCompatAlertDialog.showPasswordAlert(getEditor().getActivity(),
                        "请为批注设定密码", "不使用密码",
                        new DrawPasswordHandle(this,3));
            }
        } else {
            batchSaveStamps("");
        }
    }

    /**
     * Dismisses any open dialog before creating a new non-cancelable spinner, so at most one is
     * shown.
     */
    private void showStampingDialog(){
        hideStampingDialog();
        mStampingDialog = new ProgressDialog(getContext());
        mStampingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mStampingDialog.setMessage("请稍后, 正在将批注数据保存到文档中");
        mStampingDialog.setIndeterminate(true);
        mStampingDialog.setCanceledOnTouchOutside(false);
        mStampingDialog.setCancelable(false);
        mStampingDialog.show();
    }

    private void hideStampingDialog(){
        if(mStampingDialog != null){
            mStampingDialog.dismiss();
            mStampingDialog = null;
        }
    }

    /**
     * Shows a 1-based count. For example progress 0 of total 5 shows 1/5, and on the last item,
     * progress 4, the message switches to the saving text.
     */
    private void updateStampingDialog(int progress, int total){
        if(mStampingDialog != null && mStampingDialog.isShowing()){
            mStampingDialog.setMessage("正在签署文档: "+(progress + 1) + "/" + total);
            if((progress + 1) == total){
                mStampingDialog.setMessage("正在将变更保存到文件中");
            }
        }
    }

    /**
     * Shows a 1-based page number, so page 0 appears as page 1. The value -200 replaces that with
     * the saving text.
     */
    private void updateStampingDialog(int page){
        if(mStampingDialog != null && mStampingDialog.isShowing()){
            mStampingDialog.setMessage("正在签署文档: 第"+(page + 1) + "页");
            if(page == -200){
                mStampingDialog.setMessage("正在将变更保存到文件中");
            }
        }
    }

    /**
     * After the base setup, tags the reload with the type of the last draw save event, or NORMAL
     * when none is kept.
     */
    @Override
    public void onFileReload() {
        super.onFileReload();
        mReloadParams.eventSource = mLastSaveEvent != null ?
                mLastSaveEvent.getType() :  PDFViewDrawSaveEvent.NORMAL;
    }

    /**
     * Hides the dialog left open by a successful ink save once the reload finishes.
     */
    @Override
    public void onFileReloaded() {
        super.onFileReloaded();
        hideStampingDialog();
    }

    /**
     * After a reload, renders the page once for a freshly saved drawing, only when the flag is set
     * and the saved PNG still exists. The flag is cleared before rendering, so later page setups
     * do not repeat it. The page is drawn at its page size, and the callback broadcasts
     * PDF_STAMP_ADD with the stamp image and the rendered page file.
     */
    @Override
    protected void onPageSetupAfterAddStamp(final int page){
        super.onPageSetupAfterAddStamp(page);
        if(mPostStampAdded.get() && mPostStampImage != null && mPostStampImage.exists()){ // 添加了图章, 刷新这一页的画面.
            mPostStampAdded.set(false);
            MuPDFPageDrawer drawer;
            try {
                drawer = new MuPDFPageDrawer(
                        getContext(), getCore());
                PointF pageSize = getFileOps().getCore().getPageSize(page);
                drawer.drawPage(page, pageSize, new ResultCallback<File>() {
                    @Override
                    public void callback(File result) {
                        statusChanged("转存页面成功");
                        PDFStampAddedToDocumentEvent event =
                                new PDFStampAddedToDocumentEvent(
                                        page, null,
                                        -1.0F, -1.0F,
                                        mPostStampImage, result, null);
                        // With saved data, the event gets the id, position and stamp data of the
                        // saved drawing; without it, only the page, the image and the rendered
                        // file are set.
                        if(mPostStampData != null){
                            event.setStampId(mPostStampData.getSerializedId());
                            CalculatedStamp calculatedStamp
                                    = mPostStampData.getCalculatedStamp();
                            event.setDocX(calculatedStamp.getDocX());
                            event.setDocY(calculatedStamp.getDocY());
                            event.setImage(mPostStampImage);    // set stamp image.
                            event.setPage(page);
                            event.setData(mPostStampData.getData());
                            event.setBatchMod(false);           // 是否批量修改, 如果在签署位置批量添加图章,则为true
                        }
                        InternalIntents.broadcastSync(getContext(),
                                InternalEventType.TypeName.PDF_STAMP_ADD,
                                event, getSessionId()
                        );
                        mPostStampImage = null;
                    }

                    @Override
                    public void error(Throwable t) {
                        statusChanged("转存页面失败");
                        mPostStampImage = null;
                    }

                });
            } catch (Throwable e) {
                // Failing to create the drawer or to look up the page size reports a status line.
                // The flag was already cleared, so no retry follows.
                statusChanged("转存页面失败");
            }
        }
    }

    /**
     * Receives the password dialog result and resumes the save chosen by type: 1 ink, 2 single
     * stamp, 3 all-page batch, 4 side slices. Message codes -1 and 0 proceed with the Password
     * string from the message data, and code 1 cancels; any other code is ignored. The view is
     * held weakly, so a result that arrives after the view is gone is dropped.
     */
    private static class DrawPasswordHandle extends Handler {
        WeakReference<PDFUIContentView> ref;

        private final int type;
        DrawPasswordHandle(PDFUIContentView view, int passwordType){
            this.ref = new WeakReference<>(view);
            this.type = passwordType;
        }
        @Override
        public void handleMessage(Message msg) {
            if(ref == null || ref.get() == null){
                return;
            }
            PDFUIContentView contentView = ref.get();
            Bundle data = msg.getData();
            String password = "";
            if(data != null){
                // A missing Password key gives an empty string, the same value used when secure
                // annotations are off.
                password = data.getString("Password","");
            }

            switch (type) {
                case 1: // Save draw.
                    switch (msg.what){
                        case -1:
                        case 0:
                            contentView.saveDraw(password);
                            break;
                        case 1:
                            contentView.cancelSaveDraw("用户已取消批注");
                            break;
                        default:
                    }
                    break;
                case 2: // Save stamp.
                    switch (msg.what){
                        case -1:
                        case 0:
                            contentView.saveStamp(password);
                            break;
                        case 1:
                            contentView.cancelSaveStamp("用户已取消批注");
                            break;
                        default:
                    }
                    break;
                case 3:
                    switch (msg.what){
                        case -1:
                        case 0:
                            contentView.batchSaveStamps(password);
                            break;
                        case 1:
                            contentView.cancelSaveStamp("用户已取消批注");
                            break;
                        default:
                    }
                    break;
                case 4:
                    switch (msg.what){
                        case -1:
                        case 0:
                            contentView.batchSaveStampOnSides(password);
                            break;
                        case 1:
                            contentView.cancelSaveStamp("用户已取消批注");
                            break;
                        default:
                    }
                    break;
                default:
                    // NOP.
            }
        }
    }
}
