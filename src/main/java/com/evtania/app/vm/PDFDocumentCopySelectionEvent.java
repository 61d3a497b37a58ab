/*
 * A Parcelable event that carries a single source string. It has no setter, so every reader sees
 * the value given at construction or read from the Parcel.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentCopySelectionEvent implements Parcelable {
    private String source;

    public PDFDocumentCopySelectionEvent(String source) {
        this.source = source;
    }

    /**
     * The single readString mirrors the single writeString in writeToParcel.
     */
    protected PDFDocumentCopySelectionEvent(Parcel in) {
        source = in.readString();
    }

    public static final Creator<PDFDocumentCopySelectionEvent> CREATOR = new Creator<PDFDocumentCopySelectionEvent>() {
        @Override
        public PDFDocumentCopySelectionEvent createFromParcel(Parcel in) {
            return new PDFDocumentCopySelectionEvent(in);
        }

        @Override
        public PDFDocumentCopySelectionEvent[] newArray(int size) {
            return new PDFDocumentCopySelectionEvent[size];
        }
    };

    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }
}
