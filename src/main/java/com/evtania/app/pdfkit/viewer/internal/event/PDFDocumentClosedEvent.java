/*
 * Reports that a document was closed, with its path and whether it had been modified.
 * writeToParcel emits the path and then a 0/1 byte, and the Parcel constructor must read them in
 * that same order or the fields would be misaligned.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentClosedEvent implements Parcelable {
    private String filePath;
    private boolean isModified;

    /**
     * No checks are made here; a null path is stored and parceled as null.
     */
    public PDFDocumentClosedEvent(String filePath, boolean isModified) {
        this.filePath = filePath;
        this.isModified = isModified;
    }

    protected PDFDocumentClosedEvent(Parcel in) {
        filePath = in.readString();
        // Non-zero means modified; the writer only emits 1 for true and 0 for false.
        isModified = in.readByte() != 0;
    }

    public static final Creator<PDFDocumentClosedEvent> CREATOR = new Creator<PDFDocumentClosedEvent>() {
        @Override
        public PDFDocumentClosedEvent createFromParcel(Parcel in) {
            return new PDFDocumentClosedEvent(in);
        }

        @Override
        public PDFDocumentClosedEvent[] newArray(int size) {
            return new PDFDocumentClosedEvent[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeByte((byte) (isModified ? 1 : 0));
    }
}
