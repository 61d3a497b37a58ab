/*
 * Parcelable event that carries one string, source, for a clear-app-data request; that single
 * string is the whole parcel format.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearAppDataEvent implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild the event from a Parcel;
     * newArray only allocates a typed array.
     */
    public static final Parcelable.Creator<ClearAppDataEvent> CREATOR = new Parcelable.Creator<ClearAppDataEvent>() {
        @Override
        public ClearAppDataEvent createFromParcel(Parcel source) {
            return new ClearAppDataEvent(source);
        }

        @Override
        public ClearAppDataEvent[] newArray(int size) {
            return new ClearAppDataEvent[size];
        }
    };

    private String source;

    public ClearAppDataEvent(String source) {
        this.source = source;
    }

    public ClearAppDataEvent() {
    }

    protected ClearAppDataEvent(Parcel in) {
        // Reads back the single string that writeToParcel wrote; a null source comes back as null.
        this.source = in.readString();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
    }
}
