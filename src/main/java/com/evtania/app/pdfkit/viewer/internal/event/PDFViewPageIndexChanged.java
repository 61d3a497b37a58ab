/*
 * Holds a page total and a page index as two mutable ints. Both stay 0 until their setters run,
 * because the no-argument constructor assigns nothing. Values are parcelled as total then index.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewPageIndexChanged implements Parcelable {

    private int total;

    private int index;

    public PDFViewPageIndexChanged(){
    }

    protected PDFViewPageIndexChanged(Parcel in) {
        // The read order must match writeToParcel: the first int is total and the second is index.
        // Swapping either side would exchange the two values.
        total = in.readInt();
        index = in.readInt();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(index);
    }

    public static final Creator<PDFViewPageIndexChanged> CREATOR = new Creator<PDFViewPageIndexChanged>() {
        @Override
        public PDFViewPageIndexChanged createFromParcel(Parcel in) {
            return new PDFViewPageIndexChanged(in);
        }

        @Override
        public PDFViewPageIndexChanged[] newArray(int size) {
            return new PDFViewPageIndexChanged[size];
        }
    };
}
