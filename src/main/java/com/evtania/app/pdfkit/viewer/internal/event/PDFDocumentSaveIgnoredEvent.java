/*
 * A notice with a code, a message and a file path explaining why a save was skipped. Its fields
 * are set only by the constructors. It implements Parcelable so it can be passed between
 * components.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 批注保存被忽略（非批注模式或未批注）的通知
 */
public class PDFDocumentSaveIgnoredEvent implements Parcelable {

    private int code;
    private String message;
    private String filePath;

    public PDFDocumentSaveIgnoredEvent(int code, String message, String filePath) {
        this.code = code;
        this.message = message;
        this.filePath = filePath;
    }

    /**
     * Reads in the order writeToParcel writes: the int, then the two strings. Changing only one
     * side would shift every later field.
     */
    protected PDFDocumentSaveIgnoredEvent(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.filePath = in.readString();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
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
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(filePath);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray serves typed arrays.
     */
    public static final Creator<PDFDocumentSaveIgnoredEvent> CREATOR = new Creator<PDFDocumentSaveIgnoredEvent>() {
        @Override
        public PDFDocumentSaveIgnoredEvent createFromParcel(Parcel in) {
            return new PDFDocumentSaveIgnoredEvent(in);
        }

        @Override
        public PDFDocumentSaveIgnoredEvent[] newArray(int size) {
            return new PDFDocumentSaveIgnoredEvent[size];
        }
    };
}
