/*
 * Announces a new line color for drawing, held as a single int that setColor can replace. The int
 * is parceled unchanged, so all of its bits, the sign bit included, round-trip exactly.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewDrawLineColorChangedEvent implements Parcelable {
    private int color;

    public PDFViewDrawLineColorChangedEvent(int color) {
        this.color = color;
    }

    protected PDFViewDrawLineColorChangedEvent(Parcel in) {
        // Reads back the one int that writeToParcel writes; no further fields follow.
        color = in.readInt();
    }

    public static final Creator<PDFViewDrawLineColorChangedEvent> CREATOR = new Creator<PDFViewDrawLineColorChangedEvent>() {
        @Override
        public PDFViewDrawLineColorChangedEvent createFromParcel(Parcel in) {
            return new PDFViewDrawLineColorChangedEvent(in);
        }

        @Override
        public PDFViewDrawLineColorChangedEvent[] newArray(int size) {
            return new PDFViewDrawLineColorChangedEvent[size];
        }
    };

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
    }
}
