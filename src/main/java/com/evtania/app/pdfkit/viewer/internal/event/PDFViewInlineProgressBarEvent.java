/*
 * Holds one Android view visibility value for an inline progress bar; the no-argument constructor
 * uses View.GONE.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.view.View;

public class PDFViewInlineProgressBarEvent {

    private int  visibility;

    public PDFViewInlineProgressBarEvent(int visibility){
        this.visibility = visibility;
    }

    public PDFViewInlineProgressBarEvent(){
        this(View.GONE);
    }

    public int getVisibility() {
        return visibility;
    }


}
