/*
 * Replaces the custom data attached to one stamp with new bytes, saves the document and notifies
 * the file-ops callback, all on the worker thread.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.os.AsyncTask;

import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;

import java.lang.ref.WeakReference;

public class UpdateStampPropertiesTask extends AsyncTask<byte[], Void, Boolean> {
    private final int page;
    private final String stampId;
    private final WeakReference<PDFFileOps> ops;

    public UpdateStampPropertiesTask(PDFFileOps ops, int page, String stampId) {
        this.page = page;
        this.stampId = stampId;
        this.ops = new WeakReference<>(ops);
    }

    @Override
    protected Boolean doInBackground(byte[]... bytes) {
        PDFFileOps fileOps = ops.get();
        if (fileOps != null && fileOps.getCore() != null &&
                page > -1 &&
                stampId != null &&
                bytes != null &&
                bytes[0] != null && bytes[0].length > 0) {
            try {
                MuPDFCore core = fileOps.getCore();
                // The old data is deleted first so only the new bytes remain under this stamp id.
                core.deleteCustomData(page, stampId);
                core.addCustomData(page, stampId, bytes[0]);
                core.save();
                fileOps.getCallback().onStampUpdated();
            } catch (Exception ignore) {
                return false;
            }
            // Null signals rejected input or a missing core; false means a core call or the
            // callback threw.
            return true;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        ops.clear();
    }
}
