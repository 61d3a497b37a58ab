/*
 * Gives access to the UI-level editor to whatever holds this context.
 */
package com.evtania.app.pdfkit.viewer.internal;

public interface PDFEditorContext {
    PDFUIEditor getUIEditor();
}
