/*
 * Carries one CustomNavigationTab.Tab to announce that the data of a user-defined tab has changed.
 * The tab is the only state. writeToParcel stores it as one nested parcelable, and the Parcel
 * constructor reads it back using the Tab class loader.
 */
package com.evtania.app.pdfkit.viewer.internal.event.tab;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

/**
 * 用户自定义页签的页签数据发生变化时发出该事件
 */
public class UserDefinedTabDataChangedEvent implements Parcelable {
    private CustomNavigationTab.Tab tab;

    /**
     * The tab is stored as given, with no null check, so a null tab is written and read back as
     * null.
     */
    public UserDefinedTabDataChangedEvent(CustomNavigationTab.Tab tab) {
        this.tab = tab;
    }

    protected UserDefinedTabDataChangedEvent(Parcel in) {
        tab = in.readParcelable(CustomNavigationTab.Tab.class.getClassLoader());
    }

    public static final Creator<UserDefinedTabDataChangedEvent> CREATOR = new Creator<UserDefinedTabDataChangedEvent>() {
        @Override
        public UserDefinedTabDataChangedEvent createFromParcel(Parcel in) {
            return new UserDefinedTabDataChangedEvent(in);
        }

        @Override
        public UserDefinedTabDataChangedEvent[] newArray(int size) {
            return new UserDefinedTabDataChangedEvent[size];
        }
    };

    public CustomNavigationTab.Tab getTab() {
        return tab;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tab, flags);
    }
}
