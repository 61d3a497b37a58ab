/*
 * Parcelable event reporting a stamp's new position and size as two android.graphics.Point values.
 * Both are fixed at construction and exposed through getters. writeToParcel writes position then
 * size as nested Parcelables, and the parcel constructor reads them back in that order with
 * Point's class loader.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class PDFStampPositionChangedEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampPositionChangedEvent> CREATOR = new Parcelable.Creator<PDFStampPositionChangedEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampPositionChangedEvent createFromParcel(Parcel parcel) {
            return new PDFStampPositionChangedEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampPositionChangedEvent[] newArray(int i) {
            return new PDFStampPositionChangedEvent[i];
        }
    };
    /**
     * final only fixes the reference. Point is mutable, so a caller who changes the Point it
     * passed in or got from a getter also changes this event.
     */
    private final Point position;
    private final Point size;

    public PDFStampPositionChangedEvent(Point position, Point size) {
        this.position = position;
        this.size = size;
    }

    protected PDFStampPositionChangedEvent(Parcel parcel) {
        // The read order must match writeToParcel, or position and size would come back swapped.
        this.position = parcel.readParcelable(Point.class.getClassLoader());
        this.size = parcel.readParcelable(Point.class.getClassLoader());
    }

    public Point getPosition() {
        return this.position;
    }

    public Point getSize() {
        return this.size;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.position, i);
        parcel.writeParcelable(this.size, i);
    }
}
