/*
 * Keeps navigation tabs in a SparseArray keyed by tab id, creating each one as a
 * SimpleNavigationTab. Lookups run by id directly or by title through a linear scan. The whole
 * array is written to and read from a Parcel as one unit.
 */
package com.evtania.app.pdf.navigation;

import android.os.Parcel;
import android.util.SparseArray;

import com.evtania.app.pdf.navigation.impl.SimpleNavigationTab;

public class DefaultNavigationTabCreator implements CustomNavigationTabCreator {

    /**
     * Keyed by tab id; the parcel constructor replaces this instance with the array it reads.
     */
    private SparseArray<CustomNavigationTab.Tab> tabArray = new SparseArray<>();

    public DefaultNavigationTabCreator() {
    }

    protected DefaultNavigationTabCreator(Parcel in) {
        tabArray = in.readSparseArray(CustomNavigationTab.Tab.class.getClassLoader());
    }

    @Override
    public CustomNavigationTab.Tab[] getTabs() {
        // SparseArray keeps keys sorted, so the result is in ascending id order whatever order
        // tabs were added in; adding ids 5 then 2 yields [tab 2, tab 5].
        final CustomNavigationTab.Tab[] tabs = new CustomNavigationTab.Tab[tabArray.size()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = tabArray.valueAt(i);
        }
        return tabs;
    }

    /**
     * 创建一个新的Tab，
     */
    @Override
    public CustomNavigationTab.Tab addTab(int tabId, String tabName) {
        final CustomNavigationTab.Tab tab = new SimpleNavigationTab(tabId, tabName);
        // put replaces any tab already stored under the same id, so calling addTab(3, "A") then
        // addTab(3, "B") leaves only "B".
        tabArray.put(tabId, tab);
        return tab;
    }

    @Override
    public boolean isEmpty() {
        return tabArray.size() == 0;
    }

    @Override
    public CustomNavigationTab.Tab getTab(int tabId) {
        return tabArray.get(tabId);
    }

    @Override
    public CustomNavigationTab.Tab getTab(String tabName) {
        // Returns the first title match in ascending id order; a null tabName matches nothing,
        // because equals(null) is false and null titles are skipped.
        for (int i = 0; i < tabArray.size(); i++) {
            CustomNavigationTab.Tab tab = tabArray.valueAt(i);
            if (tab != null) {
                if (tab.getTitle() != null && tab.getTitle().equals(tabName)) {
                    return tab;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(tabArray);
    }

    public static final Creator<DefaultNavigationTabCreator> CREATOR = new Creator<DefaultNavigationTabCreator>() {
        @Override
        public DefaultNavigationTabCreator createFromParcel(Parcel in) {
            return new DefaultNavigationTabCreator(in);
        }

        @Override
        public DefaultNavigationTabCreator[] newArray(int size) {
            return new DefaultNavigationTabCreator[size];
        }
    };
}
