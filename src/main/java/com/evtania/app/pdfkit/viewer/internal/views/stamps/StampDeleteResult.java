/*
 * Carries what is known about a deleted stamp (its serial number, page and PDFStampData) as a
 * Parcelable. The Parcel constructor reads the string, the int and the nested data in the same
 * order writeToParcel writes them.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFStampData;

public class StampDeleteResult implements Parcelable {
    private String serialNumber;
    private int page;

    private PDFStampData customData;

    /**
     * page stays 0 and the other fields stay null until the setters are called.
     */
    public StampDeleteResult() {
    }

    /**
     * Reading out of order would give the page the wrong bytes and misplace the nested
     * PDFStampData.
     */
    protected StampDeleteResult(Parcel in) {
        serialNumber = in.readString();
        page = in.readInt();
        customData = in.readParcelable(PDFStampData.class.getClassLoader());
    }

    public static final Creator<StampDeleteResult> CREATOR = new Creator<StampDeleteResult>() {
        @Override
        public StampDeleteResult createFromParcel(Parcel in) {
            return new StampDeleteResult(in);
        }

        @Override
        public StampDeleteResult[] newArray(int size) {
            return new StampDeleteResult[size];
        }
    };

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public PDFStampData getCustomData() {
        return customData;
    }

    public void setCustomData(PDFStampData customData) {
        this.customData = customData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the order the Parcel constructor depends on: serial number, page, then custom data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeInt(page);
        dest.writeParcelable(customData, flags);
    }
}
