/*
 * Carries one string through Android Parcel serialization as an event object. The string written
 * by writeToParcel is the only value the Parcel constructor reads back, so the two methods must
 * stay in step.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class OutOfMemoryErrorOnLayout implements Parcelable {

    private String source;

    public OutOfMemoryErrorOnLayout(String source) {
        this.source = source;
    }

    /**
     * Used by CREATOR; it reads fields in the same order that writeToParcel writes them.
     */
    protected OutOfMemoryErrorOnLayout(Parcel in) {
        source = in.readString();
    }

    public static final Creator<OutOfMemoryErrorOnLayout> CREATOR = new Creator<OutOfMemoryErrorOnLayout>() {
        @Override
        public OutOfMemoryErrorOnLayout createFromParcel(Parcel in) {
            return new OutOfMemoryErrorOnLayout(in);
        }

        @Override
        public OutOfMemoryErrorOnLayout[] newArray(int size) {
            return new OutOfMemoryErrorOnLayout[size];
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
