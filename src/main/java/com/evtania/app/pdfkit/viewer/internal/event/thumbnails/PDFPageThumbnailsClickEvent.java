/*
 * Parcelable event that carries the page number of a clicked page thumbnail as a single int. The
 * field is final, so it is set once, either in the constructor or from the parcel. The write side
 * and the read side each handle exactly one int.
 */
package com.evtania.app.pdfkit.viewer.internal.event.thumbnails;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PDF 页面缩略图点击事件
 */
public class PDFPageThumbnailsClickEvent implements Parcelable {
    /**
     * No range check happens here, so any int, including a negative one, passes through unchanged.
     */
    private final int page;

    public PDFPageThumbnailsClickEvent(int page) {
        this.page = page;
    }

    protected PDFPageThumbnailsClickEvent(Parcel in) {
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFPageThumbnailsClickEvent> CREATOR = new Creator<PDFPageThumbnailsClickEvent>() {
        @Override
        public PDFPageThumbnailsClickEvent createFromParcel(Parcel in) {
            return new PDFPageThumbnailsClickEvent(in);
        }

        @Override
        public PDFPageThumbnailsClickEvent[] newArray(int size) {
            return new PDFPageThumbnailsClickEvent[size];
        }
    };

    public int getPage() {
        return page;
    }
}
