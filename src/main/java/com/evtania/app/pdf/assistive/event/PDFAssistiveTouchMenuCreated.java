/*
 * An immutable Parcelable wrapper that carries one PersistableAssistiveTouchMenu through a Parcel.
 * The single field is written with writeParcelable and restored with readParcelable, and CREATOR
 * routes unmarshalling to the Parcel constructor.
 */
package com.evtania.app.pdf.assistive.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.assistive.AssistiveTouchMenu;
import com.evtania.app.pdf.assistive.PersistableAssistiveTouchMenu;

public class PDFAssistiveTouchMenuCreated implements Parcelable {

    private final PersistableAssistiveTouchMenu mAssistiveTouchMenu;

    public PDFAssistiveTouchMenuCreated(PersistableAssistiveTouchMenu assistiveTouchMenu) {
        mAssistiveTouchMenu = assistiveTouchMenu;
    }

    protected PDFAssistiveTouchMenuCreated(Parcel in) {
        // Uses PersistableAssistiveTouchMenu's class loader so that the nested parcelable's class
        // can be found when the Parcel is read.
        mAssistiveTouchMenu = in.readParcelable(PersistableAssistiveTouchMenu.class.getClassLoader());
    }

    /**
     * Returns the stored menu widened to AssistiveTouchMenu, so callers that need the persistable
     * type must cast.
     */
    public AssistiveTouchMenu getAssistiveTouchMenu() {
        return mAssistiveTouchMenu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAssistiveTouchMenu, flags);
    }

    public static final Creator<PDFAssistiveTouchMenuCreated> CREATOR = new Creator<PDFAssistiveTouchMenuCreated>() {
        @Override
        public PDFAssistiveTouchMenuCreated createFromParcel(Parcel in) {
            return new PDFAssistiveTouchMenuCreated(in);
        }

        @Override
        public PDFAssistiveTouchMenuCreated[] newArray(int size) {
            return new PDFAssistiveTouchMenuCreated[size];
        }
    };
}
