/*
 * Command callback that delivers a page number as an int.
 */
package com.evtania.app.support.callback;

public interface OnGetPageNumber extends CommandCallback{
    void callback(int pageNumber);
}
