/*
 * Reports whether the tab navigation is collapsed. The no-argument constructor leaves collapsed at
 * Java's default of false, and setCollapsed can change it afterwards; the flag is parceled as one
 * byte.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFTabNavStateChangedEvent implements Parcelable {
    private boolean collapsed;

    public PDFTabNavStateChangedEvent(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public PDFTabNavStateChangedEvent() {
    }

    protected PDFTabNavStateChangedEvent(Parcel in) {
        // Any non-zero byte reads as true, which matches the 1 written for true in writeToParcel.
        collapsed = in.readByte() != 0;
    }

    public static final Creator<PDFTabNavStateChangedEvent> CREATOR = new Creator<PDFTabNavStateChangedEvent>() {
        @Override
        public PDFTabNavStateChangedEvent createFromParcel(Parcel in) {
            return new PDFTabNavStateChangedEvent(in);
        }

        @Override
        public PDFTabNavStateChangedEvent[] newArray(int size) {
            return new PDFTabNavStateChangedEvent[size];
        }
    };

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes true as 1 and false as 0, because the flag is stored as a byte.
        dest.writeByte((byte) (collapsed ? 1 : 0));
    }
}
