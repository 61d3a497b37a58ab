/*
 * Parcelable mode event whose public constructor sets ViewMode.CONTENT; a parceled copy gets its
 * mode back from the stored ordinal.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.vm.ViewMode;

public class PDFViewContentModeEvent implements PDFViewModeEvent, Parcelable {

    private ViewMode mViewMode;

    public PDFViewContentModeEvent() {
        this.mViewMode = ViewMode.CONTENT;
    }

    protected PDFViewContentModeEvent(Parcel in) {
        int tmpMViewMode = in.readInt();
        // -1 stands for a null mode, though the public constructor never leaves the mode null; any
        // other value is an ordinal into ViewMode.values().
        mViewMode = tmpMViewMode == -1 ? null : ViewMode.values()[tmpMViewMode];
    }

    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the whole parcel payload, so the reader must see the same ViewMode order
        // as the writer.
        dest.writeInt(mViewMode == null ? -1 : mViewMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewContentModeEvent> CREATOR = new Creator<PDFViewContentModeEvent>() {
        @Override
        public PDFViewContentModeEvent createFromParcel(Parcel in) {
            return new PDFViewContentModeEvent(in);
        }

        @Override
        public PDFViewContentModeEvent[] newArray(int size) {
            return new PDFViewContentModeEvent[size];
        }
    };
}
