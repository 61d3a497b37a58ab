/*
 * Carries a PDFSettings and a Params together as one Parcelable payload, named as a query to the
 * PDF Viewer for user-defined navigation tabs. Either field may be null. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, settings first and params second,
 * so changing the order on one side only would mis-read the payload.
 */
package com.evtania.app.pdfkit.viewer.internal.event.tab;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.support.Params;

/**
 * 向PDF Viewer查询获取用户自定义导航页签
 */
public class PDFNavTabQueryUserDefined implements Parcelable {
    private PDFSettings settings;
    private Params params;

    /**
     * Leaves both fields null until the setters are called; writeParcelable accepts null, so the
     * object can still be written to a parcel.
     */
    public PDFNavTabQueryUserDefined() {
    }

    public PDFNavTabQueryUserDefined(PDFSettings settings, Params params) {
        this.settings = settings;
        this.params = params;
    }

    protected PDFNavTabQueryUserDefined(Parcel in) {
        settings = in.readParcelable(PDFSettings.class.getClassLoader());
        params = in.readParcelable(Params.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild the type from a Parcel, and it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<PDFNavTabQueryUserDefined> CREATOR = new Creator<PDFNavTabQueryUserDefined>() {
        @Override
        public PDFNavTabQueryUserDefined createFromParcel(Parcel in) {
            return new PDFNavTabQueryUserDefined(in);
        }

        @Override
        public PDFNavTabQueryUserDefined[] newArray(int size) {
            return new PDFNavTabQueryUserDefined[size];
        }
    };

    public PDFSettings getSettings() {
        return settings;
    }

    public void setSettings(PDFSettings settings) {
        this.settings = settings;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(params, flags);
    }
}
