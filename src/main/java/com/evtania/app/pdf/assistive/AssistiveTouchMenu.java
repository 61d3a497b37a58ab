/*
 * Defines an assistive-touch menu bound to a PDF view context: it is filled from a creator,
 * reports that creator's type and can write itself to a Parcel.
 */
package com.evtania.app.pdf.assistive;

import android.os.Parcel;

import com.evtania.app.pdf.PDFAssistiveTouchMenu;
import com.evtania.app.pdf.PDFViewContext;

public interface AssistiveTouchMenu {

    AssistiveTouchMenuCreator getMenuCreator();

    AssistiveTouchMenuCreator.Type getType();

    void notifyMenuItemChanged(PDFAssistiveTouchMenu.Menu menu);

    void createFrom(AssistiveTouchMenuCreator menuCreator);

    PDFViewContext getViewContext();

    void writeToParcel(Parcel dest, int flags);
}
