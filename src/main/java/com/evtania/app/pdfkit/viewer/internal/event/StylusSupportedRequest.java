/*
 * Wraps a source string, set once in the constructor, and parcels it with writeString and
 * readString.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class StylusSupportedRequest implements Parcelable {

    private String source;

    public StylusSupportedRequest(String source) {
        this.source = source;
    }

    protected StylusSupportedRequest(Parcel in) {
        // readString mirrors writeString, so a null source that was written out comes back as
        // null.
        source = in.readString();
    }

    public String getSource() {
        return source;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StylusSupportedRequest> CREATOR = new Creator<StylusSupportedRequest>() {
        @Override
        public StylusSupportedRequest createFromParcel(Parcel in) {
            return new StylusSupportedRequest(in);
        }

        @Override
        public StylusSupportedRequest[] newArray(int size) {
            return new StylusSupportedRequest[size];
        }
    };
}
