/*
 * Fetches raw custom data for a caller-supplied list of image ids on one page and returns one
 * CustomData per id, in the same order. The callback receives null when the list is null or empty
 * or the file ops are gone. After delivery, onPostExecute drops the reference and the id list.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.graphics.PointF;
import android.os.AsyncTask;

import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;

import java.lang.ref.WeakReference;

/**
 * @see CustomData
 */
public class ExtractCustomDataTask2 extends AsyncTask<PointF, Void, CustomData[]> {
    private int page;
    private String[] ids;
    private WeakReference<PDFFileOps> ops;
    private CustomData.Callback callback;

    public ExtractCustomDataTask2(PDFFileOps ops, int page, String[] ids, CustomData.Callback callback) {
        this.page = page;
        this.ids = ids;
        this.callback = callback;
        this.ops = new WeakReference<>(ops);
    }

    @Override
    protected CustomData[] doInBackground(PointF... voids) {
        PDFFileOps fileOps = ops.get();
        if (fileOps != null && ids != null && ids.length != 0) {
            CustomData[] data = new CustomData[ids.length];
            // One core read per id, so a repeated id yields a repeated entry.
            for (int i = 0; i < ids.length; i++) {
                data[i] = new CustomData(page, ids[i],
                        fileOps.getCore().getCustomData(page, ids[i]));
            }
            return data;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(CustomData[] customData) {
        if (callback != null) {
            callback.onResult(customData);
        }
        ops.clear();
        ids = null;
    }
}
