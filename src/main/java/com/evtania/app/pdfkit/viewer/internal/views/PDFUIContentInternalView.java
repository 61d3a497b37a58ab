/*
 * Hosts the PDF reader for one editor session: it opens the document through a PDFFileOps
 * instance, receives the file lifecycle through the PDFFileOps.Callback methods, and builds a
 * fresh MuPDFReaderView each time the file is opened or reloaded. Reader gestures become internal
 * broadcasts such as page index, scale and mode events. A bounce at the first or last page arms a
 * pending exit, and the next settle either closes the document or moves to a neighbouring
 * attachment, with an optional confirmation dialog. A reload first captures page, scale and
 * position in mReloadParams, which the first child setup of the new reader restores and then
 * clears. Stamp retrieval and content-ready callbacks wait until that first child setup has
 * happened.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.app.Activity;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdf.PDFStampItem;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.MuPDFPageAdapter;
import com.evtania.app.pdfkit.core.MuPDFPageView;
import com.evtania.app.pdfkit.core.MuPDFReaderView;
import com.evtania.app.pdfkit.core.MuPDFView;
import com.evtania.app.pdfkit.core.ReaderView;
import com.evtania.app.pdfkit.core.enumeration.MuPDFWidgetHit;
import com.evtania.app.pdfkit.core.enumeration.PDFReaderMode;
import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.internal.PDFEditorInternalActivity;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentAfterSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentOpenFailedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentOpenedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageScaledEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampsRetrievedEvent;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOpsInternal;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Attachment;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.view.compat.AppCompatAlertDialog;
import com.evtania.app.vm.PageOrientation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses receive the open, reload, close and stamp results of the PDFFileOps created in
 * openDocument through the Callback methods implemented here, and can override onStampTaped to
 * react to stamp hits.
 */
abstract class PDFUIContentInternalView extends PDFUIView implements PDFFileOps.Callback {

    /**
     * Compared with the dir value given to onMoveBounceBack. LEFT and RIGHT only matter when
     * ReaderView.HORIZONTAL_SCROLLING is true, and UP and DOWN only when it is false.
     */
    private static final int PAGE_MOVING_LEFT = 1;
    private static final int PAGE_MOVING_RIGHT = 2;
    private static final int PAGE_MOVING_UP = 3;
    private static final int PAGE_MOVING_DOWN = 4;
    protected final LinearLayout layout;
    /**
     * Reset to false on every onFileOpened and set by the first onChildSetup of the new reader. It
     * makes onContentReady run once per open, and retrieveStamps uses it to decide whether to run
     * now or defer.
     */
    private AtomicBoolean mContentCheck = new AtomicBoolean();
    /**
     * Set when retrieveStamps is called before the content is ready. onContentReady consumes it
     * once and repeats the retrieval.
     */
    private AtomicBoolean mRetrieveStampsPending = new AtomicBoolean();
    /**
     * Armed by a bounce at the first or last page while slide-out or slide-to-attachment is
     * enabled. While it is set, onSettle runs the slide logic instead of the normal settle. Only
     * onContentReady clears it.
     */
    private AtomicBoolean mSlideOutPendingExit = new AtomicBoolean();
    private long mSlideLastPendingTime = -1;
    /**
     * Direction of the bounce that armed mSlideOutPendingExit, one of the PAGE_MOVING_ constants.
     * viewAttachmentOrCloseFile matches it against the scrolling axis.
     */
    private int mSlideOutPendingDir = -1;
    /**
     * These four flags are copied from the editor settings in onFileOpened. mSlideAlertVisible
     * stays true from the moment a confirmation dialog is shown until one of its buttons calls
     * slideAlertClosed.
     */
    private boolean mSlideWithAlert = false;
    private boolean mSlideAlertVisible = false;
    private boolean mSlideOutEnabled = false;
    private boolean mSlideToViewAttachment = false;
    /**
     * Describes what a visible confirmation dialog will do on OK. Either closePage is set, or
     * attachment names the next document. onSettle keeps it only while a dialog is visible.
     */
    private PendingSlideViewParams mSlideViewParams = null;

    FrameLayout mViewContent;
    private PDFFileOps mFileOps;
    /**
     * Null until the first onFileOpened and again after onFileClosed. Several getters below
     * dereference it without a check, so they need an open document.
     */
    MuPDFReaderView mDocView;

    private AtomicBoolean mAttachmentView = new AtomicBoolean();
    private AtomicBoolean mContentReadyCallbacksRan = new AtomicBoolean();
    private ArrayList<Runnable> mContentReadyCallbacks = new ArrayList<>();
    /**
     * Non-null only between onFileReload and the first onChildSetup of the rebuilt reader.
     * onFileOpened uses it to tell a reopen from a first open.
     */
    ReloadParams mReloadParams;

