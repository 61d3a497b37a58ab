/*
 * Shows a list of stroke items as thumbnails in a RecyclerView and reports taps to a listener.
 * Each bind stores the item in its holder, starts a background decode of the item's data file, and
 * marks the row selected only when the item equals the listener's getSelected(). A tap on the row
 * or its image toggles the highlight, forwards the item to the listener and rebinds every row. The
 * selection is therefore recomputed from the listener rather than kept in the views.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtania.app.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evtania.app.pdfkit.core.util.concurrent.AsyncTask;
import com.evtania.app.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link StrokesItem} and makes a call to the
 * specified {@link StrokesGridFragment.StrokesViewListener}.
 */
public class StrokesItemRecyclerViewAdapter extends RecyclerView.Adapter<StrokesItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount follows the caller's list. Changes to that
     * list need a notify call before they appear.
     */
    private final List<StrokesItem> mValues;
    private final StrokesGridFragment.StrokesViewListener mListener;

    StrokesItemRecyclerViewAdapter(List<StrokesItem> items, StrokesGridFragment.StrokesViewListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rhmo_user_defined_strokes_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item must be stored before setupThumbnail, which reads its data file.
        holder.mItem = mValues.get(position);
        holder.setupThumbnail();

        holder.mView.setTag(position);
        // Both branches are needed because holders are recycled: without the else, a reused row
        // would keep the highlight of the item it showed before.
        if (mListener != null &&
                holder.mItem.equals(mListener.getSelected())) {
            holder.mView.setSelected(true);
        } else {
            holder.mView.setSelected(false);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggle is only immediate feedback. When a listener exists,
                // notifyDataSetChanged rebinds all rows and the check against getSelected()
                // decides the final state.
                holder.mView.setSelected(!holder.mView.isSelected());
                if (null != mListener) {
                    mListener.onClick(holder.mItem);
                    notifyDataSetChanged();
                }
            }
        };

        holder.mView.setOnClickListener(clickListener);
        holder.mImageView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        StrokesItem mItem;
        SubsamplingScaleImageView mImageView;

        ViewHolder(View view) {
            super(view);
            this.mView = view;
            this.mView.setSelected(false);
        }

        /**
         * Runs on every bind, so a fresh decode task starts each time a row is shown.
         */
        void setupThumbnail() {
            mImageView = (SubsamplingScaleImageView) mView.findViewById(R.id.strokes_thumbnail_image);

            new SignatureDecoder(mImageView).execute(mItem.getDataFile());
        }
    }

    class SignatureDecoder extends AsyncTask<File, Void, Bitmap> {
        private SubsamplingScaleImageView mImageView;

        public SignatureDecoder(SubsamplingScaleImageView imageView) {
            this.mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(File... files) {
            return ImageUtils.decodeStrokeFile(files[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Null or recycled bitmaps are dropped, and the view keeps whatever image it already
            // had.
            if (null == bitmap || bitmap.isRecycled()) return;

            ImageSource imageSource = ImageSource.bitmap(bitmap);
            mImageView.setImage(imageSource);
        }
    }

}
