/*
 * Describes a button click, option pick or selection change on a user-defined navigation tab.
 * Clicks use the int source constructor, and selection changes use the tab constructor. Each
 * constructor leaves the other field at its default, 0 or null. The parcel layout is the type
 * ordinal, then source, then tab, and the Parcel constructor reads them in that order.
 */
package com.evtania.app.pdfkit.viewer.internal.event.tab;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

/**
 * 操作用户自定义页签的按钮事件
 */
public class UserDefinedTabActionEvent implements Parcelable {
    private CustomNavigationTab.Tab tab;
    private Type type;
    private int source;

    public UserDefinedTabActionEvent(int source, Type type) {
        this.source = source;
        this.type = type;
    }

    public UserDefinedTabActionEvent(CustomNavigationTab.Tab tab, Type type) {
        this.type = type;
        this.tab = tab;
    }

    protected UserDefinedTabActionEvent(Parcel in) {
        int tmpType = in.readInt();
        // A written -1 marks a null type, and any other value indexes Type.values(). Reordering or
        // inserting constants therefore changes what a number decodes to; for example, ordinal 2
        // is TAB_SELECTED only while the current order holds.
        type = tmpType == -1 ? null : Type.values()[tmpType];
        source = in.readInt();
        tab = in.readParcelable(CustomNavigationTab.Tab.class.getClassLoader());
    }

    public static final Creator<UserDefinedTabActionEvent> CREATOR = new Creator<UserDefinedTabActionEvent>() {
        @Override
        public UserDefinedTabActionEvent createFromParcel(Parcel in) {
            return new UserDefinedTabActionEvent(in);
        }

        @Override
        public UserDefinedTabActionEvent[] newArray(int size) {
            return new UserDefinedTabActionEvent[size];
        }
    };

    public CustomNavigationTab.Tab getTab() {
        return tab;
    }

    public Type getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(source);
        dest.writeParcelable(tab, flags);
    }

    /**
     * The ordinal of each constant is what crosses the parcel, so its position in this list is
     * part of the parcel format.
     */
    public enum Type {
        ACTION_BUTTON,        //页签按钮
        OPTION_ITEM,        //选项按钮
        TAB_SELECTED,
        TAB_UNSELECTED,

    }
}
