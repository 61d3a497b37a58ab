/*
 * Bundles a floating button's width, height and drawable resource id so they can cross a Parcel,
 * written and read in the same order: width, height, icon.
 */
package com.evtania.app.pdf.mod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

/**
 * 悬浮按钮的尺寸（像素或 LayoutParams 常量）与图标
 */
public class AssistiveTouchButtonSpecification implements Parcelable {

    private int width;
    private int height;
    @DrawableRes
    private int icon;

    /**
     * Values are stored unchecked, so negative constants pass through unchanged.
     */
    public AssistiveTouchButtonSpecification(int width, int height, @DrawableRes int icon) {
        this.width = width;
        this.height = height;
        this.icon = icon;
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected AssistiveTouchButtonSpecification(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        icon = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AssistiveTouchButtonSpecification> CREATOR = new Creator<AssistiveTouchButtonSpecification>() {
        @Override
        public AssistiveTouchButtonSpecification createFromParcel(Parcel in) {
            return new AssistiveTouchButtonSpecification(in);
        }

        @Override
        public AssistiveTouchButtonSpecification[] newArray(int size) {
            return new AssistiveTouchButtonSpecification[size];
        }
    };
}
