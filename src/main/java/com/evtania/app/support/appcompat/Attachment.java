/*
 * Describes a document attachment. The name, download and upload addresses and view mode are fixed
 * at construction, and a local path is filled in after download. The Parcel constructor reads the
 * five strings in the order writeToParcel writes them, including filePath, so a downloaded path
 * survives being passed to another component.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 文档附件
 */
public class Attachment implements Parcelable {

    private String fileName;
    private String downloadUrl;
    private String uploadUrl;
    /**
     * Passed through as given; no values are checked here.
     */
    private String viewMode;
    /**
     * 下载后的本地路径，未下载时为 null
     */
    private String filePath;

    public Attachment(String fileName, String downloadUrl, String uploadUrl, String viewMode) {
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
        this.viewMode = viewMode;
    }

    /**
     * The order must match writeToParcel exactly. A Parcel has no field names, so a mismatch
     * silently swaps values.
     */
    protected Attachment(Parcel in) {
        fileName = in.readString();
        downloadUrl = in.readString();
        uploadUrl = in.readString();
        viewMode = in.readString();
        filePath = in.readString();
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getViewMode() {
        return viewMode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Wraps the path in a new File on each call and yields null while filePath is unset.
     */
    public File getFile() {
        return filePath != null ? new File(filePath) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(downloadUrl);
        dest.writeString(uploadUrl);
        dest.writeString(viewMode);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds attachments through the Parcel constructor; newArray serves typed arrays.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
