/*
 * Asks the content search to move to the next or previous match or to leave search, as an
 * immutable Parcelable event. The type is parceled as an int, with -1 standing for null.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentContentSearchEvent implements Parcelable {
    public enum Type {
        NEXT, PREVIOUS, EXIT
    }

    private final Type mType;

    public PDFDocumentContentSearchEvent(Type type) {
        mType = type;
    }

    protected PDFDocumentContentSearchEvent(Parcel in) {
        int tmpType = in.readInt();
        // Ordinal decoding gives 0 NEXT, 1 PREVIOUS and 2 EXIT; any other value besides -1 makes
        // the array index throw ArrayIndexOutOfBoundsException.
        mType = tmpType == -1 ? null : Type.values()[tmpType];
    }

    public static final Creator<PDFDocumentContentSearchEvent> CREATOR = new Creator<PDFDocumentContentSearchEvent>() {
        @Override
        public PDFDocumentContentSearchEvent createFromParcel(Parcel in) {
            return new PDFDocumentContentSearchEvent(in);
        }

        @Override
        public PDFDocumentContentSearchEvent[] newArray(int size) {
            return new PDFDocumentContentSearchEvent[size];
        }
    };

    public Type getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(mType == null ? -1 : mType.ordinal());
    }
}
