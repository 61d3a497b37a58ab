/*
 * Requests that drawing on the PDF view be cleared, tagged with a source string. The string is the
 * only parceled value, and it is written and read back as-is, null included.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewDrawClearEvent implements Parcelable {
    private String source;

    public PDFViewDrawClearEvent(String source) {
        this.source = source;
    }

    protected PDFViewDrawClearEvent(Parcel in) {
        // Must stay the mirror of writeToParcel, which writes just this one string.
        source = in.readString();
    }

    public static final Creator<PDFViewDrawClearEvent> CREATOR = new Creator<PDFViewDrawClearEvent>() {
        @Override
        public PDFViewDrawClearEvent createFromParcel(Parcel in) {
            return new PDFViewDrawClearEvent(in);
        }

        @Override
        public PDFViewDrawClearEvent[] newArray(int size) {
            return new PDFViewDrawClearEvent[size];
        }
    };

    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }
}
