/*
 * Parcelable event that carries only a download error message string, which cannot change after
 * construction.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentDownloadErrorEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentDownloadErrorEvent> CREATOR = new Parcelable.Creator<DocumentDownloadErrorEvent>() {
        @Override
        public DocumentDownloadErrorEvent createFromParcel(Parcel source) {
            return new DocumentDownloadErrorEvent(source);
        }

        @Override
        public DocumentDownloadErrorEvent[] newArray(int size) {
            return new DocumentDownloadErrorEvent[size];
        }
    };
    /**
     * Final and without a setter, so only the two constructors assign it.
     */
    private final String message;

    public DocumentDownloadErrorEvent(String message) {
        this.message = message;
    }

    protected DocumentDownloadErrorEvent(Parcel in) {
        this.message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field in the parcel; createFromParcel reads it back with readString.
        dest.writeString(this.message);
    }
}
