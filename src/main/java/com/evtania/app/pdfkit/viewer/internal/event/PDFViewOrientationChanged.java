/*
 * Carries a PageOrientation value, possibly null, and flattens it into a Parcel as one int. The
 * enum is written by ordinal, with -1 standing for null, so reordering or inserting
 * PageOrientation constants changes how parcels written earlier read back. horizontal and vertical
 * are shortcuts that build the event with those two constants.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.vm.PageOrientation;

public class PDFViewOrientationChanged implements Parcelable {
    private PageOrientation orientation;

    public PDFViewOrientationChanged(PageOrientation orientation) {
        this.orientation = orientation;
    }

    protected PDFViewOrientationChanged(Parcel in) {
        int orientation = in.readInt();
        // -1 is the null marker from writeToParcel. Any other value indexes values(), so ordinal 1
        // maps back to the second declared constant. An out-of-range int throws
        // ArrayIndexOutOfBoundsException.
        if (orientation == -1) {
            this.orientation = null;
        } else {
            this.orientation = PageOrientation.values()[orientation];
        }
    }

    public static PDFViewOrientationChanged horizontal(){
        return new PDFViewOrientationChanged(PageOrientation.HORIZONTAL);
    }

    public static PDFViewOrientationChanged vertical(){
        return new PDFViewOrientationChanged(PageOrientation.VERTICAL);
    }

    public PageOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(PageOrientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is only meaningful while the enum's declaration order stays the same on both
        // sides of the Parcel.
        dest.writeInt(orientation == null ? -1 : orientation.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewOrientationChanged> CREATOR = new Creator<PDFViewOrientationChanged>() {
        @Override
        public PDFViewOrientationChanged createFromParcel(Parcel in) {
            return new PDFViewOrientationChanged(in);
        }

        @Override
        public PDFViewOrientationChanged[] newArray(int size) {
            return new PDFViewOrientationChanged[size];
        }
    };
}
