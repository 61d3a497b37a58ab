/*
 * Reports that opening a document failed, with the file path and the error thrown. Both fields are
 * optional: the no-argument constructor leaves them null, and the setters can fill them later. The
 * path is parceled as a string and the Throwable through Java serialization, and both are read
 * back in the same order.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentOpenFailedEvent implements Parcelable {
    private String filePath;
    private Throwable throwable;

    public PDFDocumentOpenFailedEvent() {
    }

    public PDFDocumentOpenFailedEvent(String filePath, Throwable e) {
        this.filePath = filePath;
        this.throwable = e;
    }

    protected PDFDocumentOpenFailedEvent(Parcel in) {
        filePath = in.readString();
        // readSerializable returns a Serializable that is cast back to Throwable; the throwable
        // and everything it references must be serializable for writeToParcel to succeed.
        throwable = (Throwable) in.readSerializable();
    }

    public static final Creator<PDFDocumentOpenFailedEvent> CREATOR = new Creator<PDFDocumentOpenFailedEvent>() {
        @Override
        public PDFDocumentOpenFailedEvent createFromParcel(Parcel in) {
            return new PDFDocumentOpenFailedEvent(in);
        }

        @Override
        public PDFDocumentOpenFailedEvent[] newArray(int size) {
            return new PDFDocumentOpenFailedEvent[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeSerializable(throwable);
    }
}
