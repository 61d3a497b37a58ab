/*
 * Parcelable request that carries a single source string, set once at construction and read back
 * with getSource; nothing else is written to the parcel.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewContentModeRequest implements Parcelable {

    /**
     * No setter exists, so the field keeps the constructor's value.
     */
    private String source;

    public PDFViewContentModeRequest(String source) {
        this.source = source;
    }

    protected PDFViewContentModeRequest(Parcel in) {
        // Mirrors writeToParcel; Parcel.writeString and readString also carry null, so a null
        // source survives the round trip.
        source = in.readString();
    }

    public String getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewContentModeRequest> CREATOR = new Creator<PDFViewContentModeRequest>() {
        @Override
        public PDFViewContentModeRequest createFromParcel(Parcel in) {
            return new PDFViewContentModeRequest(in);
        }

        @Override
        public PDFViewContentModeRequest[] newArray(int size) {
            return new PDFViewContentModeRequest[size];
        }
    };
}