    /**
     * Fails early with an error dialog, and never opens anything, when the editor has no params or
     * no local file path. Otherwise the title and local path go straight to openDocument.
     */
    PDFUIContentInternalView(PDFUIEditor editor, final LinearLayout layout) {
        super(editor);
        this.layout = layout;
        mViewContent = layout.findViewById(getResource().id("rhmo_pdf_view_content"));
        Params params = editor.getDocumentParams();
        if (params == null || params.getDocumentLocalAddress() == null) {
            AppCompatAlertDialog.showAlert(getContext(), "错误", "无效的参数！", "确定", PDFUIContentInternalView.this);
            return;
        }
        openDocument(params.getDocumentTitle(), params.getDocumentLocalAddress());
    }

    /**
     * Any previous PDFFileOps is closed before a new one replaces it, so only one instance is held
     * at a time. Opening results come back through the Callback methods of this class, because
     * this is passed as the callback.
     */
    private void openDocument(final String fileTitle, final String fileLocalPath) {
        if (mFileOps != null) {
            mFileOps.close();
        }
        mFileOps = new PDFFileOpsInternal(getEditor().getActivity(), this);
        mFileOps.open(fileTitle, fileLocalPath);
    }

    /**
     * Needs a previous successful openDocument, because mFileOps is used without a null check. The
     * third file parameter is passed as null.
     */
    public void reloadDocument(String fileTitle, String fileLocalPath) {
        mFileOps.setFileParams(fileTitle, fileLocalPath, null);
        mFileOps.reload();
    }

    /**
     * Duplicates are ignored through ArrayList.contains, which compares with equals. Callbacks
     * added after callbackContentReady has run are stored but never executed, because the ran flag
     * is never reset.
     */
    public void addContentReadyCallback(Runnable callback) {
        //注册后不一定会执行
        if (mContentReadyCallbacks != null && !mContentReadyCallbacks.contains(callback)) {
            mContentReadyCallbacks.add(callback);
        }
    }

    private boolean isAttachmentView() {
        return mAttachmentView.get();
    }

    public void setAttachmentView(boolean isAttachmentView) {
        this.mAttachmentView.set(isAttachmentView);
    }

    /**
     * Each callback is posted to the UI thread instead of running inline. The ran flag is set even
     * when the list is empty, so the first content-ready event closes registration for the life of
     * this view.
     */
    private void callbackContentReady() {
        if (!mContentReadyCallbacks.isEmpty() && !mContentReadyCallbacksRan.get()) {
            for (Runnable callback : mContentReadyCallbacks) {
                if (callback != null) getEditor().getActivity().runOnUiThread(callback);
            }
        }
        mContentReadyCallbacksRan.set(true);
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent eventType, Parcelable eventData) {

    }

    @Override
    public View findView(int resourceId) {
        return layout.findViewById(resourceId);
    }

    public FrameLayout findTabContent() {
        return  (FrameLayout) findView(getResource().id("editor_tab_container"));
    }

    public LinearLayout findNavController() {
        return  (LinearLayout) findView(getResource().id("editor_nav_controllers"));
    }

    /**
     * Does not touch mFileOps directly. It only broadcasts FILE_CLOSE with this session's id, and
     * whatever handles that event does the closing.
     */
    private void closeDocument() {
        broadcastEvent(PDFSDKInternalEvent.FILE_CLOSE, this.getSessionId());
    }

    private void viewAttachment(Attachment attachment) {
        getEditor().viewAttachment(attachment);
    }

    /**
     * Clearing this flag lets the next boundary bounce show a confirmation dialog again.
     */
    private void slideAlertClosed() {
        this.mSlideAlertVisible = false;
    }

    /**
     * Acts only for attachment requests. The close request built by pendingSlideOut sets
     * closePage, so this method ignores it.
     */
    private void slideNextAttachment() {
        if (mSlideViewParams != null && !mSlideViewParams.closePage && mSlideViewParams.attachment != null) {
            getEditor().viewAttachment(mSlideViewParams.attachment);
        }
    }

    /**
     * A dialog is shown only when alerts are on and none is already visible. If one is already on
     * screen, nothing happens and the visible dialog decides.
     */
    private void pendingSlideOut() {
        if (mSlideWithAlert && !mSlideAlertVisible) {
            // The params are kept so that onSettle does not discard them while the dialog is still
            // visible.
            mSlideViewParams = new PendingSlideViewParams();
            mSlideViewParams.closePage = true;
            mSlideViewParams.message = "关闭当前的文档";
            mSlideAlertVisible = true;
            AppCompatAlertDialog.showAlertWithOptions(getEditor().getActivity(),
                    "警告",
                    "关闭当前的文档",
                    "关闭文档",
                    "取消",
                    new PendingSlideOutHandle(this));
        } else if (!mSlideWithAlert) {
            // Without the alert setting, the document closes at once and any earlier pending
            // request is dropped.
            mSlideViewParams = null;
            closeDocument();
        }
    }

