/*
 * Parcelable event for a completed upload that carries three strings: the local file path, the
 * upload URL and the server's response. Each has a getter and a setter. The parcel stores them in
 * that order, and the Parcel constructor reads them back the same way.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentUploadFinishedEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentUploadFinishedEvent> CREATOR = new Parcelable.Creator<DocumentUploadFinishedEvent>() {
        @Override
        public DocumentUploadFinishedEvent createFromParcel(Parcel source) {
            return new DocumentUploadFinishedEvent(source);
        }

        @Override
        public DocumentUploadFinishedEvent[] newArray(int size) {
            return new DocumentUploadFinishedEvent[size];
        }
    };
    private String filePath;
    private String uploadUrl;
    /**
     * Kept as the raw string the sender supplied; no parsing is done here.
     */
    private String serverResponse;

    public DocumentUploadFinishedEvent(String filePath, String uploadUrl, String serverResponse) {
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
        this.serverResponse = serverResponse;
    }

    /**
     * Reads path, URL and response in the order writeToParcel writes them; all three are strings,
     * so a mismatch would not fail but would silently swap values.
     */
    protected DocumentUploadFinishedEvent(Parcel in) {
        this.filePath = in.readString();
        this.uploadUrl = in.readString();
        this.serverResponse = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These three strings, nulls allowed, make up the whole parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.uploadUrl);
        dest.writeString(this.serverResponse);
    }
}
