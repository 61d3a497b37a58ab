/*
 * Parcelable registry of navigation tabs that can be found by numeric id or by title, listed,
 * added to, and checked for emptiness.
 */
package com.evtania.app.pdf.navigation;

import android.os.Parcelable;

public interface CustomNavigationTabCreator extends Parcelable {

    CustomNavigationTab.Tab getTab(int tabId);
    CustomNavigationTab.Tab getTab(String tabTitle);
    CustomNavigationTab.Tab[] getTabs();
    CustomNavigationTab.Tab addTab(int tabId, String tabTitle);
    boolean isEmpty();

}
