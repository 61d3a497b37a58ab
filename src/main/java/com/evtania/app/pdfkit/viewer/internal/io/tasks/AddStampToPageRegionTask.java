/*
 * Stamps one image onto every page of an inclusive page range, at the same position and size, and
 * attaches the same property bytes to each placed image before saving the document. doInBackground
 * publishes a count before each page. onProgressUpdate forwards that count with the range size and
 * the latest image id. onPostExecute drops the byte arrays and the file-ops reference. If the task
 * is cancelled, onCancelled still saves whatever pages were already stamped.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.graphics.PointF;
import android.os.AsyncTask;

import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AddStampToPageRegionTask extends AsyncTask<Void, Integer, Void> {
    private int start;
    private int stop;
    private int width;
    private int height;
    private byte[] signature;
    private byte[] properties;
    private PointF position;
    private String currentStampId;

    /**
     * Held weakly so a pending task does not keep the file-ops object alive; each callback fetches
     * it and stops if it is gone.
     */
    private WeakReference<PDFFileOps> ops;

    public AddStampToPageRegionTask(PDFFileOps ops, int start, int end, PointF position, int w, int h, byte[] signature, byte[] properties) {
        this.start = start;
        this.stop = end;
        this.width = w;
        this.height = h;
        this.signature = signature;
        this.properties = properties;
        this.position = position;

        this.ops = new WeakReference<>(ops);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.signature = null;
        this.properties = null;
        this.ops.clear();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (ops != null) {
            PDFFileOps fileOps = ops.get();
            if (fileOps != null) {
                // The total is the inclusive range size, so start 2 and stop 4 give 3.
                // currentStampId is set only after an image is placed, so the id sent is the
                // previous page's, or null before the first one.
                fileOps.getCallback().onStampToPageRegionProgress(values[0], stop - start + 1, currentStampId);
            }
        }
    }

    @Override
    protected void onCancelled() {
        PDFFileOps fileOps = ops.get();
        if (fileOps == null) {
            return;
        }
        MuPDFCore core = fileOps.getCore();
        if (core != null) {
            // Saves and reports completion so pages stamped before cancellation are kept.
            core.save();
            fileOps.getCallback().onStampToPageRegionComplete();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PDFFileOps fileOps = ops.get();
        if (fileOps == null) {
            return null;
        }
        MuPDFCore core = fileOps.getCore();
        if (core != null) {
            int pageCount = core.countPages();

            // With 10 pages, start must be 0 to 9 and stop must be 9 or less.
            boolean validStart = this.start > -1 && this.start < pageCount;
            // stop must not be less than start, so start equal to stop stamps a single page.
            boolean validStop = this.stop > -1 && this.stop + 1 <= pageCount && this.stop >= this.start;

            if (validStart && validStop &&
                    signature != null &&
                    properties != null &&
                    position  != null) {
                // processed starts at 0, so each update reports the pages already finished before
                // page i; the position is truncated to whole units.
                for (int i = this.start, processed = 0; i < this.stop + 1; i++, processed++) {
                    publishProgress(processed);
                    String stampId = core.addImage(i, (int) position.x, (int) position.y,
                            width, height, signature);
                    // Properties are attached only when addImage returned a valid id; a failure to
                    // attach is swallowed and the loop moves on.
                    if (StringUtils.validString(stampId)) {
                        try {
                            currentStampId = stampId;
                            core.addCustomData(i, stampId, properties);
                        } catch (Exception ignore) { }
                    }
                }
                // Reached only with a valid range and non-null inputs; otherwise nothing is saved
                // and no completion is reported.
                core.save();
                fileOps.getCallback().onStampToPageRegionComplete();
            }
        }
        return null;
    }

}
