/*
 * Parcelable event that announces a download start and carries only the source URL as a string.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentDownloadStartEvent implements Parcelable {
    public static final Parcelable.Creator<DocumentDownloadStartEvent> CREATOR = new Parcelable.Creator<DocumentDownloadStartEvent>() {
        @Override
        public DocumentDownloadStartEvent createFromParcel(Parcel source) {
            return new DocumentDownloadStartEvent(source);
        }

        @Override
        public DocumentDownloadStartEvent[] newArray(int size) {
            return new DocumentDownloadStartEvent[size];
        }
    };
    /**
     * Final and set once, by either constructor, with no setter.
     */
    private final String url;

    public DocumentDownloadStartEvent(String url) {
        this.url = url;
    }

    protected DocumentDownloadStartEvent(Parcel in) {
        this.url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URL is the whole parcel content, and the Parcel constructor reads it back with
        // readString.
        dest.writeString(this.url);
    }
}
