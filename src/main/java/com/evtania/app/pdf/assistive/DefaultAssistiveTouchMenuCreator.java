/*
 * Builds an assistive-touch menu by delegating every operation to one root PDFAssistiveTouchMenu
 * created from the title. Top-level menus are added to and looked up on the root. A sub-menu is
 * found by first finding its top-level menu. The Parcel form is the title followed by the root
 * menu, and the Parcel constructor reads them back in that order.
 */
package com.evtania.app.pdf.assistive;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFAssistiveTouchMenu;

public class DefaultAssistiveTouchMenuCreator implements AssistiveTouchMenuCreator {

    private PDFAssistiveTouchMenu mRoot;

    private final String mTitle;

    public DefaultAssistiveTouchMenuCreator(String title) {
        this.mTitle = title;
        this.mRoot = new PDFAssistiveTouchMenu(title);
    }

    protected DefaultAssistiveTouchMenuCreator(Parcel in) {
        mTitle = in.readString();
        // The root is restored as a parcelled object rather than rebuilt from mTitle, so menus
        // added before writing survive the round trip.
        mRoot = in.readParcelable(PDFAssistiveTouchMenu.class.getClassLoader());
    }

    public static final Parcelable.Creator<DefaultAssistiveTouchMenuCreator> CREATOR = new Parcelable.Creator<DefaultAssistiveTouchMenuCreator>() {
        @Override
        public DefaultAssistiveTouchMenuCreator createFromParcel(Parcel in) {
            return new DefaultAssistiveTouchMenuCreator(in);
        }

        @Override
        public DefaultAssistiveTouchMenuCreator[] newArray(int size) {
            return new DefaultAssistiveTouchMenuCreator[size];
        }
    };

    public String getTitle() {
        return mTitle;
    }

    @Override
    public PDFAssistiveTouchMenu.Menu addMenu(final PDFAssistiveTouchMenu.Menu menu) {
        return this.mRoot.addMenu(menu);
    }

    @Override
    public PDFAssistiveTouchMenu.Menu getMenu(int menuId) {
        return this.mRoot.getMenu(menuId);
    }

    @Override
    public PDFAssistiveTouchMenu.Menu getSubMenu(int menuId, int subMenuId) {
        final PDFAssistiveTouchMenu.Menu menu = this.getMenu(menuId);
        // Returns null instead of dereferencing when getMenu yields no top-level menu with that
        // id.
        return menu != null ? menu.getSubMenu(subMenuId) : null;
    }

    @Override
    public Type getType() {
        return Type.DEFAULT;
    }

    @Override
    public PDFAssistiveTouchMenu getPDFAssistiveTouchMenu() {
        return this.mRoot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        // Order must match the Parcel constructor: title first, then the root menu.
        dest.writeParcelable(mRoot, flags);
    }
}
