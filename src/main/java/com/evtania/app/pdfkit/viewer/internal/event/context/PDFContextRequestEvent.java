/*
 * Wraps a viewer request as a Parcelable made of one Type constant plus a Bundle of arguments.
 * Callers construct it with a Type and put arguments into the Bundle returned by getData.
 * writeToParcel and the parcel constructor move the pair in a fixed order, type first and Bundle
 * second.
 */
package com.evtania.app.pdfkit.viewer.internal.event.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PDFContextRequestEvent implements Parcelable {

    public enum Type {
        SAVE,
        CLOSE,
        SAVE_AS,
        SET_VIEW_MODE,
        SET_ORIENTATION,
        SHOW_THUMBNAILS,

        TOGGLE_ATTACHMENT_VIEW,

        SHOW_SEARCH_VIEW,
        SHOW_PRESET_SIGNATURES,
        SHOW_PEN_COLOR_SETTINGS,
        SHOW_PEN_WIDTH_SETTINGS,

        SELECT_NAVIGATION_TAB,
        SET_PEN_COLOR,
        SET_PEN_WIDTH,

        RETRIEVE_STAMPS
    }

    private Type mType;

    private Bundle data = new Bundle();

    protected PDFContextRequestEvent(Parcel in) {
        int tmpMType = in.readInt();
        // -1 restores a null type, and any other value indexes Type.values(), so the constants
        // must keep the same order on the writing and reading sides.
        mType = tmpMType == -1 ? null : Type.values()[tmpMType];
        data = in.readBundle(getClass().getClassLoader());
    }

    public PDFContextRequestEvent(Type type) {
        this.mType = type;
    }

    public Type getType() {
        return mType;
    }

    public Bundle getData() {
        // Returns the live Bundle, so arguments are added by changing it in place rather than
        // through a setter.
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFContextRequestEvent> CREATOR = new Creator<PDFContextRequestEvent>() {
        @Override
        public PDFContextRequestEvent createFromParcel(Parcel in) {
            return new PDFContextRequestEvent(in);
        }

        @Override
        public PDFContextRequestEvent[] newArray(int size) {
            return new PDFContextRequestEvent[size];
        }
    };
}
