/*
 * Command callback that receives bookmark content as a string.
 */
package com.evtania.app.support.callback;

public interface OnBookmarkContentRetrieved extends CommandCallback {
    void callback(String content);
}
