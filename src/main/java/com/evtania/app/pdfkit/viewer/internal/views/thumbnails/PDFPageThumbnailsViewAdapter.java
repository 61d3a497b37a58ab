/*
 * Supplies a RecyclerView with one item per page of a MuPDFCore document, each showing a
 * page-number label and a thumbnail rendered in the background. The core is held weakly, and the
 * page count is read from it at construction and in setPDFCore. Binding a holder cancels that
 * holder's previous render and starts a new one into a bitmap the holder reuses. All thumbnails
 * share one preview size, computed from page 0 the first time a holder binds with a live core.
 * Clicks report the holder's zero-based page index, and the highlight index decides which label
 * gets the highlighted background.
 */
package com.evtania.app.pdfkit.viewer.internal.views.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.util.concurrent.CancellableAsyncTask;
import com.evtania.app.pdfkit.core.util.concurrent.MuPDFCancellableTaskDefinition;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.utils.UIHelper;

import java.lang.ref.WeakReference;

/**
 * 用于装入PDF文件页面的缩略图
 */
public class PDFPageThumbnailsViewAdapter extends RecyclerView.Adapter<PDFPageThumbnailsViewAdapter.ThumbnailsViewHolder> {

    /**
     * Cached page count. Only countPages updates it, so a change in the document shows only after
     * setPDFCore.
     */
    private int mPagesCount = 0;
    private WeakReference<MuPDFCore> mPDFCore;
    /**
     * Thumbnail size in pixels, shared by every holder. It stays null until the first bind that
     * has a live core.
     */
    private Point mPreviewSize;
    /**
     * Zero-based page whose label gets the highlight background. It defaults to 0, so page 1 is
     * highlighted until another index is set.
     */
    private int mHighlightIndex;

    private OnPDFPageThumbnailEvents mListener;

    /**
     * The page count is read right away, so getItemCount is valid before any row is bound.
     */
    PDFPageThumbnailsViewAdapter(PDFUIEditor editor, MuPDFCore core, OnPDFPageThumbnailEvents listener) {
        mPDFCore = new WeakReference<>(core);
        mListener = listener;
        countPages();
    }

    /**
     * Replaces the core, recounts the pages and rebinds every row. The cached preview size is
     * kept, so it still comes from the first core's page 0.
     */
    void setPDFCore(MuPDFCore core) {
        mPDFCore = new WeakReference<>(core);
        countPages();
        notifyDataSetChanged();
    }

    public void destroy() {
        if (mPDFCore != null) {
            mPDFCore.clear();
        }
    }

    /**
     * Runs once and scales page 0 to a fixed height of 172 dp, keeping its aspect ratio. For
     * example, if 172 dp is 430 px and page 0 is 612 × 792, then ratio = 792 / 430 ≈ 1.842 and
     * width = round(612 / 1.842) = 332, giving 332 × 430. Every page uses this size, whatever its
     * own proportions.
     */
    private void calculatePreviewSize(MuPDFCore pdfCore) {
        if (mPreviewSize == null && pdfCore != null) {
            mPreviewSize = new Point();
            int height = UIHelper.convertDpToPx(172);
            PointF pageSize = pdfCore.getPageSize(0);
            float ratio = pageSize.y / (float) height;
            mPreviewSize.x = Math.round(pageSize.x / ratio);
            mPreviewSize.y = height;
        }
    }

