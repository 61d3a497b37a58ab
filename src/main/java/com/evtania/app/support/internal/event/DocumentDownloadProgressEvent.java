/*
 * Parcelable event that reports download progress as two long counts, bytes received so far and
 * total bytes, each with a getter and a setter.
 */
package com.evtania.app.support.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentDownloadProgressEvent implements Parcelable {

    public static final Parcelable.Creator<DocumentDownloadProgressEvent> CREATOR = new Parcelable.Creator<DocumentDownloadProgressEvent>() {
        @Override
        public DocumentDownloadProgressEvent createFromParcel(Parcel source) {
            return new DocumentDownloadProgressEvent(source);
        }

        @Override
        public DocumentDownloadProgressEvent[] newArray(int size) {
            return new DocumentDownloadProgressEvent[size];
        }
    };
    /**
     * Both counts are long, so sizes past 2 GiB fit without overflow; the no-arg constructor
     * leaves both at 0.
     */
    private long bytesDownloaded;
    private long totalBytes;

    public DocumentDownloadProgressEvent(long bytesDownloaded, long totalBytes) {
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    public DocumentDownloadProgressEvent() {
    }

    protected DocumentDownloadProgressEvent(Parcel in) {
        // Reads the two longs in the order writeToParcel wrote them, downloaded first and then
        // total; swapping the order on either side would silently exchange the values.
        this.bytesDownloaded = in.readLong();
        this.totalBytes = in.readLong();
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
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
        dest.writeLong(this.bytesDownloaded);
        dest.writeLong(this.totalBytes);
    }
}
