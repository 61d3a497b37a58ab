/*
 * No-op implementation of the assistive touch menu listener: creation returns false and both click
 * handlers do nothing, so a subclass overrides only the callbacks it needs.
 */
package com.evtania.app.support.callback;

import com.evtania.app.pdf.assistive.AssistiveTouchMenu;

public class PDFAssistiveTouchMenuEventListenerAdapter implements PDFAssistiveTouchMenuEventListener {
    @Override
    public boolean onCreateAssistiveTouchMenu(AssistiveTouchMenu assistiveTouchMenu) {
        return false;
    }

    @Override
    public void onAssistiveMenuItemClicked(AssistiveTouchMenu assistiveTouchMenu, int menuId, int menuItemId, String menuItemCtl) {

    }

    @Override
    public void onAssistiveMenuItemSwitchClicked(AssistiveTouchMenu assistiveTouchMenu, int menuId, int menuItemId, String menuItemCtl, boolean authorized) {

    }
}
