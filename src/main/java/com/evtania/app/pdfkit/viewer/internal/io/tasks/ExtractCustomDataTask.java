/*
 * Finds each image on one page under a given point and pairs its id with its raw custom data. The
 * array goes to the callback on the main thread in onPostExecute. The callback gets null when the
 * point, file ops or core is missing, or when no image lies at the point.
 */
package com.evtania.app.pdfkit.viewer.internal.io.tasks;

import android.graphics.PointF;
import android.os.AsyncTask;

import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;

import java.lang.ref.WeakReference;

public class ExtractCustomDataTask extends AsyncTask<PointF, Void, CustomData[]> {

    private final int page;
    private final CustomData.Callback callback;
    private final WeakReference<PDFFileOps> ops;

    public ExtractCustomDataTask(PDFFileOps fileOps, int page, CustomData.Callback callback) {
        this.page = page;
        this.callback = callback;
        ops = new WeakReference<>(fileOps);
    }

    @Override
    protected void onPostExecute(CustomData[] customData) {
        if (callback != null) {
            callback.onResult(customData);
        }
        ops.clear();
    }

    @Override
    protected CustomData[] doInBackground(PointF... points) {
        PDFFileOps fileOps = ops.get();
        if (points != null && points.length > 0 && fileOps != null && fileOps.getCore() != null) {
            PointF point = points[0];
            if (point == null) {
                return null;
            }
            String[] imgIds = fileOps
                    .getCore().getImgIDS(page, (int) point.x, (int) point.y);
            if (imgIds == null || imgIds.length == 0) {
                return null;
            }

            CustomData[] data = new CustomData[imgIds.length];
            for (int i = 0; i < imgIds.length; i++) {
                // Entries keep the order of the returned ids, and custom data is stored as
                // fetched, without parsing.
                data[i] = new CustomData(page, imgIds[i],
                        fileOps.getCore().getCustomData(page, imgIds[i]));
            }
            return data;
        }
        return null;
    }
}
