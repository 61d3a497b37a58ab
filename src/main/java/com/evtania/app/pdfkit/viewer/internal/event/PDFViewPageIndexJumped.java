/*
 * Wraps one int, jumpValue, fixed at construction with no setter, and parcels it as a single int.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewPageIndexJumped  implements Parcelable {

    private int jumpValue;

    public PDFViewPageIndexJumped(int jumpValue){
        this.jumpValue = jumpValue;
    }

    protected PDFViewPageIndexJumped(Parcel in) {
        // Reads the one int written by writeToParcel, so both sides must stay a single writeInt
        // and readInt pair.
        jumpValue = in.readInt();
    }


    public int getJumpValue() {
        return jumpValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jumpValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewPageIndexJumped> CREATOR = new Creator<PDFViewPageIndexJumped>() {
        @Override
        public PDFViewPageIndexJumped createFromParcel(Parcel in) {
            return new PDFViewPageIndexJumped(in);
        }

        @Override
        public PDFViewPageIndexJumped[] newArray(int size) {
            return new PDFViewPageIndexJumped[size];
        }
    };
}
