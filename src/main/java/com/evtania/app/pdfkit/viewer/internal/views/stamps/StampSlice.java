/*
 * Holds the settings for a slice stamp: page scale, page count, page size, head slice width,
 * direction, position, style and the source bitmap. Callers fill it through setters, and valid()
 * reports whether it is complete enough to use. It can be passed through a Parcel: writeToParcel
 * and the Parcel constructor must handle the fields in the same order. Enum fields are written as
 * ordinals, with -1 standing for null.
 */
package com.evtania.app.pdfkit.viewer.internal.views.stamps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class StampSlice implements Parcelable {

    private float mPageScale = 1.0f;
    private int mPageCount = 0;
    private PointF mPageSize;
    /**
     * Defaults to 5 and is carried through the parcel unchanged; nothing here checks its range.
     */
    private int mHeadSliceWidth = 5;
    private Direction mDirection = Direction.CLOCKWISE;

    private Position mPosition = Position.CENTER;
    private Style mStyle = Style.PAGING_STAMP;
    private Bitmap mSource;

    public enum Position {TOP, CENTER, BOTTOM}

    public enum Direction {COUNTER_CLOCKWISE, CLOCKWISE}

    public enum Style {
        /**
         * Each style carries a display name and a numeric value; the parcel stores the ordinal,
         * not typeValue.
         */
        PAGING_STAMP("单侧骑缝章", 0), SYM_ON_SIDE("对称骑缝章", 1);

        private String typeName;
        private int typeValue;

        private Style(String name, int value) {
            typeName = name;
            typeValue = value;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }

    public StampSlice(){
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one side must be
     * mirrored on the other.
     */
    protected StampSlice(Parcel in) {
        mPageScale = in.readFloat();
        mPageCount = in.readInt();
        mPageSize = in.readParcelable(PointF.class.getClassLoader());
        mHeadSliceWidth = in.readInt();
        int tmpMDirection = in.readInt();
        // A stored -1 restores null; any other value indexes values(), so reordering enum
        // constants would change which constant an existing parcel decodes to.
        mDirection = tmpMDirection == -1 ? null : Direction.values()[tmpMDirection];
        int tmpMPosition = in.readInt();
        mPosition = tmpMPosition == -1 ? null : Position.values()[tmpMPosition];
        int tmpMStyle = in.readInt();
        mStyle = tmpMStyle == -1 ? null : Style.values()[tmpMStyle];
        mSource = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Page count only has to be nonzero, so a negative count passes. The source must exist and not
     * be recycled, while page size and page scale are not checked.
     */
    public boolean valid(){
        return mPageCount != 0
                && mDirection != null
                && mPosition != null
                && mStyle != null
                && (mSource != null && ! mSource.isRecycled());
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Creator<StampSlice> CREATOR = new Creator<StampSlice>() {
        @Override
        public StampSlice createFromParcel(Parcel in) {
            return new StampSlice(in);
        }

        @Override
        public StampSlice[] newArray(int size) {
            return new StampSlice[size];
        }
    };

    /**
     * Picks the left or right edge in StampRepositionLayout; StampSlice itself keeps no field of
     * this type.
     */
    public enum Order {LEFT, RIGHT}

    public float getPageScale() {
        return mPageScale;
    }

    public void setPageScale(float pageScale) {
        this.mPageScale = pageScale;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public PointF getPageSize() {
        return mPageSize;
    }

    public void setPageSize(PointF pageSize) {
        this.mPageSize = pageSize;
    }

    public Bitmap getSource() {
        return mSource;
    }

    public void setSource(Bitmap source) {
        this.mSource = source;
    }

    public int getHeadSliceWidth() {
        return mHeadSliceWidth;
    }

    public void setHeadSliceWidth(int headSliceWidth) {
        this.mHeadSliceWidth = headSliceWidth;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        this.mPosition = position;
    }

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        this.mStyle = style;
    }

    @Override
    public String toString() {
        // Leaves out page count, page size and the bitmap.
        return "StampSlice{" +
                "mPageScale=" + mPageScale +
                "mHeadSliceWidth=" + mHeadSliceWidth +
                ", mDirection=" + mDirection +
                ", mPosition=" + mPosition +
                ", mStyle=" + mStyle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order fixed: scale, count, size, head slice width, direction, position, style,
        // source.
        dest.writeFloat(mPageScale);
        dest.writeInt(mPageCount);
        dest.writeParcelable(mPageSize, flags);
        dest.writeInt(mHeadSliceWidth);
        // A null enum is written as -1 so that the reader can restore it as null.
        dest.writeInt(mDirection == null ? -1 : mDirection.ordinal());
        dest.writeInt(mPosition == null ? -1 : mPosition.ordinal());
        dest.writeInt(mStyle == null ? -1 : mStyle.ordinal());
        dest.writeParcelable(mSource, flags);
    }


}
