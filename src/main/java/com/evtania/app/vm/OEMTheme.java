/*
 * Pairs a vendor string with a theme name so both can be passed between Android components as a
 * Parcelable. There is no no-argument constructor, so code must supply both values or rebuild the
 * object from a Parcel.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

public class OEMTheme implements Parcelable {
    private String vendor;
    private String name;

    public OEMTheme(String vendor, String name) {
        this.vendor = vendor;
        this.name = name;
    }

    /**
     * Reads vendor and then name, the order in which writeToParcel writes them.
     */
    protected OEMTheme(Parcel in) {
        vendor = in.readString();
        name = in.readString();
    }

    /**
     * Android finds this field by name when it rebuilds an instance from a Parcel.
     */
    public static final Creator<OEMTheme> CREATOR = new Creator<OEMTheme>() {
        @Override
        public OEMTheme createFromParcel(Parcel in) {
            return new OEMTheme(in);
        }

        @Override
        public OEMTheme[] newArray(int size) {
            return new OEMTheme[size];
        }
    };

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendor);
        dest.writeString(name);
    }
}
