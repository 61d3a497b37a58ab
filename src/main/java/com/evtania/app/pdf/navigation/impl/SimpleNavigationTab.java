/*
 * Implements a navigation tab with a fixed id and name and a growing list of action buttons.
 * Buttons are appended in call order and shown through the live list. When parceled, the list is
 * written with writeList and read back with readList.
 */
package com.evtania.app.pdf.navigation.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

import java.util.ArrayList;

public class SimpleNavigationTab implements CustomNavigationTab.Tab {

    private final String tabName;
    private final int id;

    /**
     * Keeps insertion order and accepts duplicates; the same button added twice appears twice.
     */
    private ArrayList<CustomNavigationTab.ActionButton> actionButtons = new ArrayList<>();

    public SimpleNavigationTab(int id, String tabName) {
        this.id = id;
        this.tabName = tabName;
    }

    @Override
    public String getTitle() {
        return tabName;
    }

    @Override
    public int getId() {
        return id;
    }


    @Override
    public CustomNavigationTab.ActionButton addActionButton(CustomNavigationTab.ActionButton actionButton) {
        actionButtons.add(actionButton);
        return actionButton;
    }

    @Override
    public ArrayList<CustomNavigationTab.ActionButton> getActionButtons() {
        return actionButtons;
    }

    /**
     * Reads in write order: name, id, then the button list.
     */
    protected SimpleNavigationTab(Parcel in) {
        tabName = in.readString();
        id = in.readInt();
        // readList appends into the list already created by the field initializer, so it starts
        // empty here.
        in.readList(actionButtons, CustomNavigationTab.ActionButton.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabName);
        dest.writeInt(id);
        // The list stores the class name of each element, so the reading side rebuilds every
        // element with its own CREATOR.
        dest.writeList(actionButtons);
    }

    public static final Parcelable.Creator<SimpleNavigationTab> CREATOR = new Parcelable.Creator<SimpleNavigationTab>() {
        @Override
        public SimpleNavigationTab createFromParcel(Parcel in) {
            return new SimpleNavigationTab(in);
        }

        @Override
        public SimpleNavigationTab[] newArray(int size) {
            return new SimpleNavigationTab[size];
        }
    };
}
