/*
 * Tells listeners which navigation tab was selected, by index. The int is parceled unchanged, and
 * no range check is made, so any value, negative ones included, survives a round trip.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFNavTabSelectionEvent implements Parcelable {
    private int index;

    public PDFNavTabSelectionEvent(int index) {
        this.index = index;
    }

    protected PDFNavTabSelectionEvent(Parcel in) {
        index = in.readInt();
    }

    public static final Creator<PDFNavTabSelectionEvent> CREATOR = new Creator<PDFNavTabSelectionEvent>() {
        @Override
        public PDFNavTabSelectionEvent createFromParcel(Parcel in) {
            return new PDFNavTabSelectionEvent(in);
        }

        @Override
        public PDFNavTabSelectionEvent[] newArray(int size) {
            return new PDFNavTabSelectionEvent[size];
        }
    };

    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index is the only field, so this single int is all that the Parcel constructor reads.
        dest.writeInt(index);
    }
}
