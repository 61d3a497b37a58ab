/*
 * Extends the editor contract with the activity and the Android views that make up the viewer
 * screen, so view creators and views can find layouts and resources through one object. It also
 * takes intents on two entry points, one for messages raised inside the viewer and one for SDK
 * messages, and exposes a serializable session id.
 */
package com.evtania.app.pdfkit.viewer.internal;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;

import com.evtania.app.pdfkit.viewer.internal.views.PDFUIAdditionalNavControllers;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIContentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFloatingActionView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFooterView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITabView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITitleView;
import com.evtania.app.pdfkit.viewer.internal.views.thumbnails.PDFUIBottomNavigationView;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.view.compat.ResourceCompatActivity;

/**
 * PDFUIEditor 只是 PDFEditor 的扩展，添加了和UI有关的实体对象
 */
public interface PDFUIEditor extends PDFEditor {
    PDFUITitleView getTitleView();
    PDFUIAdditionalNavControllers getNavControllers();
    PDFUIFooterView getFooterView();
    NavigationView getNavigationView();
    PDFUIFloatingActionView getFloatingActionView();
    DrawerLayout getDrawerLayout();
    AppBarLayout getAppBarLayout();
    PDFUIBottomNavigationView getBottomNavigationView();
    PDFUITabView getNavTabView();
    PDFUIContentView getContentView();
    /**
     * Creators resolve view ids through this activity's compat resource lookup, so it must be
     * ready before any create call.
     */
    ResourceCompatActivity getActivity();

    void handleInternalMessage(Intent intent);
    void handleSDKMessage(Intent intent);

    SerializableSessionId getSessionId();
}
