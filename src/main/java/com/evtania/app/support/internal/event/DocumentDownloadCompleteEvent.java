/*
 * Parcelable event for a finished download. It carries the local File, any Parcelable of
 * parameters, a type string and a confidential flag. The parcel stores them in the order file,
 * params, type, flag, and the Parcel constructor reads them back in that same order.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DocumentDownloadCompleteEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentDownloadCompleteEvent> CREATOR = new Parcelable.Creator<DocumentDownloadCompleteEvent>() {
        @Override
        public DocumentDownloadCompleteEvent createFromParcel(Parcel source) {
            return new DocumentDownloadCompleteEvent(source);
        }

        @Override
        public DocumentDownloadCompleteEvent[] newArray(int size) {
            return new DocumentDownloadCompleteEvent[size];
        }
    };
    private File file;
    private Parcelable params;
    private String type;
    /**
     * Stays false when the three-argument constructor is used.
     */
    private boolean confidential;

    public DocumentDownloadCompleteEvent(File file, Parcelable params, String type) {
        this.file = file;
        this.params = params;
        this.type = type;
    }

    public DocumentDownloadCompleteEvent(File file, Parcelable params, String type, boolean confidential) {
        this.file = file;
        this.params = params;
        this.type = type;
        this.confidential = confidential;
    }

    protected DocumentDownloadCompleteEvent(Parcel in) {
        // File is Serializable, so it travels through writeSerializable rather than as a path
        // string.
        this.file = (File) in.readSerializable();
        // This class's loader is used to resolve the concrete class of params, which may be any
        // Parcelable type.
        this.params = in.readParcelable(DocumentDownloadCompleteEvent.class.getClassLoader());
        this.type = in.readString();
        // The flag is stored as 1 or 0; any other int would read back as false.
        this.confidential = in.readInt() == 1;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Parcelable getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public boolean isConfidential() {
        return confidential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.file);
        dest.writeParcelable(this.params, flags);
        dest.writeString(this.type);
        dest.writeInt(this.confidential ? 1 : 0);
    }

}
