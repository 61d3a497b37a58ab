/*
 * Parcelable event that reports a ConnectionQuality value together with an int bandwidth. The enum
 * is packed as its ordinal, with -1 standing for null, and the bandwidth follows it. The Parcel
 * constructor unpacks both in that same order.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.networking.common.ConnectionQuality;

public class ConnectionQualityChangedEvent implements Parcelable {

    public static final Parcelable.Creator<ConnectionQualityChangedEvent> CREATOR = new Parcelable.Creator<ConnectionQualityChangedEvent>() {
        @Override
        public ConnectionQualityChangedEvent createFromParcel(Parcel source) {
            return new ConnectionQualityChangedEvent(source);
        }

        @Override
        public ConnectionQualityChangedEvent[] newArray(int size) {
            return new ConnectionQualityChangedEvent[size];
        }
    };
    private ConnectionQuality currentConnectionQuality;
    /**
     * Stays 0 when the no-arg constructor is used; this class does not fix its unit.
     */
    private int currentBandwidth;

    public ConnectionQualityChangedEvent() {
    }

    protected ConnectionQualityChangedEvent(Parcel in) {
        int tmpCurrentConnectionQuality = in.readInt();
        // Maps -1 back to null and otherwise indexes values(); for example, ordinal 2 yields the
        // third declared constant, so both ends must see the same constant order.
        this.currentConnectionQuality = tmpCurrentConnectionQuality == -1 ? null : ConnectionQuality.values()[tmpCurrentConnectionQuality];
        this.currentBandwidth = in.readInt();
    }

    public ConnectionQuality getCurrentConnectionQuality() {
        return currentConnectionQuality;
    }

    public void setCurrentConnectionQuality(ConnectionQuality currentConnectionQuality) {
        this.currentConnectionQuality = currentConnectionQuality;
    }

    public int getCurrentBandwidth() {
        return currentBandwidth;
    }

    public void setCurrentBandwidth(int currentBandwidth) {
        this.currentBandwidth = currentBandwidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order the constructor reads in: quality ordinal first, then bandwidth.
        dest.writeInt(this.currentConnectionQuality == null ? -1 : this.currentConnectionQuality.ordinal());
        dest.writeInt(this.currentBandwidth);
    }
}
