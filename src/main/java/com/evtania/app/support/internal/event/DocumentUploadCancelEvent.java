/*
 * Parcelable event that asks for an upload to be cancelled, identified by a SerializableSessionId
 * that is stored as a nested Parcelable.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.appcompat.SerializableSessionId;

public class DocumentUploadCancelEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentUploadCancelEvent> CREATOR = new Parcelable.Creator<DocumentUploadCancelEvent>() {
        @Override
        public DocumentUploadCancelEvent createFromParcel(Parcel source) {
            return new DocumentUploadCancelEvent(source);
        }

        @Override
        public DocumentUploadCancelEvent[] newArray(int size) {
            return new DocumentUploadCancelEvent[size];
        }
    };
    /**
     * Stays null after the no-arg constructor until setSessionId is called.
     */
    private SerializableSessionId sessionId;

    public DocumentUploadCancelEvent() {
    }

    public DocumentUploadCancelEvent(SerializableSessionId sessionId) {
        this.sessionId = sessionId;
    }

    protected DocumentUploadCancelEvent(Parcel in) {
        // The id is nested as a Parcelable, so SerializableSessionId's own class loader is passed
        // to find its CREATOR.
        this.sessionId = in.readParcelable(SerializableSessionId.class.getClassLoader());
    }

    public SerializableSessionId getSessionId() {
        return sessionId;
    }

    public void setSessionId(SerializableSessionId sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on, so the nested id is flattened by its own writeToParcel.
        dest.writeParcelable(this.sessionId, flags);
    }

}
