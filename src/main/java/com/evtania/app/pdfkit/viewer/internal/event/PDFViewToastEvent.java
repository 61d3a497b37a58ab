/*
 * Describes a request to show or hide a toast. The two-argument constructor builds a SHOW with a
 * message and Duration, while the no-argument one builds a HIDE with both left null. The three
 * final fields are parcelled in the order type, duration, message, and each enum is written as its
 * ordinal with -1 for null.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFViewToastEvent implements Parcelable {

    private final Type mType;

    private final Duration mDuration;


    private final String mMessage;

    public PDFViewToastEvent(String message, Duration duration){
        this.mDuration = duration;
        this.mMessage = message;
        this.mType = Type.SHOW;
    }


    public PDFViewToastEvent(){
        this.mType = Type.HIDE;
        this.mDuration = null;
        this.mMessage = null;
    }

    protected PDFViewToastEvent(Parcel in) {
        int type = in.readInt();
        // -1 decodes to null. Other values index Type.values(), so 1 becomes HIDE.
        if (type == -1) {
            this.mType = null;
        } else {
            this.mType = Type.values()[type];
        }
        int duration = in.readInt();
        // For a HIDE built by the no-argument constructor, this reads -1 and leaves mDuration
        // null.
        if (duration == -1) {
            this.mDuration = null;
        } else {
            this.mDuration = Duration.values()[duration];
        }
        // The message is read last, matching its position in writeToParcel.
        mMessage = in.readString();
    }

    public Type getType() {
        return mType;
    }

    public Duration getDuration() {
        return mDuration;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeInt(mDuration == null ? -1 : mDuration.ordinal());
        dest.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewToastEvent> CREATOR = new Creator<PDFViewToastEvent>() {
        @Override
        public PDFViewToastEvent createFromParcel(Parcel in) {
            return new PDFViewToastEvent(in);
        }

        @Override
        public PDFViewToastEvent[] newArray(int size) {
            return new PDFViewToastEvent[size];
        }
    };


    /**
     * Ordinals are stored in parcels, so reordering these constants changes what earlier parcels
     * decode to.
     */
    public enum Type{
        SHOW,HIDE
    }

    /**
     * Declared LONG then SHORT, so ordinal 0 is LONG and 1 is SHORT.
     */
    public enum Duration{
        LONG, SHORT
    }
}
