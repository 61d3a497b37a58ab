/*
 * Receives the custom navigation tab when its menu is created. It then reports clicks on buttons
 * and on their options by button id, and the selection and deselection of tabs by Tab type.
 */
package com.evtania.app.support.callback;

import com.evtania.app.pdf.navigation.CustomNavigationTab;

public interface PDFCustomNavigationTabEventListener {

    boolean onCreateCustomNavigationMenu(CustomNavigationTab customNavigationTab);

    void onCustomNavigationButtonClicked(CustomNavigationTab customNavigationTab, int btnId);

    void onCustomNavigationButtonOptionsClicked(CustomNavigationTab customNavigationTab, int btnId);

    void onCustomNavigationTabSelected(CustomNavigationTab customNavigationTab, CustomNavigationTab.Tab tabType);
    void onCustomNavigationTabUnSelected(CustomNavigationTab customNavigationTab, CustomNavigationTab.Tab tabType);
}
