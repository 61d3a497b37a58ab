/*
 * Parcelable event that announces an upload start with four strings: timestamp, title, local path
 * and upload URL. None of them can change once the event is built, since only getters are exposed.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentUploadStartEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentUploadStartEvent> CREATOR = new Parcelable.Creator<DocumentUploadStartEvent>() {
        @Override
        public DocumentUploadStartEvent createFromParcel(Parcel source) {
            return new DocumentUploadStartEvent(source);
        }

        @Override
        public DocumentUploadStartEvent[] newArray(int size) {
            return new DocumentUploadStartEvent[size];
        }
    };
    /**
     * Kept as a string, so its format is whatever the sender supplied.
     */
    private String timestamp;
    private String title;
    private String path;
    private String uploadUrl;

    public DocumentUploadStartEvent(String timestamp, String title, String path, String uploadUrl) {
        this.timestamp = timestamp;
        this.title = title;
        this.path = path;
        this.uploadUrl = uploadUrl;
    }

    /**
     * Reads the four strings in the order timestamp, title, path, URL, matching writeToParcel;
     * every field is a String, so a misordering still compiles and runs but mixes up the values.
     */
    protected DocumentUploadStartEvent(Parcel in) {
        this.timestamp = in.readString();
        this.title = in.readString();
        this.path = in.readString();
        this.uploadUrl = in.readString();
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.uploadUrl);
    }
}
