/*
 * Defines the parcelable model for a user-defined PDF navigation bar. A tab container is tied to a
 * view context, takes its tabs from a DefaultNavigationTabCreator and can announce a single
 * changed tab. Each tab holds action buttons that are either real buttons or spacers. A button may
 * carry option entries with ids, and those entries can be enabled or disabled one by one.
 */
package com.evtania.app.pdf.navigation;

import android.os.Parcelable;

import com.evtania.app.pdf.PDFViewContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 自定义导航栏。
 */

public interface CustomNavigationTab extends Parcelable {

    PDFViewContext getViewContext();
    DefaultNavigationTabCreator getTabCreator();

    void createFrom(DefaultNavigationTabCreator tabCreator);
    void notifyTabChanged(Tab tab);

    interface Tab extends Parcelable{
        int getId();
        String getTitle();
        ActionButton addActionButton(ActionButton actionButton);
        ArrayList<ActionButton> getActionButtons();
    }

    interface Accessible extends Parcelable {
        boolean isEnabled();
        void setEnabled(boolean enabled);
    }

    interface ActionButton extends Accessible{

         /**
          * Lets callers tell a real button from a spacer before reading icon, title or options.
          */
         enum Type{
            BUTTON,SPACE
        }

         int getId();
         int getIcon();
         String getTitle();
         Options getOptions();
         Type getType();

        interface OptionEntry extends Accessible {
            int getId();
            String getTitle();
        }

        interface Options {
            void add(int id, String title);
            void add(int id, String title, boolean enabled);
            OptionEntry get(int id);
            boolean isEmpty();
            Iterator<OptionEntry> iterator();
        }

    }


}
