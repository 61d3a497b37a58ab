/*
 * Shows the stamp tab of the PDF editor's navigation bar, with four buttons. The sides button
 * renders three neighbouring pages on a background MuPDF task, writes each as a PNG file and then
 * opens StampsStyleChooser with those files and the page geometry. The batch-save, exit and clear
 * buttons only broadcast internal events. mDrawPreview is shared by the click handler and
 * onDetach, so a click cancels an earlier render and detaching cancels any render still running.
 * The strokes item passed to newInstance is read back in onViewCreated and forwarded to the
 * chooser.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.util.concurrent.CancellableAsyncTask;
import com.evtania.app.pdfkit.core.util.concurrent.MuPDFCancellableTaskDefinition;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampBatchSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampPositionChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIContentView;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampsStyleChooser;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.ImageUtils;
import com.evtania.app.utils.UIHelper;

import java.io.File;
import java.util.UUID;

public class PDFNavStampTabFragment extends PlaceholderFragment {

    private PDFNavTabButton mStampSides;
    private PDFNavTabButton mCloseStamp;
    private PDFNavTabButton mClearStamp;
    private PDFNavTabButton mStampAll;

    private ProgressDialog mPreviewLoadingDialog;

    /**
     * Filled from the "strokes" argument in onViewCreated and stays null when the fragment has no
     * arguments; it is sent to the chooser as is.
     */
    private StrokesItem mStrokesItem;

    /**
     * Holds the most recent event that handleInternalMessage delivers; each new event replaces the
     * last one.
     */
    private PDFStampPositionChangedEvent mLastPositionEvt;

    // Kept across clicks so a new click can cancel a render that is still running, and so
    // onDetach can cancel it.
    private CancellableAsyncTask<Integer, File[]> mDrawPreview;

    /**
     * The "strokes" key must match the key onViewCreated reads and the extra name the chooser
     * receives.
     */
    public static PDFNavStampTabFragment newInstance(StrokesItem strokesItem){
        PDFNavStampTabFragment fragment = new PDFNavStampTabFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("strokes", strokesItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @LayoutRes
    protected int layout() {
        return R.layout.rhmo_pdf_editor_nav_tab_stamp;
    }

    /**
     * Every other event is ignored; the cast assumes the broadcaster pairs this event with a
     * PDFStampPositionChangedEvent.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent event, Parcelable message) {
        if (PDFSDKInternalEvent.STAMP_POSITION_CHANGED.equals(event)){
            onPDFStampPositionChangedEvent((PDFStampPositionChangedEvent) message);
        }
    }

    @Override
    public void onDetach() {
        // A preview still rendering would start the chooser from a detached fragment.
        if (null != mDrawPreview){
            mDrawPreview.cancel();
            mDrawPreview = null;
        }
        UIHelper.destroyNavButtons(mStampAll,
                mStampSides,
                mClearStamp,
                mCloseStamp);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStampSides = view.findViewById(R.id.stamp_sides);
        mStampAll = view.findViewById(R.id.stamp_all);
        mCloseStamp = view.findViewById(R.id.close_stamp);
        mClearStamp = view.findViewById(R.id.clear_stamp);
        mStampSides.setIcon(R.drawable.ic_rhmo_stamp_pages_sides);
        mStampSides.setText(R.string.rhmo_label_stamp_sides);
        mStampSides.setActionListener(new PDFNavTabButton.ActionListenerAdapter(){
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                if (getActivity() instanceof PDFEditorMainActivity) {

                    PDFUIContentView uiContentView = ((PDFEditorMainActivity) getActivity()).getContentView();

                    if (uiContentView != null) {

                        if (uiContentView.getFileOps() != null){
                            // Cancelling the previous task means at most one onPostExecute in this
                            // fragment can start the chooser.
                            if (null != mDrawPreview){
                                mDrawPreview.cancel();
                                mDrawPreview = null;
                            }
                            final MuPDFCore core = uiContentView.getFileOps().getCore();
                            final int index = uiContentView.getCurrentPageIndex();
                            // pageSize and previewSize are shared by all three drawPreview calls,
                            // and each call overwrites them. After the run they hold the right
                            // page's values, so "pages_size" and "pages_scale" describe that page.
                            final PointF pageSize = new PointF();
                            final Point previewSize = new Point();

                            // The preview files are written to the signatures directory, where
                            // each click adds three new files under random names.
                            final File cacheDir = AppStorages.of(getActivity()).getSignaturesDir();

                            final MuPDFCancellableTaskDefinition<Integer, File[]> def = new MuPDFCancellableTaskDefinition<Integer, File[]>(core) {
                                @Override
                                public File[] doInBackground(MuPDFCore.Cookie cookie, Integer... params) {

                                    // Widths below 512 are raised to 512; the caller passes 1024,
                                    // so previews are 1024 pixels wide.
                                    int targetWidth = params[0] >= 512 ? params[0] : 512;

                                    int currentPage, leftPage, rightPage;

                                    // Page 0 has no previous page, so the window shifts to pages
                                    // 0, 1, 2 and the center preview is page 1, not the current
                                    // page. A page past the last one is drawn as the last page.
                                    int lastPage = core.countPages() - 1;
                                    // With 10 pages, index 5 gives 4, 5, 6 and index 9 gives 8, 9,
                                    // 9. With a single page, index 0 gives 0, 0, 0.
                                    if (index == 0){
                                        leftPage = 0;
                                        currentPage = Math.min(1, lastPage);
                                        rightPage = Math.min(2, lastPage);
                                    }else {
                                        leftPage = index - 1;
                                        currentPage = index;
                                        rightPage = Math.min(index + 1, lastPage);
                                    }

                                    File leftPreview = drawPreview(leftPage, targetWidth, cookie);
                                    File centerPreview = drawPreview(currentPage, targetWidth, cookie);
                                    File rightPreview = drawPreview(rightPage, targetWidth, cookie);

                                    return new File[]{leftPreview, centerPreview, rightPreview};
                                }

                                // Runs on the worker thread and blocks for the render and the PNG
                                // write.
                                private File drawPreview(int pageNo, int targetWidth, MuPDFCore.Cookie cookie){
                                    // each preview gets its own file so the three pages don't overwrite each other
                                    File bitmapFile = new File(cacheDir, UUID.randomUUID() + ".png");
                                    PointF srcSize = core.getPageSize(pageNo);
                                    pageSize.set(srcSize.x, srcSize.y);
                                    // The height keeps the page's aspect ratio: a 612 by 792 page
                                    // at width 1024 gives scaleRatio 0.5977 and a height of
                                    // round(1325.18) = 1325.
                                    float scaleRatio = srcSize.x / targetWidth;
                                    previewSize.x = targetWidth;
                                    previewSize.y = Math.round(srcSize.y / scaleRatio);
                                    Bitmap bitmap = Bitmap.createBitmap(previewSize.x, previewSize.y, Bitmap.Config.ARGB_8888);
                                    // The patch covers the whole bitmap from the origin, so the
                                    // entire page is drawn into it; the cookie lets the core abort
                                    // the render when the task is cancelled.
                                    core.drawPage(bitmap, pageNo, previewSize.x, previewSize.y, 0, 0, previewSize.x, previewSize.y, cookie);
                                    ImageUtils.saveToDisk(bitmap, bitmapFile);
                                    // The bitmap is only needed until it is saved, and recycling
                                    // frees its pixel memory straight away instead of waiting for
                                    // garbage collection.
                                    bitmap.recycle();
                                    return bitmapFile;
                                }
                            };
                            mDrawPreview = new CancellableAsyncTask<Integer, File[]>(def){
                                @Override
                                public void onPostExecute(File[] pagesPreview) {
                                    // The dialog is dismissed before the chooser starts so it does
                                    // not stay over the new screen.
                                    hidePreviewLoadingDialog();
                                    statusChanged("转存批注成功");
                                    Intent stamperIntent = new Intent(getContext(), StampsStyleChooser.class);
                                    stamperIntent.putExtra("strokes", mStrokesItem);
                                    // The array order left, center, right comes from
                                    // doInBackground and maps one-to-one to these three extras.
                                    stamperIntent.putExtra("strokes_file_left", pagesPreview[0]);
                                    stamperIntent.putExtra("strokes_file_center", pagesPreview[1]);
                                    stamperIntent.putExtra("strokes_file_right", pagesPreview[2]);
                                    stamperIntent.putExtra("pages_size", pageSize);
                                    stamperIntent.putExtra("pages_count", core.countPages());
                                    // This is targetWidth divided by page width, the inverse of
                                    // scaleRatio: 1024 / 612 is about 1.673 for the example above.
                                    stamperIntent.putExtra("pages_scale", previewSize.x / pageSize.x);
                                    if (getActivity() instanceof PDFEditorMainActivity) {
                                        // The session id extra is added only when the host is the
                                        // editor activity.
                                        stamperIntent.putExtra("session_id", ((PDFEditorMainActivity) getActivity()).getSessionId());
                                    }
                                    startActivity(stamperIntent);
                                }
                            };
                            // The spinner is shown before execute, so it is up for the whole
                            // render.
                            showPreviewLoadingDialog();
                            mDrawPreview.execute(new Integer[]{1024});
                        }

                    }

                }
            }
        });
        mStampAll.setText(R.string.rhmo_label_stamp_pages);
        mStampAll.setIcon(R.drawable.ic_rhmo_stamp_pages);
        mStampAll.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                // The fragment's class name is sent as part of the batch-save event.
                broadcastEvent(PDFSDKInternalEvent.CONTENT_STAMP_BATCH_SAVE, new PDFStampBatchSaveEvent(getClass().getName()));
            }
        });
        mCloseStamp.setIcon(R.drawable.ic_close_black_24dp);
        mCloseStamp.setText(R.string.rhmo_exit_stamp);
        mCloseStamp.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE, new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
            }
        });
        mClearStamp.setText(R.string.rhmo_clear_selected);
        mClearStamp.setIcon(R.drawable.ic_block_black_24dp);
        mClearStamp.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE, new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.CLEAR));
            }
        });
        // The strokes item is read after the listeners are set, which is fine because the sides
        // listener reads mStrokesItem only at click time.
        Bundle arguments = getArguments();
        if (arguments != null){
            mStrokesItem = arguments.getParcelable("strokes");
        }
    }

    @Override
    public String getTitle() {
        return "图 章";
    }

    private void showPreviewLoadingDialog() {
        // Any earlier dialog is dismissed first, so a second call never leaves one on screen with
        // no reference to it.
        hidePreviewLoadingDialog();
        mPreviewLoadingDialog = new ProgressDialog(getContext());
        mPreviewLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPreviewLoadingDialog.setMessage("请稍后");
        mPreviewLoadingDialog.setIndeterminate(true);
        // Touches outside the spinner do not close it; only hidePreviewLoadingDialog removes it in
        // this class.
        mPreviewLoadingDialog.setCanceledOnTouchOutside(false);
        mPreviewLoadingDialog.show();
    }

    private void hidePreviewLoadingDialog() {
        if (mPreviewLoadingDialog != null) {
            mPreviewLoadingDialog.dismiss();
            mPreviewLoadingDialog = null;
        }
    }
    public void onPDFStampPositionChangedEvent(PDFStampPositionChangedEvent event){
        mLastPositionEvt = event;
    }
}
