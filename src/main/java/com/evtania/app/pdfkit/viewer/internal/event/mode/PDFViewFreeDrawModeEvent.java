/*
 * Parcelable mode event that pairs ViewMode.FREE_DRAW with a MotionEvent supplied by the caller.
 * The public constructor fixes the mode. writeToParcel stores the MotionEvent first and the mode
 * ordinal second, and the parcel constructor reads them back in that same order.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.evtania.app.vm.ViewMode;

public class PDFViewFreeDrawModeEvent implements PDFViewModeEvent, Parcelable {

    private ViewMode mViewMode;

    /**
     * Final and set in both constructors; it may be null, which writeParcelable and readParcelable
     * carry through.
     */
    private final MotionEvent event;

    public PDFViewFreeDrawModeEvent(MotionEvent event) {
        this.event = event;
        this.mViewMode = ViewMode.FREE_DRAW;
    }

    protected PDFViewFreeDrawModeEvent(Parcel in) {
        // This read must stay ahead of readInt because the write side puts the parcelable before
        // the mode int; swapping the order on either side misreads both fields.
        event = in.readParcelable(MotionEvent.class.getClassLoader());
        int tmpMViewMode = in.readInt();
        mViewMode = tmpMViewMode == -1 ? null : ViewMode.values()[tmpMViewMode];
    }

    @Override
    public ViewMode getViewMode() {
        return this.mViewMode;
    }

    public MotionEvent getEvent() {
        return this.event;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(event, flags);
        dest.writeInt(mViewMode == null ? -1 : mViewMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewFreeDrawModeEvent> CREATOR = new Creator<PDFViewFreeDrawModeEvent>() {
        @Override
        public PDFViewFreeDrawModeEvent createFromParcel(Parcel in) {
            return new PDFViewFreeDrawModeEvent(in);
        }

        @Override
        public PDFViewFreeDrawModeEvent[] newArray(int size) {
            return new PDFViewFreeDrawModeEvent[size];
        }
    };
}
