/*
 * An immutable Parcelable record of a toggled menu item, holding the parent menu id, the item id,
 * the title and the checked state. The fields go into the Parcel as int, int, string and then one
 * byte. The Parcel constructor must read them in that same sequence.
 */
package com.evtania.app.pdf.assistive.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFAssistiveTouchMenuItemSwitchedEvent implements Parcelable {

    private final int parentMenuId;

    private final int menuId;

    private final String title;

    private final boolean isChecked;

    public PDFAssistiveTouchMenuItemSwitchedEvent(int parentMenuId, int menuId, String title, boolean isChecked) {
        this.parentMenuId = parentMenuId;
        this.menuId = menuId;
        this.title = title;
        this.isChecked = isChecked;
    }

    /**
     * Mirrors writeToParcel. The two ints come first, so reordering them would swap the ids
     * without any error.
     */
    protected PDFAssistiveTouchMenuItemSwitchedEvent(Parcel in) {
        parentMenuId = in.readInt();
        menuId = in.readInt();
        title = in.readString();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 0 or 1.
        isChecked = in.readByte() != 0;
    }

    public int getParentMenuId() {
        return parentMenuId;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parentMenuId);
        dest.writeInt(menuId);
        dest.writeString(title);
        // Encodes the flag as a byte. For example, isChecked true writes 1, which the constructor
        // turns back into true through != 0.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    public static final Creator<PDFAssistiveTouchMenuItemSwitchedEvent> CREATOR = new Creator<PDFAssistiveTouchMenuItemSwitchedEvent>() {
        @Override
        public PDFAssistiveTouchMenuItemSwitchedEvent createFromParcel(Parcel in) {
            return new PDFAssistiveTouchMenuItemSwitchedEvent(in);
        }

        @Override
        public PDFAssistiveTouchMenuItemSwitchedEvent[] newArray(int size) {
            return new PDFAssistiveTouchMenuItemSwitchedEvent[size];
        }
    };
}
