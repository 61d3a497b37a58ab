/*
 * Shared contract for mode events, each of which reports the ViewMode it represents.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import com.evtania.app.vm.ViewMode;

public interface PDFViewModeEvent {
    ViewMode getViewMode();
}
