/*
 * Parcelable event that reports upload progress as bytes sent so far and total bytes, both long,
 * each with a getter and a setter.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentUploadProgressEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentUploadProgressEvent> CREATOR = new Parcelable.Creator<DocumentUploadProgressEvent>() {
        @Override
        public DocumentUploadProgressEvent createFromParcel(Parcel source) {
            return new DocumentUploadProgressEvent(source);
        }

        @Override
        public DocumentUploadProgressEvent[] newArray(int size) {
            return new DocumentUploadProgressEvent[size];
        }
    };
    /**
     * The no-arg constructor leaves both counts at 0 until the setters fill them in.
     */
    private long bytesUploaded;
    private long totalBytes;

    public DocumentUploadProgressEvent(long bytesUploaded, long totalBytes) {
        this.bytesUploaded = bytesUploaded;
        this.totalBytes = totalBytes;
    }

    public DocumentUploadProgressEvent() {
    }

    protected DocumentUploadProgressEvent(Parcel in) {
        // Reads in the order writeToParcel writes, uploaded count first and total second; for
        // example, writing 512 then 2048 reads back as bytesUploaded 512 and totalBytes 2048.
        this.bytesUploaded = in.readLong();
        this.totalBytes = in.readLong();
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.bytesUploaded);
        dest.writeLong(this.totalBytes);
    }
}
