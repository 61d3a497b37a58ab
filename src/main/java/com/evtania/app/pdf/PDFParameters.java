/*
 * Holds a user name, a content mode and a PDFSettings, and moves all three across an Android
 * Parcel. Its setters replace null with the field's initial default, so values set through them
 * stay non-null.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFParameters implements Parcelable {

    private String userName = "用户";
    private String contentMode = "Normal";
    private PDFSettings settings = new PDFSettings();

    public PDFParameters() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so any change to one side must
     * be made on the other as well.
     */
    protected PDFParameters(Parcel in) {
        userName = in.readString();
        contentMode = in.readString();
        settings = in.readParcelable(PDFSettings.class.getClassLoader());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "用户" : userName;
    }

    public String getContentMode() {
        return contentMode;
    }

    public void setContentMode(String contentMode) {
        this.contentMode = contentMode == null ? "Normal" : contentMode;
    }

    /**
     * Routes to setContentMode, so a null view mode also falls back to the default content mode.
     */
    @Deprecated
    public void setViewMode(String viewMode) {
        setContentMode(viewMode);
    }

    public PDFSettings getSettings() {
        return settings;
    }

    public void setSettings(PDFSettings settings) {
        this.settings = settings == null ? new PDFSettings() : settings;
    }

    public static final Creator<PDFParameters> CREATOR = new Creator<PDFParameters>() {
        @Override
        public PDFParameters createFromParcel(Parcel in) {
            return new PDFParameters(in);
        }

        @Override
        public PDFParameters[] newArray(int size) {
            return new PDFParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(contentMode);
        dest.writeParcelable(settings, flags);
    }
}
