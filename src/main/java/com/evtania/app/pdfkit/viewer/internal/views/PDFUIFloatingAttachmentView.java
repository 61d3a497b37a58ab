/*
 * Makes a draggable floating button toggle the editor's bottom navigation view: a click hides it
 * when visible, otherwise shows it and then selects its attachments tab. hide() is overridden to
 * do nothing, so this button stays on screen, and the content-mode handler only defers to the
 * parent.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.views.fab.DraggableFloatingActionButton;
import com.evtania.app.pdfkit.viewer.internal.views.thumbnails.PDFUIBottomNavigationView;

public class PDFUIFloatingAttachmentView extends PDFUIFloatingActionView {

    public PDFUIFloatingAttachmentView(PDFUIEditor uiEditor, DraggableFloatingActionButton draggableFloatingActionButton) {
        super(uiEditor, draggableFloatingActionButton);
    }

    @Override
    public void onFloatActionButtonClicked() {
        final PDFUIBottomNavigationView bottomNavigationView = getEditor().getBottomNavigationView();
        if (bottomNavigationView.isVisible()) {
            bottomNavigationView.hide();
        } else {
            bottomNavigationView.show();

            // Tab selection is posted to the view's message queue, so it runs on a later pass of
            // the UI thread, after show() has been applied.
            bottomNavigationView.post(new Runnable() {
                @Override
                public void run() {
                    bottomNavigationView.selectAttachmentsTab();
                }
            });
        }
    }

    @Override
    public void hide() {
        // The attachment button is never hidden.
    }

    @Override
    public void onPDFViewContentModeEvent(PDFViewContentModeEvent contentModeEvent) {
        super.onPDFViewContentModeEvent(contentModeEvent);
    }
}
