/*
 * Parcelable event for a stamp edit, delete or update. The kind is fixed by the constructor, while
 * the stamp data, page index and image id are filled in afterward through setters. pageIndex
 * defaults to 0 and the others to null. The parcel layout is the type ordinal (-1 for null), the
 * data, the page index and the image id, and the parcel constructor reads them in that same order.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFStampData;

public class PDFStampContentEditEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampContentEditEvent> CREATOR = new Parcelable.Creator<PDFStampContentEditEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampContentEditEvent createFromParcel(Parcel parcel) {
            return new PDFStampContentEditEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampContentEditEvent[] newArray(int i) {
            return new PDFStampContentEditEvent[i];
        }
    };
    private PDFStampData data;
    private String imageId;
    private int pageIndex;
    private Type type;

    /**
     * The constants travel as ordinals, so their order here decides what a parceled int means.
     */
    public enum Type {
        EDIT,
        DELETE,
        UPDATE
    }

    public PDFStampContentEditEvent(Type type) {
        this.type = type;
    }

    public PDFStampData getData() {
        return this.data;
    }

    public void setData(PDFStampData data) {
        this.data = data;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getImageId() {
        return this.imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Type getType() {
        return this.type;
    }

    protected PDFStampContentEditEvent(Parcel parcel) {
        int ordinal = parcel.readInt();
        // -1 restores a null type. Any other value indexes Type.values(), so reordering the
        // constants above changes the result.
        this.type = ordinal == -1 ? null : Type.values()[ordinal];
        this.data = parcel.readParcelable(PDFStampData.class.getClassLoader());
        this.pageIndex = parcel.readInt();
        this.imageId = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay first, because the parcel constructor reads the type before the data.
        parcel.writeInt(this.type == null ? -1 : this.type.ordinal());
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(this.pageIndex);
        parcel.writeString(this.imageId);
    }
}
