/*
 * Base for document-opening parameters. Subclasses supply the pen, review and revision settings,
 * the menu bar and action lists and the user name, while this class keeps the shared fields and
 * their accessors. writeParcel and readParcel move only these shared fields, so a subclass that
 * parcels itself must call them at the same position on both sides.
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;

import com.evtania.app.support.Params;

public abstract class WPSDocumentParameters {

    public abstract boolean isUsePenMode();
    public abstract boolean isShowReviewPanel();
    public abstract boolean isRevisionMode();
    public abstract WPSMenuBarViewHiddenList getMenuBarViewHiddenList();
    public abstract WPSMenuBarViewDisabledList getMenuBarViewDisabledList();
    public abstract WPSDisallowedActionList getDisallowedActionList();
    public abstract String getUsername();

    /**
     * 是否在文档上传失败时，使用对话框提示异常。
     */
    private boolean alertOnUploadFailed;

    public static final String EDIT_MODE = "EditMode";
    public static final String OPEN_IN_READ = "ReadMode";
    /**
     * 以手写签名模式打开
     */
    public static final String OPEN_IN_HAND_SIGNATURE = "EditMode2";
    public static final String OPEN_IN_NORMAL = "Normal";
    public static final String OPEN_IN_READONLY = "ReadOnly";

    /**
     * WPS应用，如果未安装，无法打开文档时，提示用户去下载的URL
     */
    private String wpsAppDownloadURL = "http://mo.wps.cn/pc-app/Android/moffice_9.2.11_1033_ProCn00110_multidex_245481.apk";

    /**
     * 唯一标识
     */
    private String uniqueIdentifier;

    /**
     * 是否离线授权
     */
    private boolean offlineLicensed;
    /**
     * 是否保留文档原始名称
     */
    private boolean keepOriginalName;

    /**
     * Defaults to FILE. writeParcel calls name() on it, so setting null makes writeParcel throw
     * NullPointerException.
     */
    private Params.DataType dataType = Params.DataType.FILE;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public boolean shouldAlertOnUploadFailed() {
        return alertOnUploadFailed;
    }

    public void setAlertOnUploadFailed(boolean alertOnUploadFailed) {
        this.alertOnUploadFailed = alertOnUploadFailed;
    }

    public String getWpsAppDownloadURL() {
        return wpsAppDownloadURL;
    }

    public void setWpsAppDownloadURL(String wpsAppDownloadURL) {
        this.wpsAppDownloadURL = wpsAppDownloadURL;
    }

    public boolean isOfflineLicensed() {
        return offlineLicensed;
    }

    public void setOfflineLicensed(boolean offlineLicensed) {
        this.offlineLicensed = offlineLicensed;
    }

    public boolean isKeepOriginalName() {
        return keepOriginalName;
    }

    public void setKeepOriginalName(boolean keepOriginalName) {
        this.keepOriginalName = keepOriginalName;
    }

    public Params.DataType getDataType() {
        return dataType;
    }

    public void setDataType(Params.DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Writes the two strings, then three flag bytes, then the data type as its enum name. The flag
     * bytes go in the order alertOnUploadFailed, keepOriginalName, offlineLicensed, which differs
     * from the field declaration order.
     */
    void writeParcel(Parcel dest, int flags) {
        dest.writeString(this.wpsAppDownloadURL);
        dest.writeString(this.uniqueIdentifier);
        dest.writeByte(this.alertOnUploadFailed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.keepOriginalName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.offlineLicensed ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataType.name());
    }

    /**
     * Must read at the position where writeParcel wrote, in the same order. Null strings come back
     * as null, but a dataType name that is not a constant of Params.DataType makes valueOf throw
     * IllegalArgumentException.
     */
    void readParcel(Parcel in) {
        this.wpsAppDownloadURL = in.readString();
        this.uniqueIdentifier = in.readString();
        this.alertOnUploadFailed = in.readByte() != 0;
        this.keepOriginalName = in.readByte() != 0;
        this.offlineLicensed = in.readByte() != 0;
        this.dataType = Params.DataType.valueOf(in.readString());
    }
}
