/*
 * Pairs a tab string with a support-library Fragment. Both are set once in the constructor and
 * read back through getters, with no setters.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.support.v4.app.Fragment;

public class PDFViewNavTabAttachedEvent {

    private String tab;

    private Fragment fragment;



    public PDFViewNavTabAttachedEvent(String tab, Fragment fragment){
        this.tab = tab;
        this.fragment = fragment;
    }

    public String getTab() {
        return tab;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
