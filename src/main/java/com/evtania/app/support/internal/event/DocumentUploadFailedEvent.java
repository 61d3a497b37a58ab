/*
 * Parcelable event that describes a failed upload: local file path, target URL, integer error
 * code, message and an optional Throwable cause. Each field has a getter and a setter. The parcel
 * stores the fields in declaration order, with the cause last as a serialized object.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentUploadFailedEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentUploadFailedEvent> CREATOR = new Parcelable.Creator<DocumentUploadFailedEvent>() {
        @Override
        public DocumentUploadFailedEvent createFromParcel(Parcel source) {
            return new DocumentUploadFailedEvent(source);
        }

        @Override
        public DocumentUploadFailedEvent[] newArray(int size) {
            return new DocumentUploadFailedEvent[size];
        }
    };
    private String filePath;
    private String uploadURL;
    private int errorCode;
    private String message;
    private Throwable cause;

    public DocumentUploadFailedEvent(String filePath, String uploadURL, int errorCode, String message, Throwable cause) {
        this.filePath = filePath;
        this.uploadURL = uploadURL;
        this.errorCode = errorCode;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Reads path, URL, code, message and cause in exactly the order writeToParcel emits them; a
     * new field must be added at the same position on both sides.
     */
    protected DocumentUploadFailedEvent(Parcel in) {
        this.filePath = in.readString();
        this.uploadURL = in.readString();
        this.errorCode = in.readInt();
        this.message = in.readString();
        // readSerializable returns null when null was written, so an absent cause survives the
        // round trip.
        this.cause = (Throwable) in.readSerializable();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.uploadURL);
        dest.writeInt(this.errorCode);
        dest.writeString(this.message);
        // Throwable is Serializable rather than Parcelable, so it goes through writeSerializable,
        // and everything it references is serialized with it.
        dest.writeSerializable(this.cause);
    }
}
