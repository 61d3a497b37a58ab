/*
 * Defines the object that drives one PDF viewing session: lifecycle (init, destroy, close),
 * uploading, saving in place or under a new path and name, and showing the viewer's panels. Events
 * and results leave through the registered listeners and callbacks rather than through return
 * values. Stamp data arrives through StampsInfoRetrieveCallback and errors through ErrorCallback.
 * Getters expose the Android Context, settings, params, session id, and file path and name.
 */
package com.evtania.app.pdf;

import android.content.Context;
import android.util.SparseArray;

import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSaveIgnoredEvent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.SerializableSessionId;

import java.util.Map;

public interface PDFViewContext {

    /**
     * Plain int codes 0 to 2; onContentModeChanged receives an int, and nothing in this interface
     * limits it to these values.
     */
    int CONTENT_READ      = 0;
    int CONTENT_WRITE     = 1;
    int CONTENT_SELECT    = 2;

    void init();
    void destroy();

    Context getContext();

    void upload(String sealInfoURL);

    void upload(String rawURL, String sealInfoURL);

    void save();

    void saveAs(String newFilePath, String newFileName);

    void retrieveStamps();

    void setStampsInfoRetrieveCallback(StampsInfoRetrieveCallback callback);

    void setContentModeEventListener(PDFContentModeEventListener listener);

    void setPageEventListener(PDFPageEventListener listener);

    void setViewMode(PDFViewMode mode);

    void setPageOrientation(PDFPageOrientation mode);

    void showThumbnailsView();

    void showPenWidthSettingsView();

    void showPenColorSettingsView();

    void showSearchView();

    void showPresetSignaturesView();

    void selectNavigationTabByTitle(String name);

    void setErrorCallback(ErrorCallback callback);

    PDFSettings getSettings();

    Params getParams();

    // APP 使用的画笔宽度
    void setPenWidth(int newValue);

    // APP 使用的画笔颜色
    void setPenColor(int newValue);

    SerializableSessionId getSessionId();

    String getFilePath();

    String getFileName();

    void close();

    // ---------------------------------------------------------------------------------------------
    // Interfaces starting
    // ---------------------------------------------------------------------------------------------

    interface PDFContentModeEventListener {
        void onContentModeChanged(int newContentMode);
    }

    interface ErrorCallback {
        void onOutOfMemory();
        void onSaveIgnored(final PDFDocumentSaveIgnoredEvent event);
    }

    interface PDFPageEventListener {
        void onPageChanged(int oldPage, int newPage);
    }

    interface StampsInfoRetrieveCallback {
        /**
         * Stamps arrive grouped in an Integer-keyed map whose values are SparseArrays of
         * PDFStampItem; what both keys mean is set by the implementation.
         */
        void onStampsRetrieved(Map<Integer, SparseArray<PDFStampItem>> stampItems);
    }

    /**
     * No-op ErrorCallback, so a caller can subclass it and override only the callback it needs.
     */
    class ErrorAdaptor implements ErrorCallback {


        @Override
        public void onOutOfMemory() {

        }

        @Override
        public void onSaveIgnored(PDFDocumentSaveIgnoredEvent event) {

        }

    }

    // ---------------------------------------------------------------------------------------------
    // Interfaces ending
    // ---------------------------------------------------------------------------------------------
}
