/*
 * Wraps one PDFAssistiveTouchMenu.Menu so it can be sent through a Parcel. The menu is written as
 * a nested parcelable and restored by CREATOR through the Parcel constructor, using the Menu
 * class's loader.
 */
package com.evtania.app.pdf.assistive.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFAssistiveTouchMenu;

public class PDFAssistiveTouchMenuItemUpdated implements Parcelable {

    /**
     * The field is not final but has no setter, so only the constructors assign it.
     */
    private PDFAssistiveTouchMenu.Menu menu;

    public PDFAssistiveTouchMenuItemUpdated(PDFAssistiveTouchMenu.Menu menu) {
        this.menu = menu;
    }

    protected PDFAssistiveTouchMenuItemUpdated(Parcel in) {
        // A null menu written by writeToParcel comes back as null here.
        menu = in.readParcelable(PDFAssistiveTouchMenu.Menu.class.getClassLoader());
    }

    public PDFAssistiveTouchMenu.Menu getMenu() {
        return menu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(menu, flags);
    }

    public static final Creator<PDFAssistiveTouchMenuItemUpdated> CREATOR = new Creator<PDFAssistiveTouchMenuItemUpdated>() {
        @Override
        public PDFAssistiveTouchMenuItemUpdated createFromParcel(Parcel in) {
            return new PDFAssistiveTouchMenuItemUpdated(in);
        }

        @Override
        public PDFAssistiveTouchMenuItemUpdated[] newArray(int size) {
            return new PDFAssistiveTouchMenuItemUpdated[size];
        }
    };
}
