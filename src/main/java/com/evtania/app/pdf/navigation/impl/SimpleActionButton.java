/*
 * Implements a titled button with an icon and an enabled flag that can hold option entries. The
 * entries live in a SparseArray keyed by option id and are reached only through the Options view
 * returned by getOptions. The button and each entry are Parcelable. The button writes id, icon,
 * title, enabled and then the entry array, and reads them back in that same order.
 */
package com.evtania.app.pdf.navigation.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

import java.util.Iterator;

public class SimpleActionButton implements CustomNavigationTab.ActionButton, Parcelable {

    /**
     * New buttons start enabled; only setEnabled or a parcel changes this.
     */
    private boolean enabled = true;

    private final int id;
    private final int icon;
    private final String title;
    /**
     * Adding an option whose id is already present replaces the earlier entry.
     */
    private SparseArray<OptionEntry> options = new SparseArray<>();
    /**
     * The anonymous class reads the outer options field on each call, so it still works after the
     * parcel constructor assigns a new array to options.
     */
    private Options optionsImpl = new Options() {
        @Override
        public void add(int id, String title) {
            // The two-argument form creates an entry that starts enabled.
            options.put(id, new OptionEntryImpl(id, title));
        }

        @Override
        public void add(int id, String title, boolean enabled) {
            options.put(id, new OptionEntryImpl(id, title,enabled));
        }

        @Override
        public OptionEntry get(int id) {
            return options.get(id);
        }

        @Override
        public boolean isEmpty() {
            return options.size() == 0;
        }

        @Override
        public Iterator<OptionEntry> iterator() {
            // Walks entries by index in ascending option id order; remove is not overridden and
            // falls back to the Iterator default.
            return new Iterator<OptionEntry>() {
                int index = 0;

                @Override
                public boolean hasNext() {
                    // Returns false once index reaches the size; with two entries, hasNext is
                    // false after two next calls, when index is 2.
                    return options.size() != 0 ? index < options.size() : false;
                }

                @Override
                public OptionEntry next() {
                    return options.valueAt(index++);
                }
            };
        }
    };

    public SimpleActionButton(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Options getOptions() {
        return optionsImpl;
    }

    @Override
    public final Type getType() {
        return Type.BUTTON;
    }

    /**
     * Read order must mirror writeToParcel exactly, since a Parcel has no field names.
     */
    protected SimpleActionButton(Parcel in) {
        id = in.readInt();
        icon = in.readInt();
        title = in.readString();
        // Any non-zero byte means enabled; writeToParcel only writes 1 or 0.
        enabled = in.readByte() != 0;
        // Each stored entry is rebuilt by the CREATOR of its own class, here OptionEntryImpl.
        options = in.readSparseArray(OptionEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeSparseArray(options);
    }

    /**
     * Declared as a Creator of ActionButton, but it always builds SimpleActionButton.
     */
    public static final Parcelable.Creator<CustomNavigationTab.ActionButton> CREATOR = new Parcelable.Creator<CustomNavigationTab.ActionButton>() {
        @Override
        public SimpleActionButton createFromParcel(Parcel in) {
            return new SimpleActionButton(in);
        }

        @Override
        public SimpleActionButton[] newArray(int size) {
            return new SimpleActionButton[size];
        }
    };

    /**
     * Keeps the id in key and the title in val; the two-argument constructor makes the entry
     * enabled.
     */
    static class OptionEntryImpl implements OptionEntry {

        final int key;
        final String val;
        private boolean enabled;

        OptionEntryImpl(int key, String val) {
            this.key = key;
            this.val = val;
            this.enabled = true;
        }

        OptionEntryImpl(int key, String val,boolean enabled) {
            this.key = key;
            this.val = val;
            this.enabled = enabled;
        }


        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public int getId() {
            return key;
        }

        @Override
        public String getTitle() {
            return val;
        }

        /**
         * Reads key, val and the enabled byte in the order writeToParcel writes them.
         */
        protected OptionEntryImpl(Parcel in) {
            key = in.readInt();
            val = in.readString();
            enabled = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(key);
            dest.writeString(val);
            dest.writeByte((byte) (enabled ? 1 : 0));
        }

        public static final Parcelable.Creator<OptionEntryImpl> CREATOR = new Parcelable.Creator<OptionEntryImpl>() {
            @Override
            public OptionEntryImpl createFromParcel(Parcel in) {
                return new OptionEntryImpl(in);
            }

            @Override
            public OptionEntryImpl[] newArray(int size) {
                return new OptionEntryImpl[size];
            }
        };
    }
}
