/*
 * An immutable Parcelable record of one menu item click, holding the parent menu id, the item's
 * own id and its title. writeToParcel writes the two ints and then the string, and the Parcel
 * constructor reads them back in that order. Any added field must be written and read at the same
 * position on both sides.
 */
package com.evtania.app.pdf.assistive.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFAssistiveTouchMenuItemClickedEvent implements Parcelable {

    private final int parentMenuId;

    private final int menuId;

    private final String title;

    public PDFAssistiveTouchMenuItemClickedEvent(int parentMenuId, int menuId, String title) {
        this.parentMenuId = parentMenuId;
        this.menuId = menuId;
        this.title = title;
    }

    /**
     * Both ids are ints, so a read order that differs from writeToParcel would swap parentMenuId
     * and menuId without any error.
     */
    protected PDFAssistiveTouchMenuItemClickedEvent(Parcel in) {
        parentMenuId = in.readInt();
        menuId = in.readInt();
        title = in.readString();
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


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parentMenuId);
        dest.writeInt(menuId);
        // writeString accepts null, so a null title comes back as null after the round trip.
        dest.writeString(title);
    }

    public static final Creator<PDFAssistiveTouchMenuItemClickedEvent> CREATOR = new Creator<PDFAssistiveTouchMenuItemClickedEvent>() {
        @Override
        public PDFAssistiveTouchMenuItemClickedEvent createFromParcel(Parcel in) {
            return new PDFAssistiveTouchMenuItemClickedEvent(in);
        }

        @Override
        public PDFAssistiveTouchMenuItemClickedEvent[] newArray(int size) {
            return new PDFAssistiveTouchMenuItemClickedEvent[size];
        }
    };
}
