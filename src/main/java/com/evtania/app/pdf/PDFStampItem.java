/*
 * Pairs a page number and a serial number with one PDFStampData so a stamp can be sent through an
 * Android Parcel. The Parcel constructor reads page, serial number and data in the order
 * writeToParcel writes them. The nested stamp goes through writeParcelable, so its own Parcel
 * layout is reused.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

public class PDFStampItem implements Parcelable {

    public PDFStampItem() {
    }

    protected PDFStampItem(Parcel in) {
        page = in.readInt();
        serialNumber = in.readString();
        // readParcelable needs a class loader that can find PDFStampData; a null data field
        // round-trips as null.
        data = in.readParcelable(PDFStampData.class.getClassLoader());
    }

    public static final Creator<PDFStampItem> CREATOR = new Creator<PDFStampItem>() {
        @Override
        public PDFStampItem createFromParcel(Parcel in) {
            return new PDFStampItem(in);
        }

        @Override
        public PDFStampItem[] newArray(int size) {
            return new PDFStampItem[size];
        }
    };

    /**
     * The page number.
     */
    private int page;

    /**
     * The serial number of the current seal.
     */
    private String serialNumber;

    /**
     * The data of the current seal.
     */
    private PDFStampData data;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public PDFStampData getData() {
        return data;
    }

    public void setData(PDFStampData data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeString(serialNumber);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Gson leaves out the nested stamp's transient extras.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
