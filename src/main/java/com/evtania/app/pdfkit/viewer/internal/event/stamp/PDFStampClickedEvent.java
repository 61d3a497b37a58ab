/*
 * Event holding an array of image strings. It keeps the same array reference it was given, and
 * getImages returns that reference.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

public class PDFStampClickedEvent {
    private String[] images;

    public PDFStampClickedEvent(String[] images) {
        this.images = images;
    }

    public String[] getImages() {
        return this.images;
    }
}
