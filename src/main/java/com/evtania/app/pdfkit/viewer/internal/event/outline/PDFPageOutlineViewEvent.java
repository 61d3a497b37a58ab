/*
 * Parcelable event holding an outline event type. The no-arg constructor sets it to VIEW, and
 * nothing shown changes it afterward. writeToParcel stores the type as its enum ordinal, using -1
 * for null, and the parcel constructor maps that int back through OutlineEventType.values().
 */
package com.evtania.app.pdfkit.viewer.internal.event.outline;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFPageOutlineViewEvent implements Parcelable {
    public static final Parcelable.Creator<PDFPageOutlineViewEvent> CREATOR = new Parcelable.Creator<PDFPageOutlineViewEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFPageOutlineViewEvent createFromParcel(Parcel parcel) {
            return new PDFPageOutlineViewEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFPageOutlineViewEvent[] newArray(int i) {
            return new PDFPageOutlineViewEvent[i];
        }
    };
    private OutlineEventType eventType;

    public PDFPageOutlineViewEvent() {
        this.eventType = OutlineEventType.VIEW;
    }

    public OutlineEventType getType() {
        return this.eventType;
    }

    protected PDFPageOutlineViewEvent(Parcel parcel) {
        int ordinal = parcel.readInt();
        // The ordinal depends on the order in which OutlineEventType declares its constants.
        // Reordering them changes what a written int maps to, and an int past the last constant
        // throws ArrayIndexOutOfBoundsException.
        this.eventType = ordinal == -1 ? null : OutlineEventType.values()[ordinal];
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.eventType == null ? -1 : this.eventType.ordinal());
    }
}
