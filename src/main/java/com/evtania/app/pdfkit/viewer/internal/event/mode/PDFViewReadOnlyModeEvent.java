/*
 * Parcelable mode event whose public constructor sets ViewMode.READ_ONLY; it carries only that
 * mode through a parcel, as its enum ordinal.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.vm.ViewMode;

public class PDFViewReadOnlyModeEvent implements PDFViewModeEvent, Parcelable {

    private ViewMode mViewMode;

    public PDFViewReadOnlyModeEvent() {
        this.mViewMode = ViewMode.READ_ONLY;
    }

    protected PDFViewReadOnlyModeEvent(Parcel in) {
        int tmpMViewMode = in.readInt();
        // -1 maps back to null, and any other int is used directly as an index, so writer and
        // reader need identical ViewMode ordering.
        mViewMode = tmpMViewMode == -1 ? null : ViewMode.values()[tmpMViewMode];
    }

    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single int written here is everything the parcel constructor reads.
        dest.writeInt(mViewMode == null ? -1 : mViewMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewReadOnlyModeEvent> CREATOR = new Creator<PDFViewReadOnlyModeEvent>() {
        @Override
        public PDFViewReadOnlyModeEvent createFromParcel(Parcel in) {
            return new PDFViewReadOnlyModeEvent(in);
        }

        @Override
        public PDFViewReadOnlyModeEvent[] newArray(int size) {
            return new PDFViewReadOnlyModeEvent[size];
        }
    };
}
