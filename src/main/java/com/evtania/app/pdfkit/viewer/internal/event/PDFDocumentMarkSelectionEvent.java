/*
 * Asks for the current selection to be marked with a SelectionMarkup style, and defaults to
 * HIGHLIGHT when built with no argument. The markup is parceled as its ordinal, or -1 when null,
 * so the reader and the writer both depend on the declaration order of SelectionMarkup's
 * constants.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.vm.SelectionMarkup;

public class PDFDocumentMarkSelectionEvent implements Parcelable {
    private SelectionMarkup markup;

    /**
     * Delegates to the one-argument constructor, so the default markup is set in one place.
     */
    public PDFDocumentMarkSelectionEvent() {
        this(SelectionMarkup.HIGHLIGHT);
    }

    public PDFDocumentMarkSelectionEvent(SelectionMarkup markup) {
        this.markup = markup;
    }

    protected PDFDocumentMarkSelectionEvent(Parcel in) {
        int tmpMarkup = in.readInt();
        // -1 restores null; any other int indexes SelectionMarkup.values(), so it must be a valid
        // ordinal.
        markup = tmpMarkup == -1 ? null : SelectionMarkup.values()[tmpMarkup];
    }

    public static final Creator<PDFDocumentMarkSelectionEvent> CREATOR = new Creator<PDFDocumentMarkSelectionEvent>() {
        @Override
        public PDFDocumentMarkSelectionEvent createFromParcel(Parcel in) {
            return new PDFDocumentMarkSelectionEvent(in);
        }

        @Override
        public PDFDocumentMarkSelectionEvent[] newArray(int size) {
            return new PDFDocumentMarkSelectionEvent[size];
        }
    };

    public SelectionMarkup getMarkup() {
        return markup;
    }

    public void setMarkup(SelectionMarkup markup) {
        this.markup = markup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(markup == null ? -1 : markup.ordinal());
    }
}
