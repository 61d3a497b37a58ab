/*
 * Wraps a source string, set once in the constructor, and parcels it with writeString and
 * readString.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewPageIndexRequest implements Parcelable {

    private String source;

    public PDFViewPageIndexRequest(String source) {
        this.source = source;
    }

    protected PDFViewPageIndexRequest(Parcel in) {
        // readString mirrors writeString, so a null source that was written out comes back as
        // null.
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

    public static final Creator<PDFViewPageIndexRequest> CREATOR = new Creator<PDFViewPageIndexRequest>() {
        @Override
        public PDFViewPageIndexRequest createFromParcel(Parcel in) {
            return new PDFViewPageIndexRequest(in);
        }

        @Override
        public PDFViewPageIndexRequest[] newArray(int size) {
            return new PDFViewPageIndexRequest[size];
        }
    };
}
