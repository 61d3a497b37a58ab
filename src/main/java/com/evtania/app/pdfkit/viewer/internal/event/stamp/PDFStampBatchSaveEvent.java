/*
 * Parcelable event carrying one source string, set only through the constructor and read through
 * getSource. That string is the whole parcel layout: writeToParcel writes it, and the parcel
 * constructor reads it back. A null source is written and restored as null.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFStampBatchSaveEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampBatchSaveEvent> CREATOR = new Parcelable.Creator<PDFStampBatchSaveEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampBatchSaveEvent createFromParcel(Parcel parcel) {
            return new PDFStampBatchSaveEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampBatchSaveEvent[] newArray(int i) {
            return new PDFStampBatchSaveEvent[i];
        }
    };
    private String source;

    public PDFStampBatchSaveEvent(String source) {
        this.source = source;
    }

    protected PDFStampBatchSaveEvent(Parcel parcel) {
        this.source = parcel.readString();
    }

    public String getSource() {
        return this.source;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.source);
    }
}
