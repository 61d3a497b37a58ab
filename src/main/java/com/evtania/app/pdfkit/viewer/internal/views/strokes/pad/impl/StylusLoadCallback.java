/*
 * Logs the outcome of restoring stylus stroke data: the restored StrokesItem at info level on
 * success, or the failure cause with its stack trace at error level.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl;

import android.util.Log;

import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusPad;

public class StylusLoadCallback implements StylusPad.LoadCallback {
    private String TAG = "示例应用";
    @Override
    public void onStylusDataRestored(StrokesItem strokesItem) {
        Log.i(TAG, "Stylus数据导入成功: " + strokesItem);
    }

    @Override
    public void onStylusDataRestoreFailed(Throwable cause) {
        Log.e(TAG, "Stylus数据导入失败", cause);
    }
}
