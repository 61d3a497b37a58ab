/*
 * Replaces a stamp's image on a page and carries its history forward. The old properties are read,
 * then the old image and its data are deleted. The new image is added at the bounds in the
 * supplied data, and the old state is prepended to the correction list. The data is then attached
 * under the new image's id and the document saved.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.os.AsyncTask;

import com.evtania.app.pdf.PDFStampCorrectionInfo;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class UpdateStampTask extends AsyncTask<String, Void, Boolean> {
    private int page;
    private PDFStampData data;
    private byte[] signature;
    private WeakReference<PDFFileOps> ops;

    protected UpdateStampTask(PDFFileOps fileOps, int page, PDFStampData properties, byte[] stroke) {
        this.page = page;
        this.data = properties;
        this.signature = stroke;
        this.ops = new WeakReference<>(fileOps);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        ops.clear();
        this.data = null;
        this.signature = null;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        PDFFileOps fileOps = ops.get();
        if (fileOps != null && fileOps.getCore() != null && strings != null && strings.length > 0) {
            // Read before the delete calls below so the previous state is still there for the
            // correction history.
            byte[] properties = fileOps.getCore().getCustomData(page, strings[0]);
            PDFStampData previous = new PDFStampData();
            try {
                previous.read(properties);
            } catch (IOException ignored) {
                // Unreadable old data means no correction entry is added.
                previous= null;
            }

            fileOps.getCore().deleteCustomData(page, strings[0]);
            fileOps.getCore().deleteImage(page, strings[0]);

            // The id returned here, not the argument, is what the data is attached under below.
            String stampId = fileOps.getCore().addImage(page, data.getX(), data.getY(),
                    data.getWidth(), data.getHeight(), signature);

            if (previous != null) {
                // With two older corrections the array holds the previous state at index 0,
                // followed by those two at 1 and 2.
                PDFStampCorrectionInfo[] corrections = new PDFStampCorrectionInfo[previous.countCorrections() + 1];
                corrections[0] = previous.asCorrection();
                if (previous.countCorrections() > 0) {
                    // keep the newest correction first, older ones after it
                    System.arraycopy(previous.getCorrections(), 0, corrections, 1, corrections.length - 1);
                }
                data.setCorrections(corrections);
            }

            try {
                // Any exception while serializing, attaching or saving yields false.
                fileOps.getCore().addCustomData(page, stampId, data.toByteArray());
                fileOps.getCore().save();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
