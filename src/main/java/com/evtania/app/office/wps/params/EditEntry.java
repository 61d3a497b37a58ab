/*
 * Parcelable name and flag pair. The name is fixed at construction, while setEnable can change the
 * flag. toString renders it as name=flag, e.g. a name "copy" with false gives "copy=false".
 */
package com.evtania.app.office.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑权限表中的一项：动作名称与是否允许
 */
public class EditEntry implements Parcelable {

    private final String name;
    private boolean enable;

    public EditEntry(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    protected EditEntry(Parcel in) {
        name = in.readString();
        // The flag is one byte: nonzero reads as true, matching the 1 or 0 that writeToParcel
        // writes.
        enable = in.readByte() != 0;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        // Through string concatenation, a null name prints as "null=" followed by the flag.
        return name + "=" + enable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte(enable ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EditEntry> CREATOR = new Creator<EditEntry>() {
        @Override
        public EditEntry createFromParcel(Parcel in) {
            return new EditEntry(in);
        }

        @Override
        public EditEntry[] newArray(int size) {
            return new EditEntry[size];
        }
    };
}
