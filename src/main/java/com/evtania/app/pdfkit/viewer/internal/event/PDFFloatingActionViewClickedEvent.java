/*
 * Reports a click on the floating action view along with the MotionEvent that produced it.
 * MotionEvent is itself Parcelable, so the touch data travels inside this object's Parcel.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

public class PDFFloatingActionViewClickedEvent implements Parcelable {
    /**
     * The constructor stores the reference it is given without copying it.
     */
    private MotionEvent motionEvent;

    public PDFFloatingActionViewClickedEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    protected PDFFloatingActionViewClickedEvent(Parcel in) {
        // MotionEvent's class loader lets the framework locate its CREATOR when reading the nested
        // Parcelable.
        motionEvent = in.readParcelable(MotionEvent.class.getClassLoader());
    }

    public static final Creator<PDFFloatingActionViewClickedEvent> CREATOR = new Creator<PDFFloatingActionViewClickedEvent>() {
        @Override
        public PDFFloatingActionViewClickedEvent createFromParcel(Parcel in) {
            return new PDFFloatingActionViewClickedEvent(in);
        }

        @Override
        public PDFFloatingActionViewClickedEvent[] newArray(int size) {
            return new PDFFloatingActionViewClickedEvent[size];
        }
    };

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(motionEvent, flags);
    }
}
