/*
 * Parcelable event that describes a failed download by error code, file path, message and an
 * optional Throwable cause.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentDownloadFailedEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentDownloadFailedEvent> CREATOR = new Parcelable.Creator<DocumentDownloadFailedEvent>() {
        @Override
        public DocumentDownloadFailedEvent createFromParcel(Parcel source) {
            return new DocumentDownloadFailedEvent(source);
        }

        @Override
        public DocumentDownloadFailedEvent[] newArray(int size) {
            return new DocumentDownloadFailedEvent[size];
        }
    };
    private final int errorCode;
    private final String filePath;
    private final String message;
    private Throwable cause;

    public DocumentDownloadFailedEvent(int errorCode, String filePath, String message, Throwable tr) {
        this.errorCode = errorCode;
        this.filePath = filePath;
        this.message = message;
        this.cause = tr;
    }

    protected DocumentDownloadFailedEvent(Parcel in) {
        // Reads message before filePath, mirroring writeToParcel, even though the public
        // constructor takes them in the other order; the two parcel methods must be changed
        // together.
        this.errorCode = in.readInt();
        this.message = in.readString();
        this.filePath = in.readString();
        // The cause travels through Java serialization, so every object it references must be
        // serializable too; a null cause reads back as null.
        this.cause = (Throwable) in.readSerializable();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.message);
        dest.writeString(this.filePath);
        dest.writeSerializable(this.cause);
    }
}
