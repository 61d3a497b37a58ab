/*
 * Notified with the DocumentsLibrary when the office SDK is created, and again when it is
 * destroyed.
 */
package com.evtania.app.support.callback;

import com.evtania.app.support.DocumentsLibrary;

public interface SDKLifecycleListener {

    void onOfficeSDKCreated(DocumentsLibrary documentsLibrary);

    void onOfficeSDKDestroyed();

}
