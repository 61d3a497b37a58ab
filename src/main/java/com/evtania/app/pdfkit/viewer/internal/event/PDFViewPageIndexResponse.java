/*
 * Wraps a final int page and parcels it as one int. Because the field is final, it is assigned
 * only in the two constructors.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewPageIndexResponse implements Parcelable {

    private final int page;

    public PDFViewPageIndexResponse(int page){
        this.page = page;
    }

    protected PDFViewPageIndexResponse(Parcel in) {
        // Reads back the single int written by writeToParcel, so the page survives a round trip
        // unchanged.
        page = in.readInt();
    }

    public int getPage() {
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
    }

    public static final Creator<PDFViewPageIndexResponse> CREATOR = new Creator<PDFViewPageIndexResponse>() {
        @Override
        public PDFViewPageIndexResponse createFromParcel(Parcel in) {
            return new PDFViewPageIndexResponse(in);
        }

        @Override
        public PDFViewPageIndexResponse[] newArray(int size) {
            return new PDFViewPageIndexResponse[size];
        }
    };
}
