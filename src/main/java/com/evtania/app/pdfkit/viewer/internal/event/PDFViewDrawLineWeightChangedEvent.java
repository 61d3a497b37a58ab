/*
 * Announces a new line weight for drawing, held as a float that setWeight can replace. The value
 * is neither checked nor clamped, so zero, negative or NaN weights are parceled as given.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewDrawLineWeightChangedEvent implements Parcelable {
    private float weight;

    public PDFViewDrawLineWeightChangedEvent(float weight) {
        this.weight = weight;
    }

    protected PDFViewDrawLineWeightChangedEvent(Parcel in) {
        // readFloat must pair with writeFloat; reading the slot with readInt would reinterpret the
        // bits.
        weight = in.readFloat();
    }

    public static final Creator<PDFViewDrawLineWeightChangedEvent> CREATOR = new Creator<PDFViewDrawLineWeightChangedEvent>() {
        @Override
        public PDFViewDrawLineWeightChangedEvent createFromParcel(Parcel in) {
            return new PDFViewDrawLineWeightChangedEvent(in);
        }

        @Override
        public PDFViewDrawLineWeightChangedEvent[] newArray(int size) {
            return new PDFViewDrawLineWeightChangedEvent[size];
        }
    };

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(weight);
    }
}
