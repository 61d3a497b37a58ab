/*
 * Carries the result of adding a stamp as a Parcelable: the computed placement as a
 * CalculatedStamp, a serialized id, two lists filled on batch save (ids as strings, page numbers
 * as Integers), and the stamp's PDFStampData. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFStampData;

import java.util.ArrayList;

public class StampAddResult implements Parcelable {
    private CalculatedStamp calculatedStamp;
    private String serializedId;
    /**
     * Both batch lists start empty, so the getters of a new result return a list rather than null,
     * unless a setter later stores null.
     */
    private ArrayList<String> serializedIdOnBatchSave = new ArrayList<>();
    private ArrayList<Integer> pagesOnBatchSave = new ArrayList<>();
    private PDFStampData data;

    public StampAddResult() {
    }

    /**
     * Reads must follow writeToParcel's order: stamp, id, string list, Integer list, data. Reading
     * in any other order shifts every later field.
     */
    protected StampAddResult(Parcel in) {
        calculatedStamp = in.readParcelable(CalculatedStamp.class.getClassLoader());
        serializedId = in.readString();
        serializedIdOnBatchSave = in.createStringArrayList();
        // readList appends into an existing list, so the list is created first. The Integer class
        // loader lets it rebuild the boxed page numbers that writeList wrote.
        pagesOnBatchSave = new ArrayList<>();
        in.readList(pagesOnBatchSave, Integer.class.getClassLoader());

        data = in.readParcelable(PDFStampData.class.getClassLoader());
    }

    public static final Creator<StampAddResult> CREATOR = new Creator<StampAddResult>() {
        @Override
        public StampAddResult createFromParcel(Parcel in) {
            return new StampAddResult(in);
        }

        @Override
        public StampAddResult[] newArray(int size) {
            return new StampAddResult[size];
        }
    };

    public CalculatedStamp getCalculatedStamp() {
        return calculatedStamp;
    }

    public void setCalculatedStamp(CalculatedStamp calculatedStamp) {
        this.calculatedStamp = calculatedStamp;
    }

    public String getSerializedId() {
        return serializedId;
    }

    public void setSerializedId(String serializedId) {
        this.serializedId = serializedId;
    }

    public ArrayList<String> getSerializedIdOnBatchSave() {
        return serializedIdOnBatchSave;
    }

    public void setSerializedIdOnBatchSave(ArrayList<String> serializedIdOnBatchSave) {
        this.serializedIdOnBatchSave = serializedIdOnBatchSave;
    }

    public ArrayList<Integer> getPagesOnBatchSave() {
        return pagesOnBatchSave;
    }

    public void setPagesOnBatchSave(ArrayList<Integer> pagesOnBatchSave) {
        this.pagesOnBatchSave = pagesOnBatchSave;
    }

    public PDFStampData getData() {
        return data;
    }

    public void setData(PDFStampData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two nested Parcelables are written with the same flags as this object, and the Parcel
     * constructor reads them back with their own class loaders.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(calculatedStamp, flags);
        dest.writeString(serializedId);
        dest.writeStringList(serializedIdOnBatchSave);
        dest.writeList(pagesOnBatchSave);
        dest.writeParcelable(data, flags);
    }
}
