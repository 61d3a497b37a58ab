/*
 * Carries one boolean, tabExpand, which can be changed after construction and is sent through a
 * Parcel as a single byte. writeToParcel writes 1 for true and 0 for false, and the Parcel
 * constructor reads that byte back. printState logs the current value at info level.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PDFViewNavTabExpandEvent implements Parcelable {

    private boolean tabExpand;

    public PDFViewNavTabExpandEvent(boolean tabExpand){
        this.tabExpand = tabExpand;
    }

    protected PDFViewNavTabExpandEvent(Parcel in) {
        // Any nonzero byte counts as true, so a byte of 2 still reads back as true.
        tabExpand = in.readByte() != 0;
    }

    public boolean isTabExpand() {
        return tabExpand;
    }

    public void setTabExpand(boolean tabExpand) {
        this.tabExpand = tabExpand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void printState() {
        // The text is chosen from tabExpand at call time, so it reflects any earlier setTabExpand
        // call.
        Log.i("示例厂商", "导航菜单" + (tabExpand ? "打开" : "关闭"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (tabExpand ? 1 : 0));
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<PDFViewNavTabExpandEvent> CREATOR = new Creator<PDFViewNavTabExpandEvent>() {
        @Override
        public PDFViewNavTabExpandEvent createFromParcel(Parcel in) {
            return new PDFViewNavTabExpandEvent(in);
        }

        @Override
        public PDFViewNavTabExpandEvent[] newArray(int size) {
            return new PDFViewNavTabExpandEvent[size];
        }
    };
}
