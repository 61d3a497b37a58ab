/*
 * Parcelable event whose only data is a flag saying whether an outline exists; its getType always
 * returns RESPONSE. The no-arg constructor leaves the flag false until setHasOutline is called.
 * writeToParcel writes the flag as a single byte, and the parcel constructor rebuilds it from that
 * byte.
 */
package com.evtania.app.pdfkit.viewer.internal.event.outline;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFPageOutlineResponseEvent implements Parcelable {
    public static final Parcelable.Creator<PDFPageOutlineResponseEvent> CREATOR = new Parcelable.Creator<PDFPageOutlineResponseEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFPageOutlineResponseEvent createFromParcel(Parcel parcel) {
            return new PDFPageOutlineResponseEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFPageOutlineResponseEvent[] newArray(int i) {
            return new PDFPageOutlineResponseEvent[i];
        }
    };
    private boolean hasOutline;

    public PDFPageOutlineResponseEvent() {
    }

    public OutlineEventType getType() {
        return OutlineEventType.RESPONSE;
    }

    protected PDFPageOutlineResponseEvent(Parcel parcel) {
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel comes back as
        // the same flag.
        this.hasOutline = parcel.readByte() != 0;
    }

    public boolean hasOutline() {
        return this.hasOutline;
    }

    public void setHasOutline(boolean hasOutline) {
        this.hasOutline = hasOutline;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(this.hasOutline ? (byte) 1 : (byte) 0);
    }
}
