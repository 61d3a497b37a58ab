/*
 * Receives the assistive touch menu when it is created and reports item clicks by menu id, item id
 * and control string. Switch items also pass an authorized flag.
 */
package com.evtania.app.support.callback;

import com.evtania.app.pdf.assistive.AssistiveTouchMenu;

public interface PDFAssistiveTouchMenuEventListener {

    boolean onCreateAssistiveTouchMenu(AssistiveTouchMenu assistiveTouchMenu);

    void onAssistiveMenuItemClicked(AssistiveTouchMenu assistiveTouchMenu, int menuId, int menuItemId, String menuItemCtl);

    // 针对切换功能（ENABLE/DISABLE）
    void onAssistiveMenuItemSwitchClicked(AssistiveTouchMenu assistiveTouchMenu, int menuId, int menuItemId, String menuItemCtl, boolean authorized);
}
