/*
 * Parcelable event that asks the page thumbnail bar to show, hide, be created or toggle. The
 * request is a single Type value. It crosses the parcel as its ordinal, with -1 standing for null,
 * and is decoded by indexing Type.values().
 */
package com.evtania.app.pdfkit.viewer.internal.event.thumbnails;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PDF 页面缩略图栏视图事件
 */
public class PDFPageThumbnailsViewEvent implements Parcelable {
    private final Type mType;

    public PDFPageThumbnailsViewEvent(Type type) {
        mType = type;
    }

    protected PDFPageThumbnailsViewEvent(Parcel in) {
        int tmp = in.readInt();
        // Decoding by ordinal ties the parcel to the enum order. TOGGLE is written as 3, and
        // reading 3 yields TOGGLE only while the constants stay in the order SHOW, HIDE, CREATE,
        // TOGGLE.
        this.mType = tmp == -1 ? null : Type.values()[tmp];
    }

    public static final Creator<PDFPageThumbnailsViewEvent> CREATOR = new Creator<PDFPageThumbnailsViewEvent>() {
        @Override
        public PDFPageThumbnailsViewEvent createFromParcel(Parcel in) {
            return new PDFPageThumbnailsViewEvent(in);
        }

        @Override
        public PDFPageThumbnailsViewEvent[] newArray(int size) {
            return new PDFPageThumbnailsViewEvent[size];
        }
    };

    public Type getType() {
        return mType;
    }

    public enum Type {SHOW,HIDE,CREATE,TOGGLE}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
    }
}
