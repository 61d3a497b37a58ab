/*
 * Requests that drawn content be saved, carrying a source string and an int type code from the
 * NORMAL, STYLUS_SAVE_HOOK, EXIT_SAVE_CHECK or CONTEXT_SAVE_REQ constants. The source string is
 * written before the type, and the Parcel constructor reads them in that order.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewDrawSaveEvent implements Parcelable {

    public static int NORMAL = 1;
    public static int STYLUS_SAVE_HOOK = 2;
    public static int EXIT_SAVE_CHECK = 3;
    public static int CONTEXT_SAVE_REQ = 4;

    private int type = NORMAL;
    private String source;

    /**
     * The type is stored without being checked against the four constants, so any int is accepted
     * and parceled.
     */
    public PDFViewDrawSaveEvent(String source, int type) {
        this.source = source;
        this.type = type;
    }

    protected PDFViewDrawSaveEvent(Parcel in) {
        source = in.readString();
        type = in.readInt();
    }

    public static final Creator<PDFViewDrawSaveEvent> CREATOR = new Creator<PDFViewDrawSaveEvent>() {
        @Override
        public PDFViewDrawSaveEvent createFromParcel(Parcel in) {
            return new PDFViewDrawSaveEvent(in);
        }

        @Override
        public PDFViewDrawSaveEvent[] newArray(int size) {
            return new PDFViewDrawSaveEvent[size];
        }
    };

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeInt(type);
    }
}
