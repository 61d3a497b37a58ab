/*
 * Wraps a final boolean, assigned only in the two constructors, and parcels it as a single byte.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class StylusSupportedResponseEvent implements Parcelable {

    private final boolean mStylusSupported;

    public StylusSupportedResponseEvent(boolean stylusSupported){
        this.mStylusSupported = stylusSupported;
    }

    protected StylusSupportedResponseEvent(Parcel in) {
        // writeToParcel stores 1 for true and 0 for false. Any nonzero byte reads back as true.
        mStylusSupported = in.readByte() != 0;
    }

    public boolean isStylusSupported() {
        return mStylusSupported;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as one byte, so the Parcel constructor must read exactly one byte in the same
        // position.
        dest.writeByte((byte) (mStylusSupported ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StylusSupportedResponseEvent> CREATOR = new Creator<StylusSupportedResponseEvent>() {
        @Override
        public StylusSupportedResponseEvent createFromParcel(Parcel in) {
            return new StylusSupportedResponseEvent(in);
        }

        @Override
        public StylusSupportedResponseEvent[] newArray(int size) {
            return new StylusSupportedResponseEvent[size];
        }
    };
}
