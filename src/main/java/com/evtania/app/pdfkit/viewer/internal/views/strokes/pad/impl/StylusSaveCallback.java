/*
 * Logs the outcome of saving stylus stroke data: the saved StrokesItem at info level on success,
 * or a plain error message on failure, since no cause is passed.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl;

import android.util.Log;

import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusPad;

public class StylusSaveCallback implements StylusPad.SaveCallback {

    private String TAG = "示例应用";

    @Override
    public void onStylusDataSaved(StrokesItem strokesItem) {
        Log.i(TAG, "Stylus数据保存成功: " + strokesItem);
    }

    @Override
    public void onStylusDataSaveFailed() {
        Log.e(TAG, "Stylus数据保存失败");
    }
}
