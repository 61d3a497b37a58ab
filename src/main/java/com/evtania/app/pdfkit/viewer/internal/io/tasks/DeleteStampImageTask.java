/*
 * Deletes one stamp image, named by the first argument, from a fixed page and saves the document.
 * When deletion succeeds, it reports the stamp's former properties, page and id through the
 * file-ops callback. The callback runs on the worker thread inside doInBackground; onPostExecute
 * only clears the weak reference.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.os.AsyncTask;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class DeleteStampImageTask extends AsyncTask<String, Void, Boolean> {
    private final int page;
    private final WeakReference<PDFFileOps> ops;

    public DeleteStampImageTask(PDFFileOps ops, int currentPage) {
        this.page = currentPage;
        this.ops = new WeakReference<>(ops);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        PDFFileOps fileOps = ops.get();
        if (fileOps != null && strings != null && strings.length > 0 &&
                fileOps.getCore() != null &&
                strings[0] != null) {
            // Read before deleteImage so the properties can travel with the deletion result.
            byte[] props = fileOps.getCore().getCustomData(page, strings[0]);
            boolean result = fileOps.getCore().deleteImage(page, strings[0]);

            // Saved whether or not the deletion succeeded.
            fileOps.getCore().save();

            if (result) {
                PDFStampData properties = new PDFStampData();
                // Missing, empty or unreadable data gives emptied properties instead of failing.
                if (props != null && props.length >= 1) {
                    try {
                        properties.read(props);
                    } catch (IOException e) {
                        properties.empty();
                    }
                } else {
                    properties.empty();
                }

                StampDeleteResult stampDeleteResult = new StampDeleteResult();
                stampDeleteResult.setCustomData(properties);
                stampDeleteResult.setPage(page);
                stampDeleteResult.setSerialNumber(strings[0]);

                fileOps.getCallback().onStampDeleted(stampDeleteResult);
            }
            // Null means the inputs or core were unavailable; false means the core refused the
            // deletion.
            return result;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        ops.clear();
    }

}
