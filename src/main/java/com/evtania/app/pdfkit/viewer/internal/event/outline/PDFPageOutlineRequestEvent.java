/*
 * Event that carries no data; its getType always returns REQUEST.
 */
package com.evtania.app.pdfkit.viewer.internal.event.outline;

public class PDFPageOutlineRequestEvent {
    public OutlineEventType getType() {
        return OutlineEventType.REQUEST;
    }
}
