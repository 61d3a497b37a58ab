/*
 * Parcelable event holding the path or name of the last stamp file as a plain string. The no-arg
 * constructor leaves it null until setLastStampFile is called. writeToParcel writes that single
 * string and the parcel constructor reads it back, so a null value survives the round trip as
 * null.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFStampFileChooseEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampFileChooseEvent> CREATOR = new Parcelable.Creator<PDFStampFileChooseEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampFileChooseEvent createFromParcel(Parcel parcel) {
            return new PDFStampFileChooseEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampFileChooseEvent[] newArray(int i) {
            return new PDFStampFileChooseEvent[i];
        }
    };
    private String lastStampFile;

    public PDFStampFileChooseEvent() {
    }

    public PDFStampFileChooseEvent(String lastStampFile) {
        this.lastStampFile = lastStampFile;
    }

    protected PDFStampFileChooseEvent(Parcel parcel) {
        this.lastStampFile = parcel.readString();
    }

    public String getLastStampFile() {
        return this.lastStampFile;
    }

    public void setLastStampFile(String lastStampFile) {
        this.lastStampFile = lastStampFile;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.lastStampFile);
    }
}