    /**
     * Works like pendingSlideOut but with an attachment target. The message is used as the dialog
     * text, and the OK button is routed to slideNextAttachment through
     * PendingSlideAttachmentHandle.
     */
    private void pendingSlideAttachment(Attachment attachment, String message) {
        if (mSlideWithAlert && !mSlideAlertVisible) {
            mSlideViewParams = new PendingSlideViewParams();
            mSlideViewParams.attachment = attachment;
            mSlideViewParams.message = message;
            mSlideAlertVisible = true;
            AppCompatAlertDialog.showAlertWithOptions(getEditor().getActivity(),
                    "警告",
                    message,
                    "查看文档",
                    "取消",
                    new PendingSlideAttachmentHandle(this));
        } else if (!mSlideWithAlert) {
            mSlideViewParams = null;
            viewAttachment(attachment);
        }
    }

    /**
     * Chooses the slide target from the bounce direction, the scrolling axis and whether an
     * attachment is shown. For example, with horizontal scrolling and the third of four
     * attachments (index 2), a RIGHT bounce asks for index 1, while a LEFT bounce asks for index
     * 3. On the main document, LEFT or UP opens attachment 0 when slide-to-attachment is on and
     * otherwise slides out, while RIGHT or DOWN only slides out.
     */
    private void viewAttachmentOrCloseFile() {
        List<Attachment> attachments = getEditor().getAttachments();
        boolean hasAttachment = attachments != null && !attachments.isEmpty();
        if (isAttachmentView()) {
            Attachment currentAttachment = getEditor().getCurrentViewAttachment();
            int attachIndex = getEditor().indexOfAttachments(currentAttachment);
            // If the current attachment is not in the list (index -1), nothing happens.
            if (attachIndex >= 0 && attachments != null && !attachments.isEmpty()) {
                boolean canSlideRight = ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_RIGHT &&
                        mSlideToViewAttachment;
                boolean canSlideUp = !ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_UP &&
                        mSlideToViewAttachment;
                if (canSlideRight || canSlideUp) {
                    if (attachIndex == 0) {
                        // Going back from the first attachment rebuilds the main document as an
                        // Attachment from the editor params. It carries the local path so the same
                        // file can be viewed again.
                        Params params = getEditor().getDocumentParams();
                        Attachment attachment = new Attachment(params.getDocumentTitle(),
                                params.getDocumentRemoteAddress(),
                                params.getDocumentUploadAddress(),
                                params.getViewMode());
                        attachment.setFilePath(params.getDocumentLocalAddress());
                        pendingSlideAttachment(attachment, "继续查看正文文档");
                    } else {
                        Attachment attachment = attachments.get(attachIndex - 1);
                        if (attachment != null) pendingSlideAttachment(attachment, "查看上一个附件文档");
                    }
                    return;
                }

                boolean canSlideLeft = ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_LEFT &&
                        mSlideToViewAttachment;
                boolean canSlideDown = !ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_DOWN &&
                        mSlideToViewAttachment;
                if (canSlideLeft || canSlideDown) {
                    // Moving forward past the last attachment can only leave the viewer, and only
                    // when slide-out is enabled.
                    if (attachIndex == attachments.size() - 1) {
                        if ( mSlideOutEnabled) {
                            pendingSlideOut();
                        }
                    } else {
                        if (attachIndex < attachments.size()) {
                            Attachment attachment = attachments.get(attachIndex + 1);
                            if (attachment != null) pendingSlideAttachment(attachment, "查看下一个附件文档");
                        }
                    }
                }
            }
        } else {
            // In the main document these directions do not check mSlideToViewAttachment on their
            // own. They fall back to slide-out when no attachment can be shown.
            boolean canSlideLeft = ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_LEFT;
            boolean canSlideUp = !ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_UP;
            if (canSlideLeft || canSlideUp) {
                if (hasAttachment && mSlideToViewAttachment) {
                    Attachment attachment = attachments.get(0);
                    if (attachment != null) pendingSlideAttachment(attachment, "查看附件文档");
                } else {
                    if (mSlideOutEnabled) {
                        pendingSlideOut();
                    }
                }
                return;
            }
            boolean canSlideRight = ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_RIGHT;
            boolean canSlideDown = !ReaderView.HORIZONTAL_SCROLLING && mSlideOutPendingDir == PAGE_MOVING_DOWN;
            if (canSlideRight || canSlideDown) {
                if (mSlideOutEnabled) {
                    pendingSlideOut();
                }
            }
        }
    }

