/*
 * Reports which input tool is drawing, finger or stylus, as an immutable event. The stylus factory
 * maps a boolean onto the Type, and parceling stores that Type as its ordinal, or -1 for null.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewDrawToolChangedEvent implements Parcelable {
    public enum Type {
        FINGER, STYLUS
    }

    private final Type mType;

    public PDFViewDrawToolChangedEvent(Type type) {
        mType = type;
    }

    protected PDFViewDrawToolChangedEvent(Parcel in) {
        int tmpType = in.readInt();
        // -1 restores null; 0 decodes to FINGER and 1 to STYLUS, so the order of the constants is
        // part of the encoding.
        mType = tmpType == -1 ? null : Type.values()[tmpType];
    }

    public static final Creator<PDFViewDrawToolChangedEvent> CREATOR = new Creator<PDFViewDrawToolChangedEvent>() {
        @Override
        public PDFViewDrawToolChangedEvent createFromParcel(Parcel in) {
            return new PDFViewDrawToolChangedEvent(in);
        }

        @Override
        public PDFViewDrawToolChangedEvent[] newArray(int size) {
            return new PDFViewDrawToolChangedEvent[size];
        }
    };

    public static PDFViewDrawToolChangedEvent stylus(boolean isStylus) {
        // For example, stylus(true) yields STYLUS and stylus(false) yields FINGER, so this factory
        // never produces a null type.
        return new PDFViewDrawToolChangedEvent(isStylus ? Type.STYLUS : Type.FINGER);
    }

    public Type getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType == null ? -1 : mType.ordinal());
    }
}
