/*
 * Carries the name, path and reopen flag of an opened document, filled in through setters. It
 * implements Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文档已打开：显示名称、本地路径，以及是否为重新加载
 */
public class PDFDocumentOpenedEvent implements Parcelable {

    private String fileName;
    private String filePath;
    private boolean reopen;

    /**
     * Leaves the strings null and reopen false until the setters run.
     */
    public PDFDocumentOpenedEvent() {
    }

    protected PDFDocumentOpenedEvent(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        // The boolean travels as a single byte, and any nonzero value reads back as true.
        reopen = in.readByte() != 0;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setReopen(boolean reopen) {
        this.reopen = reopen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeByte(reopen ? (byte) 1 : (byte) 0);
    }

    /**
     * The Android runtime looks up this static field by name to rebuild instances from a Parcel.
     * newArray supports typed arrays of them.
     */
    public static final Creator<PDFDocumentOpenedEvent> CREATOR = new Creator<PDFDocumentOpenedEvent>() {
        @Override
        public PDFDocumentOpenedEvent createFromParcel(Parcel in) {
            return new PDFDocumentOpenedEvent(in);
        }

        @Override
        public PDFDocumentOpenedEvent[] newArray(int size) {
            return new PDFDocumentOpenedEvent[size];
        }
    };
}
