/*
 * Cuts a decoded signature bitmap into slices and places one slice per page against a page edge. A
 * paging stamp spreads the slices over the stamp's page count, while a two-half stamp alternates
 * sides over the whole document. doInBackground decodes the bitmap, picks the layout from the
 * slice style, then saves and signals completion. pagingStamp sizes the slices and
 * pagingStampInternal cuts and places them; symSide does the half split, and calculateOrder turns
 * an edge and vertical position into page bounds. One PDFStampData is rewritten and serialized for
 * each placed slice, and onPostExecute recycles the bitmap.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampSlice;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.utils.ImageUtils;
import com.evtania.app.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AddStampToPageSidesTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Decoded in doInBackground and recycled in onPostExecute; every slice is cut from it.
     */
    private Bitmap signature;
    /**
     * One instance is reused for every slice: its bounds and time are overwritten and serialized
     * before each attach, so each page's data describes only its own slice.
     */
    private PDFStampData properties;
    private StampSlice stamp;
    private StrokesItem strokesItem;
    private WeakReference<PDFFileOps> ops;
    private String currentStampId;

    public AddStampToPageSidesTask(PDFFileOps fileOps, StrokesItem sign, StampSlice stamp, PDFStampData properties) {
        this.ops = new WeakReference<>(fileOps);
        this.properties = properties;
        this.strokesItem = sign;
        this.stamp = stamp;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (ops != null) {
            PDFFileOps fileOps = ops.get();
            if (fileOps != null) {
                fileOps.getCallback().onStampSliceAdded(values[0], currentStampId);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (ops == null || ops.get() == null) {
            return null;
        }

        PDFFileOps fileOps = ops.get();
        MuPDFCore core = fileOps.getCore();
        if (core != null && stamp != null) {
            File dataFile = strokesItem.getDataFile();
            if (dataFile != null && dataFile.exists()) {
                // Image placeholders are decoded as plain image files; other items go through the
                // stroke decoder.
                this.signature = strokesItem.isImagePlaceHolder() ?
                        ImageUtils.decodeFile(dataFile) : ImageUtils.decodeStrokeFile(strokesItem.getDataFile());
                switch (stamp.getStyle()) {
                    case PAGING_STAMP:
                        // False means a slice width came out as zero; the task then reports
                        // failure and returns without saving or signalling completion.
                        if (!pagingStamp(core)) {
                            fileOps.getCallback().onStampSliceAddFailed("添加批注失败");
                            return null;
                        }
                        break;
                    case SYM_ON_SIDE:
                        symSide(core);
                        break;
                    default:
                        break;
                }
            }
            // Published as a final value apart from the 1-based page counts. This step runs even
            // when the data file is missing, so the document is then saved and completion reported
            // with nothing added.
            publishProgress(-200);
            core.save();
            fileOps.getCallback().onStampSliceAddComplete();
        }

        return null;
    }


    /**
     * Derives slice widths from the bitmap width. With a head share, the head takes that
     * percentage and the rest is split over the other pages: width 300, head 20 and 4 pages give
     * head 60 and body 240 / 3 = 80. Without a head, 300 over 4 pages gives 75. Integer division
     * gives 0 for a narrow bitmap, which returns false.
     */
    private boolean pagingStamp(MuPDFCore core) {

        int width = this.signature.getWidth();
        if (stamp.getHeadSliceWidth() != 0) {
            int headWidth = Math.round(width * (stamp.getHeadSliceWidth() / 100F));
            int bodyWidth = (Math.round(width - headWidth) / Math.max(1, stamp.getPageCount() - 1));
            if (bodyWidth == 0) {
                return false;
            }
            pagingStampInternal(headWidth, bodyWidth, core);
        } else {
            int bodyWidth = Math.round(width / stamp.getPageCount());
            if (bodyWidth == 0) {
                return false;
            }
            pagingStampInternal(0, bodyWidth, core);
        }
        return true;
    }

    private void pagingStampInternal(int headWidth, int bodyWidth, MuPDFCore core) {
        boolean noHead = headWidth == 0;
        for (int i = 0; i < stamp.getPageCount(); i++) {
            Bitmap slice = null;
            // This local shadows the stamp field, so the slice settings are read through
            // this.stamp inside the loop.
            byte[] stamp = null;
            Rect bounds = null;

            // Without a head, clockwise cuts from the right end moving left and places each slice
            // on the left edge. The other direction cuts from the left end and uses the right
            // edge. Width 300, body 75, clockwise: page 0 starts at 225, which minusX pulls to
            // 224; page 1 starts at 150.
            if (noHead) {
                if (this.stamp.getDirection() == StampSlice.Direction.CLOCKWISE) {
                    int startX = this.signature.getWidth() - ((i + 1) * bodyWidth);
                    startX = minusX(startX, bodyWidth, this.signature.getWidth());
                    slice = Bitmap.createBitmap(this.signature, startX, 0, bodyWidth, this.signature.getHeight());
                    stamp = ImageUtils.toByteArray(slice);
                    bounds = calculateOrder(StampSlice.Order.LEFT, slice);
                } else {
                    int startX = i * bodyWidth;
                    startX = minusX(startX, bodyWidth, this.signature.getWidth());
                    slice = Bitmap.createBitmap(this.signature, startX, 0, bodyWidth, this.signature.getHeight());
                    stamp = ImageUtils.toByteArray(slice);
                    bounds = calculateOrder(StampSlice.Order.RIGHT, slice);
                }
            } else {
                if (this.stamp.getDirection() == StampSlice.Direction.CLOCKWISE) {
                    // Clockwise with a head: page 0 gets the rightmost headWidth columns and later
                    // pages step left from there, clamped at 0, all on the right edge. Width 300,
                    // head 60, body 80: pages 1 to 3 start at 160, 80 and 0.
                    if (i == 0) {
                        slice = Bitmap.createBitmap(this.signature,
                                this.signature.getWidth() - headWidth,
                                0, headWidth,
                                this.signature.getHeight());
                        stamp = ImageUtils.toByteArray(slice);
                        bounds = calculateOrder(StampSlice.Order.RIGHT, slice);
                    } else {
                        int startX = this.signature.getWidth() - i * bodyWidth - headWidth;
                        startX = Math.max(0, startX);
                        startX = minusX(startX, bodyWidth, this.signature.getWidth());
                        slice = Bitmap.createBitmap(this.signature, startX, 0, bodyWidth, this.signature.getHeight());
                        stamp = ImageUtils.toByteArray(slice);
                        bounds = calculateOrder(StampSlice.Order.RIGHT, slice);
                    }
                } else {
                    // Other direction with a head: page 0 gets the leftmost headWidth columns and
                    // later pages follow to its right, on the left edge. Width 300, head 60, body
                    // 80: pages 1 to 3 start at 60, 140 and 220, and the last is pulled to 219.
                    if (i == 0) {
                        slice = Bitmap.createBitmap(this.signature, 0, 0, headWidth, this.signature.getHeight());
                        stamp = ImageUtils.toByteArray(slice);
                        bounds = calculateOrder(StampSlice.Order.LEFT, slice);
                    } else {
                        int startX = (i - 1) * bodyWidth + headWidth;
                        startX = minusX(startX, bodyWidth, this.signature.getWidth());
                        slice = Bitmap.createBitmap(this.signature, startX, 0, bodyWidth, this.signature.getHeight());
                        stamp = ImageUtils.toByteArray(slice);
                        bounds = calculateOrder(StampSlice.Order.LEFT, slice);
                    }
                }
            }

            // Only pages 0 up to the stamp's page count minus one receive a slice.
            if (stamp != null && stamp.length > 0) {
                // 第一个参数是页码
                String stampId = core.addImage(i, bounds.left, bounds.top, slice.getWidth(), slice.getHeight(), stamp);
                if (StringUtils.validString(stampId)) {
                    if (properties != null) {
                        properties.setX(bounds.left);
                        properties.setY(bounds.top);
                        properties.setWidth(slice.getWidth());
                        properties.setHeight(slice.getHeight());
                        properties.setTime(System.currentTimeMillis());
                        byte[] bytes = null;
                        try {
                            bytes = properties.toByteArray();
                        } catch (IOException ignored) { }
                        if (bytes != null && bytes.length > 0) {
                            try {
                                // Set before attaching so the next progress update names the
                                // latest placed slice; attach failures are ignored.
                                currentStampId = stampId;
                                core.addCustomData(i, stampId, bytes);
                            } catch (Exception ignore) {}
                        }
                    }
                }
            }
            // Published after each page whether or not its slice was placed.
            publishProgress(i + 1);
        }
    }

    /**
     * Splits the bitmap into two halves of width / 2, so an odd width drops its last column. Every
     * document page gets a half: 1-based odd pages take the left half on the right edge, and even
     * pages take the right half on the left edge.
     */
    private void symSide(MuPDFCore core) {
        int halfWidth = this.signature.getWidth() / 2;
        int height = this.signature.getHeight();
        Bitmap left = Bitmap.createBitmap(this.signature, 0, 0,
                halfWidth, height);
        Bitmap right = Bitmap.createBitmap(this.signature, halfWidth, 0,
                halfWidth, height);
        byte[] lb = ImageUtils.toByteArray(left);
        byte[] rb = ImageUtils.toByteArray(right);

        int pageCount = core.countPages();
        for (int i = 0; i < pageCount; i ++) {
            publishProgress(i + 1);
            StampSlice.Order order;
            Bitmap slice;
            byte[] stamp;

            if ((i + 1) % 2 == 0) {
                order = StampSlice.Order.LEFT;
                slice = right;
                stamp = rb;
            } else {
                order = StampSlice.Order.RIGHT;
                slice = left;
                stamp = lb;
            }

            Rect bounds = calculateOrder(order, slice);
            // Null bounds from an unmatched position, an empty rectangle, or an empty encoding
            // skip the page.
            if (bounds != null && !bounds.isEmpty() && (stamp != null && stamp.length > 0)) {
                // 第一个参数是页码
                String stampId = core.addImage(i, bounds.left, bounds.top, slice.getWidth(), slice.getHeight(), stamp);
                if (StringUtils.validString(stampId)) {
                    if (properties != null) {
                        properties.setX(bounds.left);
                        properties.setY(bounds.top);
                        properties.setWidth(slice.getWidth());
                        properties.setHeight(slice.getHeight());
                        properties.setTime(System.currentTimeMillis());
                        byte[] bytes = null;
                        try {
                            bytes = properties.toByteArray();
                        } catch (IOException ignored) { }
                        if (bytes != null && bytes.length > 0) {
                            try {
                                currentStampId = stampId;
                                core.addCustomData(i, stampId, bytes);
                            } catch (Exception ignore) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Places a bitmap against one side of the page: LEFT puts it at x 0 and RIGHT flush with the
     * page width, and the stamp's position chooses top, bottom or centred. A 600 by 800 page with
     * a 50 by 100 slice, RIGHT and CENTER gives (550, 350, 600, 450). Returns null when no case
     * matches.
     */
    private Rect calculateOrder(StampSlice.Order order, Bitmap bitmap) {
        StampSlice.Position position = stamp.getPosition();

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect bounds = null;
        switch (order) {
             case LEFT:
                switch (position) {
                    case TOP:
                        bounds = new Rect(0, 0, bw, bh);
                        break;
                    case BOTTOM:
                        bounds = new Rect(0, getHeight() - bh, bw, getHeight());
                        break;
                    case CENTER:
                        bounds = new Rect(0, (getHeight() - bh) / 2,
                                bw, (getHeight() + bh) / 2);
                        break;
                    default:
                        break;
                }
                break;
            case RIGHT:
                switch (position) {
                    case TOP:
                        bounds = new Rect(getWidth() - bw, 0, getWidth(), bh);
                        break;
                    case CENTER:
                        bounds = new Rect(getWidth() - bw, (getHeight() - bh) / 2,
                                getWidth(), (getHeight() + bh) / 2);
                        break;
                    case BOTTOM:
                        bounds = new Rect(getWidth() - bw, getHeight() - bh,
                                getWidth(), getHeight());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return bounds;
    }

    /**
     * Page size from the slice settings, rounded to whole units, used for all placement.
     */
    private int getWidth() {
        return Math.round(stamp.getPageSize().x);
    }

    private int getHeight() {
        return Math.round(stamp.getPageSize().y);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The check skips a bitmap that was never decoded or is already recycled.
        if (signature != null && !signature.isRecycled()) {
            signature.recycle();
        }
        if (properties != null) {
            properties = null;
        }
        if (ops != null) {
            ops.clear();
        }
        stamp = null;
    }

    /**
     * Moves the start left one step at a time until the slice ends strictly before the source
     * width, so start 225, body 75 and width 300 give 224.
     */
    private int minusX(int startX, int bodyWidth, int sourceWidth) {
        if (startX + bodyWidth >= sourceWidth) {
            while (startX + bodyWidth >= sourceWidth) {
                startX -= 1;
            }
        }
        return startX;
    }

}
