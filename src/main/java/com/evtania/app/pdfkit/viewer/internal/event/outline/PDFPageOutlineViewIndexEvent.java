/*
 * Event whose getType always returns SELECTED. It carries a page number that stays 0 until setPage
 * is called, and it is not Parcelable.
 */
package com.evtania.app.pdfkit.viewer.internal.event.outline;

public class PDFPageOutlineViewIndexEvent {
    private int page;

    public OutlineEventType getType() {
        return OutlineEventType.SELECTED;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