    @NonNull
    @Override
    public ThumbnailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rhmo_pdf_page_thumbnail, parent, false);
        return new ThumbnailsViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailsViewHolder holder, int position) {
        // createThumbnail sets holder.mItem, which the click listener below reports. If
        // createThumbnail returns early because the core is gone, mItem keeps the index it held
        // before.
        holder.createThumbnail(position);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickThumbnailView(holder.mItem);
                }
            }
        };
        holder.mIndexView.setOnClickListener(clickListener);
        holder.mImageView.setOnClickListener(clickListener);
    }

    /**
     * Reading through the weak reference means a collected core gives zero pages and so an empty
     * list.
     */
    private void countPages() {
        MuPDFCore muPDFCore = mPDFCore.get();
        if (muPDFCore == null) {
            mPagesCount = 0;
        } else {
            mPagesCount = muPDFCore.countPages();
            System.out.println("页面数为 = " + mPagesCount);
        }
    }

    @Override
    public int getItemCount() {
        return mPagesCount;
    }

    /**
     * Only stores the index and redraws nothing. The new highlight appears when rows are next
     * bound, or when a holder's highlight methods are called.
     */
    void setHighlightIndex(int highlightIndex) {
        this.mHighlightIndex = highlightIndex;
    }

    class ThumbnailsViewHolder extends RecyclerView.ViewHolder {

        int mItem;
        ImageView mImageView;
        TextView mIndexView;
        Bitmap mPreview;
        /**
         * Weak reference to the owning adapter, from which createThumbnail reads the core and the
         * highlight index.
         */
        WeakReference<PDFPageThumbnailsViewAdapter> mAdapter;

        /**
         * The render in flight for this holder, kept so that a rebind can cancel it before
         * starting another.
         */
        private CancellableAsyncTask<Integer, Void> mDrawPreview;

        ThumbnailsViewHolder(View v, PDFPageThumbnailsViewAdapter adapter) {
            super(v);
            mImageView = v.findViewById(R.id.rhmo_thumbnail_image);
            mIndexView = v.findViewById(R.id.rhmo_thumbnail_index);
            mAdapter = new WeakReference<>(adapter);
        }

        void clearHighlight() {
            mIndexView.setBackgroundResource(R.drawable.rhmo_page_thumbnail_index_bg);
        }

        void highlight() {
            mIndexView.setBackgroundResource(R.drawable.rhmo_page_thumbnail_index_highlight_bg);
        }

        void createThumbnail(int position) {
            // Without an adapter or a live core, the holder is left as it was, keeping its
            // previous label and image.
            if (mAdapter == null || mAdapter.get() == null) { return; }
            PDFPageThumbnailsViewAdapter adapter = mAdapter.get();
            MuPDFCore muPDFCore = adapter.mPDFCore.get();
            if (muPDFCore == null) {
                return;
            }
            mItem = position;
            mIndexView.setText(String.valueOf(position + 1));
            // The placeholder fills the row until the background render finishes, so the bitmap
            // from an earlier binding is not shown in the meantime.
            mImageView.setImageResource(R.drawable.thumbnail_placeholder);
            if (position == adapter.mHighlightIndex) {
                mIndexView.setBackgroundResource(R.drawable.rhmo_page_thumbnail_index_highlight_bg);
            } else {
                mIndexView.setBackgroundResource(R.drawable.rhmo_page_thumbnail_index_bg);
            }
            // Reads the outer adapter's shared size, which is computed once here and then reused
            // by every holder.
            if (mPreviewSize == null) {
                calculatePreviewSize(muPDFCore);
            }

            // 取消之前的缩略图绘制任务。
            if (mDrawPreview != null) {
                mDrawPreview.cancel();
                mDrawPreview = null;
            }

            MuPDFCancellableTaskDefinition drawPageTask = getDrawPageTask(muPDFCore);
            mDrawPreview = new CancellableAsyncTask<Integer, Void>(drawPageTask) {
                @Override
                public void onPostExecute(Void result) {
                    // Runs after the background render and shows the holder's bitmap, which
                    // doInBackground filled in place.
                    mImageView.setImageBitmap(mPreview);
                }
            };
            mDrawPreview.execute(mItem);
        }

        private MuPDFCancellableTaskDefinition<Integer, Void> getDrawPageTask(final MuPDFCore muPDFCore) {
            // Returns null when no size is known. That does not occur from createThumbnail, which
            // has just computed the size from a live core.
            if (mPreviewSize == null) {
                return null;
            }
            // 异步渲染缩略图
            MuPDFCancellableTaskDefinition<Integer, Void> task = null;
            if (muPDFCore != null) {
                task = new MuPDFCancellableTaskDefinition<Integer, Void>(muPDFCore) {
                    @Override
                    public Void doInBackground(MuPDFCore.Cookie cookie, Integer... params) {
                        // Each holder allocates one bitmap on first use and reuses it on later
                        // binds, creating a new one only if it has been recycled.
                        if (mPreview == null || mPreview.isRecycled()) {
                            mPreview = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y,
                                    Bitmap.Config.ARGB_8888);
                        }
                        // Renders page params[0], which is the position passed to execute. It
                        // passes the preview size as both dimensions and extent with a 0,0 origin,
                        // and forwards the task's cookie.
                        muPDFCore.drawPage(mPreview, params[0], mPreviewSize.x, mPreviewSize.y,
                                0, 0, mPreviewSize.x, mPreviewSize.y, cookie);
                        return null;
                    }
                };
            }
            return task;
        }
    }

}
