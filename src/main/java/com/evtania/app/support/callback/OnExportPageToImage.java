/*
 * Command callback reporting one exported page: its number, image URI and success flag.
 */
package com.evtania.app.support.callback;

public interface OnExportPageToImage extends CommandCallback {

    void callback(int pageNo, String imageURI, boolean success);
}
