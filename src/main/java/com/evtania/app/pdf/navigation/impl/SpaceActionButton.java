/*
 * Implements a non-clickable gap in a tab's button row, made only through the space and divider
 * factories with a width. It reports SPACE as its type. It answers the ActionButton getters with
 * fixed values: always enabled, id and icon -1, and null title and options. Width and space kind
 * are the only parceled state.
 */
package com.evtania.app.pdf.navigation.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

public class SpaceActionButton implements CustomNavigationTab.ActionButton {

    private int width;
    private SpaceType spaceType;

    /**
     * Private, so every instance comes from space, divider or a Parcel.
     */
    private SpaceActionButton(int width,SpaceType spaceType) {
        this.width = width;
        this.spaceType = spaceType;
    }

    protected SpaceActionButton(Parcel in) {
        width = in.readInt();
        // Takes the stored ordinal as an index into values(), so reordering SpaceType constants
        // would change how existing parcels are read.
        spaceType = SpaceType.values()[in.readInt()];
    }

    public static SpaceActionButton space(int width){
        return new SpaceActionButton(width,SpaceType.DEFAULT);
    }

    public static SpaceActionButton divider(int width){
        return new SpaceActionButton(width,SpaceType.DIVIDER);
    }

    public int getWidth() {
        return width;
    }


    public enum SpaceType {
        DEFAULT,DIVIDER
    }

    @Override
    public final Type getType() {
        return Type.SPACE;
    }

    public SpaceType getSpaceType(){
        return spaceType;
    }

    /**
     * Always enabled; setEnabled below ignores its argument.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Id and icon are both -1, so a spacer can't be found by a real id.
     */
    @Override
    public int getId() {
        return -1;
    }

    @Override
    public int getIcon() {
        return -1;
    }

    @Override
    public Options getOptions() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        // Stores the enum by ordinal, which the parcel constructor turns back into a constant.
        dest.writeInt(spaceType.ordinal());
    }

    public static final Parcelable.Creator<SpaceActionButton> CREATOR = new Parcelable.Creator<SpaceActionButton>() {
        @Override
        public SpaceActionButton createFromParcel(Parcel in) {
            return new SpaceActionButton(in);
        }

        @Override
        public SpaceActionButton[] newArray(int size) {
            return new SpaceActionButton[size];
        }
    };
}
