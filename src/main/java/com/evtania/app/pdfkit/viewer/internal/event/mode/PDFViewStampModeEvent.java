/*
 * Parcelable stamp-mode event that holds a Type and an optional StrokesItem attached through
 * setStrokes. Parceling writes the type ordinal and then the StrokesItem, and the parcel
 * constructor reads them in that same order.
 */
package com.evtania.app.pdfkit.viewer.internal.event.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;

public class PDFViewStampModeEvent implements Parcelable{

    public enum Type{
        ENTER,
        EXIT,
        CLEAR,
        SAVE
    }

    private StrokesItem mStrokesItem;

    private final Type mType;

    public PDFViewStampModeEvent(Type type){
        // A null type becomes ENTER, so an event built here never has a null type.
        mType = type==null? Type.ENTER:type;
    }

    protected PDFViewStampModeEvent(Parcel in) {
        int tmpType = in.readInt();
        // -1 appears only if a null type was written; the field is final, so this is its single
        // assignment on the parcel path.
        mType = tmpType==-1? null : Type.values()[tmpType];
        mStrokesItem = in.readParcelable(StrokesItem.class.getClassLoader());
    }

    public StrokesItem getStrokes() {
        return mStrokesItem;
    }

    public void setStrokes(StrokesItem strokesItem) {
        this.mStrokesItem = strokesItem;
    }

    public Type getType(){
        return mType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType==null? -1: mType.ordinal());
        dest.writeParcelable(mStrokesItem,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFViewStampModeEvent> CREATOR = new Creator<PDFViewStampModeEvent>() {
        @Override
        public PDFViewStampModeEvent createFromParcel(Parcel in) {
            return new PDFViewStampModeEvent(in);
        }

        @Override
        public PDFViewStampModeEvent[] newArray(int size) {
            return new PDFViewStampModeEvent[size];
        }
    };
}