    /**
     * Runs once per successful open or reload. It copies the slide settings, builds and installs a
     * new reader view, positions it, and then posts the opened event.
     */
    @Override
    public void onFileOpened() {
        mSlideOutEnabled = getEditor().getSettings().isEnableSlideOut();
        mSlideWithAlert = getEditor().getSettings().isSlideOutWithAlert();
        mSlideToViewAttachment = getEditor().getSettings().isEnableSlideToViewAttachment();
        mContentCheck.set(false);

        // The reader subclass forwards gestures and page changes from the MuPDF view into this
        // class's state and broadcasts.
        mDocView = new MuPDFReaderView(getEditor().getActivity()) {
            @Override
            protected void onChildSetup(int i, View v) {
                super.onChildSetup(i, v);
                // Only the first child set up after an open triggers onContentReady. Later
                // children, and pages scrolled into view afterwards, skip it until onFileOpened
                // resets the flag.
                if (!mContentCheck.get()) {
                    mContentCheck.set(true);
                    PDFUIContentInternalView.this.onContentReady();
                }
                // A reload restores scale and position here, because the page views exist only
                // now. onPageSetupAfterAddStamp then clears mReloadParams, so the restore applies
                // only to the first child.
                if (mReloadParams != null) {
                    mDocView.setScale(mReloadParams.getScale(), mReloadParams.getViewPosition());
                    final int page = mReloadParams.page;
                    onPageSetupAfterAddStamp(page);
                }
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                broadcastEvent(PDFSDKInternalEvent.PAGE_SCALED, new PDFViewPageScaledEvent(getScale()));
            }

            // While an exit is armed, the normal settle is replaced by the slide decision. Stale
            // params are dropped unless a dialog is on screen, so a visible dialog keeps its own
            // target.
            @Override
            protected void onSettle(View v) {
                if (mSlideOutPendingExit.get()) {
                    if (!mSlideAlertVisible) mSlideViewParams = null;
                    viewAttachmentOrCloseFile();
                } else {
                    super.onSettle(v);
                }
            }

            @Override
            protected void onMoveBounceBack(int pageIndex, int dir) {
                super.onMoveBounceBack(pageIndex, dir);
                // With 10 pages, only index 0 or 9 arms the pending exit. A bounce in the middle of
                // the document never does, and neither does any bounce while both slide-out and
                // slide-to-attachment are off.
                if ((pageIndex == 0 || pageIndex == getCore().countPages()-1) &&
                        (mSlideOutEnabled || mSlideToViewAttachment)) {
                    mSlideOutPendingDir = dir;
                    mSlideOutPendingExit.set(true);
                }
            }

            @Override
            protected void onMoveToChild(int i) {
                // Page changes that arrive after the core is gone are ignored, so no index event
                // is sent.
                if (mFileOps.getCore() == null)
                    return;
                super.onMoveToChild(i);
                PDFViewPageIndexChanged event = new PDFViewPageIndexChanged();
                event.setTotal(mFileOps.getCore().countPages());
                // The broadcast index is 1-based. Child 0 of a 10-page file is reported as index 1
                // with total 10.
                event.setIndex(i+1);
                broadcastEvent(PDFSDKInternalEvent.PAGE_INDEX_CHANGED, event);
            }

            @Override
            protected void onHitStamp(final int page, final float x, final float y, String[] ids) {
                super.onHitStamp(page, x, y, ids);
                if (getFileOps() != null) {
                    // The stamp's custom data is fetched through the file ops with a callback. The
                    // subclass hook onStampTaped gets it together with the original page and tap
                    // coordinates.
                    getFileOps().getCustomData(page, ids, new CustomData.Callback() {
                        @Override
                        public void onResult(CustomData[] customData) {
                            onStampTaped(page, x, y, customData);
                        }
                    });
                }
            }

            @Override
            protected void onTapMainDocArea(MotionEvent e) {
                super.onTapMainDocArea(e);
                // A tap on the document body shows or hides the floating action view, if the
                // editor has one.
                PDFUIFloatingActionView view = getEditor().getFloatingActionView();
                if (view != null) {
                    view.toggleVisibility();
                }
            }

            @Override
            protected void onHit(MuPDFWidgetHit item) {
                super.onHit(item);
                MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
                if (pageView != null) {
                    // Selecting a widget or an annotation only updates the status text. A hit on
                    // nothing clears any selected annotation, and other hit values do nothing.
                    switch (item) {
                        case Widget:
                            statusChanged("当前选中窗体");
                            break;
                        case Nothing:
                            pageView.deselectAnnotation();
                            break;
                        case Annotation:
                            statusChanged("当前选中标记");
                            break;
                    }
                }
            }
        };

        // The adapter reads pages from the core of the current mFileOps, so it must be created
        // after the open has succeeded.
        MuPDFPageAdapter adapter = new MuPDFPageAdapter(getContext(), mFileOps.getCore());
        mDocView.setAdapter(adapter);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A reload builds a new reader, so the previous one is removed before the new one fills
        // the content frame.
        if (mViewContent.getChildCount() > 0) {
            mViewContent.removeAllViews();
        }
        mViewContent.addView(mDocView, params);
        //目前，假定页面是横向滚动的
        int pageTotal = getCore().countPages();
        if (mReloadParams == null) {
            PDFSettings pdfSettings = getEditor().getSettings();
            // The setting is 1-based and is clamped to the document. A value of 0 gives index 0,
            // and 15 on a 10-page file gives index 9.
            int startIndex = Math.max(0, pdfSettings.getViewPage() - 1);
            startIndex = Math.min(startIndex, pageTotal - 1);
            mDocView.setDisplayedViewIndex(startIndex);
            int annotationColor = pdfSettings.getAnnotationColor();
            // A color of -1 leaves the stored ink color as it is, while any other value overwrites
            // the shared preference.
            if (annotationColor != -1) {
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit().putInt("rhmo_pdf_ink_color", annotationColor).apply();
            }
            float annotationThickness = pdfSettings.getAnnotationThickness();
            // The stroke width is clamped to 1 through 50 before it is stored, so 0.5 becomes 1
            // and 80 becomes 50.
            annotationThickness = Math.max(annotationThickness, 1f);
            annotationThickness = Math.min(annotationThickness, 50f);
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().putFloat("rhmo_pdf_ink_width", annotationThickness).apply();

            getEditor().getFooterView().init(mDocView.getDisplayedViewIndex()+1, pageTotal, PageOrientation.HORIZONTAL);
            statusChanged("文档打开成功");
            boolean lockToReadMode = false;
            // In "ReadOnly" view mode the save menu item is hidden and the mode from settings is
            // skipped. The reader ends in Viewing mode.
            if (Objects.equals(getEditor().getCurrentViewMode(), "ReadOnly")){
                mDocView.setMode(PDFReaderMode.READONLY);
                getEditor().getNavigationView().getMenu().findItem(R.id.rhmo_pdf_editor_nav_save).setVisible(false);
                lockToReadMode = true;
            }

            if (lockToReadMode) {
                mDocView.setMode(PDFReaderMode.Viewing);
            } else {
                // The mode is requested by broadcast rather than set on mDocView here, so the
                // handlers of those events do the switch.
                switch (pdfSettings.getViewMode()) {
                    case WRITE:
                        broadcastEvent(PDFSDKInternalEvent.SET_FREE_DRAW_MODE, new PDFViewFreeDrawModeEvent(null));
                        break;
                    case CONTENT:
                        broadcastEvent(PDFSDKInternalEvent.SET_CONTENT_MODE, new PDFViewContentModeEvent());
                        break;
                    case READ:
                        broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                        break;
                }
            }
        } else {
            // A reopen returns to the captured page and skips the first-open setup: ink
            // preferences, footer init and mode selection.
            mDocView.setDisplayedViewIndex(mReloadParams.getPage());
        }

        // Posted on the reader so it runs on the UI thread after the current setup finishes. The
        // event goes both to internal listeners and through InternalIntents, flagged as a reopen
        // when reload params exist.
        mDocView.post(new Runnable() {
            @Override
            public void run() {
                PDFDocumentOpenedEvent event = new PDFDocumentOpenedEvent();
                event.setFileName(getOriginalFileName());
                event.setFilePath(getFilePath());
                event.setReopen(mReloadParams != null);
                broadcastEvent(PDFSDKInternalEvent.FILE_OPENED, event);
                InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_FILE_OPENED, event, getSessionId());
            }
        });
    }

    /**
     * Before content is ready, the call is remembered instead of run, and onContentReady replays
     * it once. The task reports through StampsRetrievedHandler to the editor.
     */
    public void retrieveStamps() {
        if (mContentCheck.get()) {
            new StampInfoRetrieveTask(getFileOps(), new StampsRetrievedHandler(getEditor())).execute();
        } else {
            mRetrieveStampsPending.set(true);
        }
    }

    /**
     * Called once per open from the first onChildSetup. The activity cast requires the editor to
     * run inside PDFEditorInternalActivity. The bottom navigation is built from the current core.
     */
    @Override
    public void onContentReady() {
        Log.d("ExampleVendor", "页面就绪");
        // Disarming here makes sure a bounce left over from a previous document cannot trigger a
        // slide in the new one.
        mSlideOutPendingExit.set(false);
        if (mFileOps != null) {
            PDFEditorInternalActivity activity = (PDFEditorInternalActivity) getEditor().getActivity();
            activity.initBottomNavigationView(getCore());

            if (mRetrieveStampsPending.get()) {
                mRetrieveStampsPending.set(false);
                retrieveStamps();
            }
        }

        callbackContentReady();
    }

    /**
     * Handles the close-document dialog. It holds the view weakly so the dialog does not keep it
     * alive. Message 0 is treated as confirm and anything else as cancel, and both reopen the
     * alert gate.
     */
    private static class PendingSlideOutHandle extends Handler {
        private final WeakReference<PDFUIContentInternalView> viewRef;

        PendingSlideOutHandle(PDFUIContentInternalView contentView) {
            viewRef = new WeakReference<>(contentView);
        }

        @Override public void handleMessage(Message msg) {
            if (viewRef.get() == null) return;
            if (msg.what == 0)
                handleOKInternal(viewRef.get());
            else
                handleCancelInternal(viewRef.get());
        }

        private void handleCancelInternal(final PDFUIContentInternalView pdfUIContentView) {
            pdfUIContentView.slideAlertClosed();
        }

        private void handleOKInternal(final PDFUIContentInternalView pdfUIContentView) {
            pdfUIContentView.slideAlertClosed();
            pdfUIContentView.closeDocument();
        }
    }

    /**
     * Exactly one meaning per instance in this file: either closePage with a message, or an
     * attachment with a message.
     */
    class PendingSlideViewParams {
        Attachment attachment;
        boolean closePage;
        String message;
    }

    /**
     * Same dispatch as PendingSlideOutHandle, but confirm opens the stored attachment instead of
     * closing the document.
     */
    private static class PendingSlideAttachmentHandle extends Handler {
        private final WeakReference<PDFUIContentInternalView> viewRef;

        PendingSlideAttachmentHandle(PDFUIContentInternalView contentView) {
            viewRef = new WeakReference<>(contentView);
        }

        @Override public void handleMessage(Message msg) {
            if (viewRef.get() == null) return;
            if (msg.what == 0)
                handleOKInternal(viewRef.get());
            else
                handleCancelInternal(viewRef.get());
        }

        private void handleCancelInternal(final PDFUIContentInternalView pdfUIContentView) {
            pdfUIContentView.slideAlertClosed();
        }

        private void handleOKInternal(final PDFUIContentInternalView pdfUIContentView) {
            pdfUIContentView.slideAlertClosed();
            pdfUIContentView.slideNextAttachment();
        }
    }

    @Override
    public void onFileOpenFailed() {
        // On dismissal, OpenFailedHandler reports the failure and finishes the activity.
        AppCompatAlertDialog.showAlert(getContext(), "错误", "打开文档失败！", "确定", new OpenFailedHandler(getEditor()));
    }

    /**
     * Captures page, scale and position before reloading so that onChildSetup can restore them.
     * Requires mDocView to be non-null. The source is NORMAL, not the stylus-save hook.
     */
    @Override
    public void onFileReload() {
        mReloadParams = new ReloadParams(getCurrentPageIndex(),
                mDocView.getScale(),
                mDocView.getViewPosition(),
                PDFViewDrawSaveEvent.NORMAL);
        // The bottom navigation is torn down now and built again from the new core in
        // onContentReady.
        getEditor().getBottomNavigationView().destroy();
    }

    @Override
    public void onFileReloaded() {
        statusChanged("文档内容已更新");
        // A reload is reported as a completed save with Action NONE, through the same
        // PDF_FILE_SAVED channel used for other saves.
        PDFDocumentAfterSaveEvent event = ((PDFEditorInternalActivity)getEditor().getActivity()).createPDFDocumentAfterSaveEvent();
        event.setAction(PDFDocumentAfterSaveEvent.Action.NONE);
        event.setSaved(true);
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_FILE_SAVED, event, getSessionId());
    }

    /**
     * Called only from onChildSetup while mReloadParams is non-null. Only a reload caused by the
     * stylus save hook re-enters free-draw mode, after a 200 ms delay. The params are always
     * cleared so later children skip the restore.
     */
    protected void onPageSetupAfterAddStamp(int page) {
        if (PDFViewDrawSaveEvent.STYLUS_SAVE_HOOK == mReloadParams.getEventSource()) {
            //恢复书写模式
            mDocView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastEvent(PDFSDKInternalEvent.SET_FREE_DRAW_MODE, new PDFViewFreeDrawModeEvent(null));
                }
            }, 200);
        }
        mReloadParams = null;
    }

    /**
     * Releases the resources of every child page view before dropping the reader. After this,
     * getCore, getFileName and getFilePath cannot be used until another open.
     */
    @Override
    public void onFileClosed() {
        mFileOps = null;
        getEditor().getBottomNavigationView().destroy();
        if (mDocView != null) {
            mDocView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    ((MuPDFView)view).releaseResources();
                }
            });
            mDocView = null;
        }
    }

    @Override
    public void onFileSaved() {
        statusChanged("文档保存成功");
    }

    /**
     * Every stamp change below is made visible by a full reload, which passes through onFileReload
     * and so keeps page, scale and position.
     */
    @Override
    public void onStampDeleted(StampDeleteResult result) {
        if (mFileOps != null) {
            mFileOps.reload();
        }
    }

    @Override
    public void onStampUpdated() {
        if (mFileOps != null) {
            mFileOps.reload();
        }
    }

    @Override
    public void onStampToPageRegionProgress(int progress, int total, String stampId) {
    }

    @Override
    public void onStampToPageRegionComplete() {
        if (mFileOps != null) {
            mFileOps.reload();
        }
    }

    @Override
    public void onStampSliceAddComplete() {
        if (mFileOps != null) {
            mFileOps.reload();
        }
    }

    @Override
    public void onStampSliceAdded(int page, String stampId) {

    }

    @Override
    public void onAuthenticateFailed() {
        statusChanged("文档密码错误");
    }

    /**
     * No-op hook for subclasses, called after the custom data of a tapped stamp has been fetched.
     */
    protected void onStampTaped(int page, float x, float y, CustomData[] customData) {}

    public PDFFileOps getFileOps() {
        return mFileOps;
    }

    public MuPDFCore getCore() {
        return mFileOps.getCore();
    }

    public MuPDFPageView getCurrentPageView() {
        return (MuPDFPageView) mDocView.getDisplayedView();
    }

    public int getCurrentPageIndex() {
        return mDocView.getDisplayedViewIndex();
    }

    /**
     * Reports Viewing when no reader exists, for example before the first open or after close.
     */
    public PDFReaderMode getCurrentPageMode() {
        if (mDocView == null) {
            return PDFReaderMode.Viewing;
        }
        return mDocView.getViewMode();
    }

    /**
     * Falls back to a scale of 1.0 when no page view is displayed.
     */
    public float getPageScale() {
        MuPDFPageView pageView = (MuPDFPageView) mDocView.getDisplayedView();
        return pageView != null ? pageView.getPageScale() : 1.0f;
    }

    /**
     * Horizontal margin of a page that is narrower than the content frame. A 900 px page in a 1080
     * px frame gives 90, and a page as wide or wider gives 0.
     */
    public int getPageOffset() {
        MuPDFPageView pageView = (MuPDFPageView) mDocView.getDisplayedView();
        int pageWidth = pageView.getWidth();
        int displayWidth = mViewContent.getWidth();
        if (pageWidth < displayWidth) {
            return (displayWidth - pageWidth)/2;
        }
        return 0;
    }

    public String getFileName() {
        return mFileOps.getFileName();
    }

    /**
     * The main document reports the title from the editor params. Attachments, or a missing editor
     * or params, fall back to the name held by the file ops.
     */
    public String getOriginalFileName() {
        PDFUIEditor editor = getEditor();
        if (!isAttachmentView() && editor != null) {
            Params params = editor.getDocumentParams();
            if (params != null) return params.getDocumentTitle();
        }
        return getFileName();
    }

    public String getFilePath() {
        return mFileOps.getFilePath();
    }

    public MuPDFReaderView getMuPDFReaderView() {
        return mDocView;
    }

    /**
     * Message 0 deletes the selected annotation on the current page, and 1 deselects it. It needs
     * a displayed page view when a message arrives.
     */
    static class AnnotationSelectionHandler extends Handler {
        WeakReference<PDFUIContentInternalView> ref;

        AnnotationSelectionHandler(PDFUIContentInternalView contentView) {
            ref = new WeakReference<>(contentView);
        }

        @Override public void handleMessage(Message msg) {
            if (ref == null || ref.get() == null) return;
            PDFUIContentInternalView contentView = ref.get();
            switch (msg.what) {
                case 0:
                    contentView.getCurrentPageView().deleteSelectedAnnotation();
                    break;
                case 1:
                    contentView.getCurrentPageView().deselectAnnotation();
                    break;
            }
        }
    }

    /**
     * Runs when the open-failure dialog is dismissed. It broadcasts PDF_FILE_OPEN_FAILED with the
     * path and the last error, or a new IOException when no file ops exist, then finishes the
     * activity. The reference is cleared, so later messages do nothing.
     */
    private static class OpenFailedHandler extends Handler {

        private WeakReference<PDFUIEditor> editorRef;

        OpenFailedHandler(PDFUIEditor editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (editorRef == null || editorRef.get() == null)
                return;
            PDFUIEditor editor = editorRef.get();
            Activity activity = editor.getActivity();
            if (activity != null) {
                PDFUIContentView contentView = editor.getContentView();
                if (contentView != null) {
                    PDFFileOps fileOperator = contentView.getFileOps();
                    Throwable throwable = fileOperator != null ? fileOperator.getLastError() : new IOException();
                    InternalIntents.broadcastSync(activity, InternalEventType.TypeName.PDF_FILE_OPEN_FAILED,
                            new PDFDocumentOpenFailedEvent(contentView.getFilePath(), throwable), editor.getSessionId());
                }
                activity.finish();
            }
            editorRef.clear();
        }
    }

    /**
     * Reads every page's image ids off the UI thread and parses each one's custom data as stamp
     * data. onPostExecute, which runs on the UI thread, hands the result to the handler.
     */
    private static class StampInfoRetrieveTask extends AsyncTask<Void, Void, Map<Integer, SparseArray<PDFStampItem>>> {

        final WeakReference<PDFFileOps> ref;
        final StampsRetrievedHandler handler;

        private StampInfoRetrieveTask(PDFFileOps fileOperator, StampsRetrievedHandler handler) {
            ref = new WeakReference<>(fileOperator);
            this.handler = handler;
        }

        @Override
        protected void onPostExecute(Map<Integer, SparseArray<PDFStampItem>> stampMap) {
            super.onPostExecute(stampMap);
            if (handler != null) {
                PDFStampsRetrievedEvent event = new PDFStampsRetrievedEvent();
                event.setStampMap(stampMap);
                // The map is attached both as the message object and, wrapped in an event, in the
                // bundle. The handler is called directly, so delivery is synchronous, and it reads
                // only the bundle.
                Message message = Message.obtain(null, 0, stampMap);
                Bundle bundle = new Bundle();
                bundle.putParcelable("DataRetrieved", event);
                message.setData(bundle);
                handler.handleMessage(message);
            }
            ref.clear();
        }

        @Override
        protected Map<Integer, SparseArray<PDFStampItem>> doInBackground(Void... voids) {
            Map<Integer, SparseArray<PDFStampItem>> dataMap = new ArrayMap<>();
            // If the file ops were collected before the task ran, an empty map is returned.
            if (ref.get() == null) return dataMap;
            PDFFileOps fileOp = ref.get();
            if (fileOp != null) {
                MuPDFCore core = fileOp.getCore();
                if (core == null) {
                    return dataMap;
                }
                int countPages = core.countPages();
                for (int pageIndex = 0; pageIndex < countPages; pageIndex++) {
                    SparseArray<PDFStampItem> stampArray = new SparseArray<>();
                    String[] imageIds = core.listImageIdInternal(pageIndex);
                    if (imageIds != null && imageIds.length > 0) {
                        for (int i = 0; i < imageIds.length; i += 1) {
                            String imageId = imageIds[i];
                            if (imageId == null)
                                continue;

                            // Entries whose data fails to parse are skipped. That leaves gaps in
                            // the SparseArray, which is keyed by position in the id list and not
                            // by a running count.
                            byte[] buffer = core.getCustomData(pageIndex, imageId);
                            PDFStampData stampData = null;
                            try {
                                stampData = new PDFStampData();
                                stampData.read(buffer);

                            } catch (IOException e) {
                                stampData = null;
                                e.printStackTrace();
                            }

                            if (stampData != null) {
                                PDFStampItem stamp = new PDFStampItem();
                                stamp.setData(stampData);
                                stamp.setPage(pageIndex);
                                String serialNumber = imageId;
                                // An "img" prefix is stripped to get the serial number. Ids
                                // ["img12", null, "img30"] give keys 0 and 2 with serials "12" and
                                // "30", and an id without the prefix is kept whole.
                                if (imageId.startsWith("img")) {
                                    serialNumber = imageId.substring(3);
                                }
                                stamp.setSerialNumber(serialNumber);
                                stampArray.put(i, stamp);
                            }
                        }
                    }
                    // Every page gets an entry, even one with no stamps, so the map size equals
                    // the page count.
                    dataMap.put(pageIndex, stampArray);
                }
            }
            return dataMap;
        }
    }

    /**
     * Snapshot of the viewer state restored after a reload. eventSource decides whether free-draw
     * mode comes back, and toString leaves it out.
     */
    static class ReloadParams implements PDFFileOps.FileReloadParams {
        int page;
        float scale;
        PointF position;
        int eventSource;

        ReloadParams(int pageIndex, float scale, PointF position, int source) {
            this.page = pageIndex;
            this.scale = scale;
            this.position = position;
            eventSource = source;
        }

        /**
         * Page 0 at scale 1 at the origin, marked as a NORMAL reload.
         */
        public static ReloadParams empty() {
            return new ReloadParams(0, 1.0f, new PointF(0f, 0f), PDFViewDrawSaveEvent.NORMAL);
        }

        @Override
        public int getPage() {
            return page;
        }

        public int getEventSource() {
            return eventSource;
        }

        @Override
        public float getScale() {
            return scale;
        }

        @Override
        public PointF getViewPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "ReloadParams{" +
                    "page=" + page +
                    ", scale=" + scale +
                    ", position=" + position +
                    '}';
        }

        /**
         * Copies the fields, but the copy shares the same PointF object as the original.
         */
        public ReloadParams copy() {
            return new ReloadParams(page, scale, position, eventSource);
        }
    }

    /**
     * Forwards the stamps event through PDFInternalIntents as STAMP_DATA_RETRIEVED for the
     * editor's session. The reference is cleared after the first message, so any later message is
     * ignored.
     */
    private static class StampsRetrievedHandler extends Handler {

        private WeakReference<PDFUIEditor> editorRef;

        StampsRetrievedHandler(PDFUIEditor editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (editorRef == null || editorRef.get() == null)
                return;
            final PDFUIEditor editor = editorRef.get();
            Activity activity = editor.getActivity();
            if (activity != null) {
                PDFUIContentView contentView = editor.getContentView();
                if (contentView != null) {
                    Bundle data = msg.getData();
                    PDFStampsRetrievedEvent event = data.getParcelable("DataRetrieved");
                    if (event != null) {
                        PDFInternalIntents.broadcastSync(editor.getActivity(),
                                PDFSDKInternalEvent.STAMP_DATA_RETRIEVED, event, editor.getSessionId());
                    }
                }
            }
            editorRef.clear();
        }
    }
}
