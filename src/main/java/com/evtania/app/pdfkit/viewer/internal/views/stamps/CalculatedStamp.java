/*
 * Holds where and how a stamp is placed (page, margin, scale, position and size) together with the
 * StrokesItem it was built from, and lets Android pass it between components as a Parcelable.
 * Values arrive through the constructors or setters. writeToParcel and the Parcel constructor must
 * use the same field order, and toString prints the fields in that order.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;

public class CalculatedStamp implements Parcelable {
    private int docX;
    private int docY;
    private int width;
    private int height;
    private float scale;
    private int page;
    private int margin;

    private StrokesItem source;

    /**
     * Leaves every number at zero and source null until the setters fill them in.
     */
    public CalculatedStamp() {
    }

    public CalculatedStamp(StrokesItem stroke) {
        source = stroke;
    }

    /**
     * Sets only the position and source; width, height, scale, page and margin stay zero until
     * set.
     */
    public CalculatedStamp(int docX, int docY, StrokesItem source) {
        this.docX = docX;
        this.docY = docY;
        this.source = source;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: page, margin, scale, docX, docY,
     * width, height, source. Nothing in the stream marks which field is which, so swapping any two
     * reads would put values into the wrong fields.
     */
    protected CalculatedStamp(Parcel in) {
        page = in.readInt();
        margin = in.readInt();
        scale = in.readFloat();
        docX = in.readInt();
        docY = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // The StrokesItem class loader is needed so the nested Parcelable can be rebuilt; a null
        // source written by writeParcelable comes back as null.
        source = in.readParcelable(StrokesItem.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<CalculatedStamp> CREATOR = new Creator<CalculatedStamp>() {
        @Override
        public CalculatedStamp createFromParcel(Parcel in) {
            return new CalculatedStamp(in);
        }

        @Override
        public CalculatedStamp[] newArray(int size) {
            return new CalculatedStamp[size];
        }
    };

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getDocX() {
        return docX;
    }

    public void setDocX(int docX) {
        this.docX = docX;
    }

    public int getDocY() {
        return docY;
    }

    public void setDocY(int docY) {
        this.docY = docY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public StrokesItem getSource() {
        return source;
    }

    public void setSource(StrokesItem source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that the Parcel constructor reads back, so a new field must be
     * added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(margin);

        dest.writeFloat(scale);

        dest.writeInt(docX);
        dest.writeInt(docY);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeParcelable(source, flags);
    }

    @Override
    public String toString() {
        return "CalculatedStamp{" +
                "page=" + page +
                ", margin=" + margin +
                ", scale=" + scale +

                ", docX=" + docX +
                ", docY=" + docY +
                ", width=" + width +
                ", height=" + height +

                ", source=" + source +
                '}';
    }
}
