/*
 * Parcelable reply that holds one PDFReaderMode value, passed in at construction and exposed by
 * getPDFReaderMode. The value is parceled as its enum ordinal, with -1 marking null.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdfkit.core.enumeration.PDFReaderMode;

public class PDFViewContentModeResponse implements Parcelable {

    private PDFReaderMode mPDFReaderMode;

    /**
     * Null is accepted here, and writeToParcel then writes it as -1.
     */
    public PDFViewContentModeResponse(PDFReaderMode mPDFReaderMode) {
        this.mPDFReaderMode = mPDFReaderMode;
    }

    protected PDFViewContentModeResponse(Parcel in) {
        int tmpMPDFReaderMode = in.readInt();
        // Decoding indexes PDFReaderMode.values(), so the reading side needs the same constant
        // order; an out-of-range int throws ArrayIndexOutOfBoundsException.
        mPDFReaderMode = tmpMPDFReaderMode == -1 ? null : PDFReaderMode.values()[tmpMPDFReaderMode];
    }

    public PDFReaderMode getPDFReaderMode(){
        return mPDFReaderMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPDFReaderMode == null ? -1 : mPDFReaderMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewContentModeResponse> CREATOR = new Creator<PDFViewContentModeResponse>() {
        @Override
        public PDFViewContentModeResponse createFromParcel(Parcel in) {
            return new PDFViewContentModeResponse(in);
        }

        @Override
        public PDFViewContentModeResponse[] newArray(int size) {
            return new PDFViewContentModeResponse[size];
        }
    };
}
