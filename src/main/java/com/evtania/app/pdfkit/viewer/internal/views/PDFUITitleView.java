/*
 * Wraps the TextView that shows the editor title, so callers can set its text and color. Internal
 * events, show and hide have no effect here.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;

public class PDFUITitleView extends PDFUIView {

    private final TextView titleView;

    public PDFUITitleView(PDFUIEditor pdfEditor, TextView titleView) {
        super(pdfEditor);
        this.titleView = titleView;
    }

    /**
     * The setters check for null because the constructor stores whatever TextView it is given.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent name, Parcelable parcelable) {
    }

    @Override
    public View getView() {
        return titleView;
    }

    @Override
    public View findView(int id) {
        return null;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
