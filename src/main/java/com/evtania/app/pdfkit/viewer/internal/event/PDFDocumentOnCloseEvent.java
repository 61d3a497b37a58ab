/*
 * Signals a request to close the document and records which UI control triggered it: the
 * navigation close button, an options menu item or the back key. When parceled, the source is
 * stored as its enum ordinal, with -1 for null.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentOnCloseEvent implements Parcelable {

    public enum EventSource {
        NAV_CLOSE_BUTTON, OPTION_MENU_ITEM, BACK_PRESSED
    }


    private EventSource mEventSource;

    public PDFDocumentOnCloseEvent(EventSource eventSource) {
        mEventSource = eventSource;
    }

    protected PDFDocumentOnCloseEvent(Parcel in) {
        int tmpEventSource = in.readInt();
        // Decoding relies on declaration order: 0 is NAV_CLOSE_BUTTON, 1 is OPTION_MENU_ITEM and 2
        // is BACK_PRESSED.
        mEventSource = tmpEventSource == -1 ? null : EventSource.values()[tmpEventSource];
    }

    public static final Creator<PDFDocumentOnCloseEvent> CREATOR = new Creator<PDFDocumentOnCloseEvent>() {
        @Override
        public PDFDocumentOnCloseEvent createFromParcel(Parcel in) {
            return new PDFDocumentOnCloseEvent(in);
        }

        @Override
        public PDFDocumentOnCloseEvent[] newArray(int size) {
            return new PDFDocumentOnCloseEvent[size];
        }
    };

    public EventSource getEventSource() {
        return mEventSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEventSource == null ? -1 : mEventSource.ordinal());
    }
}
