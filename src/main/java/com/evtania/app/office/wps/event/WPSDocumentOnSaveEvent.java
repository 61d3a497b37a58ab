/*
 * Parcelable carrying a saved document's path, two flags and an optional Throwable. Fields go into
 * the Parcel in declaration order, and the Parcel constructor reads them back in the same order.
 */
package com.evtania.app.office.wps.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 办公应用保存文档事件。第二个参数在广播接收器和服务回调中均表示是否另存为。
 */
public class WPSDocumentOnSaveEvent implements Parcelable {

    private String filePath;
    private boolean saveAs;
    private boolean recoveryMode;
    private Throwable throwable;

    public WPSDocumentOnSaveEvent(String filePath, boolean saveAs, boolean recoveryMode, Throwable throwable) {
        this.filePath = filePath;
        this.saveAs = saveAs;
        this.recoveryMode = recoveryMode;
        this.throwable = throwable;
    }

    protected WPSDocumentOnSaveEvent(Parcel in) {
        this.filePath = in.readString();
        // Each boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        this.saveAs = in.readByte() != 0;
        this.recoveryMode = in.readByte() != 0;
        // The Throwable is Java-serialized, so null stays null and a non-null value needs
        // serializable contents.
        this.throwable = (Throwable) in.readSerializable();
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isRecoveryMode() {
        return recoveryMode;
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
        // The two flag bytes must stay in this order; swapping them would silently exchange saveAs
        // and recoveryMode on the receiving side.
        dest.writeByte(saveAs ? (byte) 1 : (byte) 0);
        dest.writeByte(recoveryMode ? (byte) 1 : (byte) 0);
        dest.writeSerializable(throwable);
    }

    public static final Creator<WPSDocumentOnSaveEvent> CREATOR = new Creator<WPSDocumentOnSaveEvent>() {
        @Override
        public WPSDocumentOnSaveEvent createFromParcel(Parcel in) {
            return new WPSDocumentOnSaveEvent(in);
        }

        @Override
        public WPSDocumentOnSaveEvent[] newArray(int size) {
            return new WPSDocumentOnSaveEvent[size];
        }
    };
}
