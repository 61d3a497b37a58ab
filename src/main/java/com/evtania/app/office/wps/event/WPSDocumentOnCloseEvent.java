/*
 * Parcelable that carries only the closed document's path; the Parcel holds a single string,
 * written and read in the same position.
 */
package com.evtania.app.office.wps.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 办公应用关闭文档事件
 */
public class WPSDocumentOnCloseEvent implements Parcelable {

    private String filePath;

    public WPSDocumentOnCloseEvent(String filePath) {
        this.filePath = filePath;
    }

    protected WPSDocumentOnCloseEvent(Parcel in) {
        // A null path comes back as null, since writeString and readString both accept null.
        this.filePath = in.readString();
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
        dest.writeString(filePath);
    }

    /**
     * Android looks up this static field by name to rebuild the event from a Parcel.
     */
    public static final Creator<WPSDocumentOnCloseEvent> CREATOR = new Creator<WPSDocumentOnCloseEvent>() {
        @Override
        public WPSDocumentOnCloseEvent createFromParcel(Parcel in) {
            return new WPSDocumentOnCloseEvent(in);
        }

        @Override
        public WPSDocumentOnCloseEvent[] newArray(int size) {
            return new WPSDocumentOnCloseEvent[size];
        }
    };
}
