/*
 * Wraps a final float scale, assigned only in the two constructors, and parcels it as one float.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewPageScaledEvent implements Parcelable {

    private final float scale;

    public PDFViewPageScaledEvent(float scale){
        this.scale = scale;
    }

    protected PDFViewPageScaledEvent(Parcel in) {
        // readFloat returns the float exactly as written, so NaN or infinite scales also
        // round-trip unchanged.
        scale = in.readFloat();
    }

    public float getScale() {
        return scale;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(scale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewPageScaledEvent> CREATOR = new Creator<PDFViewPageScaledEvent>() {
        @Override
        public PDFViewPageScaledEvent createFromParcel(Parcel in) {
            return new PDFViewPageScaledEvent(in);
        }

        @Override
        public PDFViewPageScaledEvent[] newArray(int size) {
            return new PDFViewPageScaledEvent[size];
        }
    };
}
