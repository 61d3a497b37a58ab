/*
 * Parcelable event pairing a strokes item with a stamp slice, both fixed at construction and
 * exposed through getters. The constructor takes the strokes item first, matching the order in
 * which writeToParcel writes the two nested Parcelables and the parcel constructor reads them
 * back. Each nested object is read with its own class's class loader. toString builds its text
 * from the two objects' own toString output.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampSlice;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;

public class PDFStampSlicesBatchSaveEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampSlicesBatchSaveEvent> CREATOR = new Parcelable.Creator<PDFStampSlicesBatchSaveEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampSlicesBatchSaveEvent createFromParcel(Parcel parcel) {
            return new PDFStampSlicesBatchSaveEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampSlicesBatchSaveEvent[] newArray(int i) {
            return new PDFStampSlicesBatchSaveEvent[i];
        }
    };
    private final StampSlice mStampSlice;
    private final StrokesItem mStrokesItem;

    public PDFStampSlicesBatchSaveEvent(StrokesItem strokesItem, StampSlice stampSlice) {
        this.mStrokesItem = strokesItem;
        this.mStampSlice = stampSlice;
    }

    protected PDFStampSlicesBatchSaveEvent(Parcel parcel) {
        // Must read in the same order writeToParcel writes, strokes item then slice, or the two
        // values would be read into the wrong fields.
        this.mStrokesItem = parcel.readParcelable(StrokesItem.class.getClassLoader());
        this.mStampSlice = parcel.readParcelable(StampSlice.class.getClassLoader());
    }

    public StrokesItem getStrokesItem() {
        return this.mStrokesItem;
    }

    public StampSlice getStampSlice() {
        return this.mStampSlice;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mStrokesItem, i);
        parcel.writeParcelable(this.mStampSlice, i);
    }

    @Override
    public String toString() {
        // Calls each field's toString through string concatenation, so null fields print as "null"
        // instead of throwing.
        return "PDFStampSlicesBatchSaveEvent{mStrokesItem=" + this.mStrokesItem + ", mStampSlice=" + this.mStampSlice + '}';
    }
}
