/*
 * Holds a mutable status string and parcels it as a single string.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewStatusChanged implements Parcelable {
    private String statusInfo;

    public PDFViewStatusChanged(){
        // The no-argument form passes an empty string, so getStatusInfo returns non-null unless
        // setStatusInfo(null) is called or a null string is read from a Parcel.
        this("");
    }

    public PDFViewStatusChanged(String statusInfo){
        this.statusInfo = statusInfo;
    }

    protected PDFViewStatusChanged(Parcel in) {
        // Reads the one string written by writeToParcel, so both sides must stay paired.
        statusInfo = in.readString();
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusInfo);
    }

    public static final Creator<PDFViewStatusChanged> CREATOR = new Creator<PDFViewStatusChanged>() {
        @Override
        public PDFViewStatusChanged createFromParcel(Parcel in) {
            return new PDFViewStatusChanged(in);
        }

        @Override
        public PDFViewStatusChanged[] newArray(int size) {
            return new PDFViewStatusChanged[size];
        }
    };
}
