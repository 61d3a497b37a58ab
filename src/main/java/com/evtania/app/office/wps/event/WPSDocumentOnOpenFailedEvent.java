/*
 * Parcelable describing a failed document open, with the same layout as the open event: path
 * string, file-type ordinal, then the serialized Throwable. Reader and writer must keep this order
 * in step.
 */
package com.evtania.app.office.wps.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.Params;

/**
 * 办公应用打开文档失败事件
 */
public class WPSDocumentOnOpenFailedEvent implements Parcelable {

    private String filePath;
    private Params.RawFileType fileType;
    private Throwable throwable;

    public WPSDocumentOnOpenFailedEvent(String filePath, Params.RawFileType fileType, Throwable throwable) {
        this.filePath = filePath;
        this.fileType = fileType;
        this.throwable = throwable;
    }

    protected WPSDocumentOnOpenFailedEvent(Parcel in) {
        this.filePath = in.readString();
        int fileTypeOrdinal = in.readInt();
        // An ordinal of -1 restores null. Other values index RawFileType.values(), so a value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.fileType = fileTypeOrdinal == -1 ? null : Params.RawFileType.values()[fileTypeOrdinal];
        // readSerializable returns null when null was written, so a missing Throwable survives the
        // round trip.
        this.throwable = (Throwable) in.readSerializable();
    }

    public String getFilePath() {
        return filePath;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        // writeInt cannot carry null, hence the -1 marker for a missing file type.
        dest.writeInt(fileType == null ? -1 : fileType.ordinal());
        dest.writeSerializable(throwable);
    }

    public static final Creator<WPSDocumentOnOpenFailedEvent> CREATOR = new Creator<WPSDocumentOnOpenFailedEvent>() {
        @Override
        public WPSDocumentOnOpenFailedEvent createFromParcel(Parcel in) {
            return new WPSDocumentOnOpenFailedEvent(in);
        }

        @Override
        public WPSDocumentOnOpenFailedEvent[] newArray(int size) {
            return new WPSDocumentOnOpenFailedEvent[size];
        }
    };
}
