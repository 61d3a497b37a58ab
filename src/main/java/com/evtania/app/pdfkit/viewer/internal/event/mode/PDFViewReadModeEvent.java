/*
 * Parcelable mode event whose public constructor sets ViewMode.READ; parceling keeps only that
 * mode, as its ordinal.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.vm.ViewMode;

public class PDFViewReadModeEvent implements PDFViewModeEvent, Parcelable {

    /**
     * Not final, but nothing here changes it after construction.
     */
    private ViewMode mViewMode;

    public PDFViewReadModeEvent() {
        mViewMode = ViewMode.READ;
    }

    /**
     * Rebuilds the mode from the ordinal written by writeToParcel; -1 yields null, and an ordinal
     * outside ViewMode.values() throws ArrayIndexOutOfBoundsException.
     */
    protected PDFViewReadModeEvent(Parcel in) {
        int tmpMViewMode = in.readInt();
        mViewMode = tmpMViewMode == -1 ? null : ViewMode.values()[tmpMViewMode];
    }

    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mViewMode == null ? -1 : mViewMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewReadModeEvent> CREATOR = new Creator<PDFViewReadModeEvent>() {
        @Override
        public PDFViewReadModeEvent createFromParcel(Parcel in) {
            return new PDFViewReadModeEvent(in);
        }

        @Override
        public PDFViewReadModeEvent[] newArray(int size) {
            return new PDFViewReadModeEvent[size];
        }
    };
}
