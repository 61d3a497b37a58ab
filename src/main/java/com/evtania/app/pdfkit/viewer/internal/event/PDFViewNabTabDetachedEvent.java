/*
 * Wraps a single tab string, set in the constructor and exposed read-only through getTab.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

public class PDFViewNabTabDetachedEvent {

    private String tab;

    public PDFViewNabTabDetachedEvent(String tab){
        this.tab = tab;
    }

    public String getTab() {
        return tab;
    }
}
