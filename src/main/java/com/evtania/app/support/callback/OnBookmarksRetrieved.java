/*
 * Command callback that delivers the retrieved list of bookmarks.
 */
package com.evtania.app.support.callback;

import com.evtania.app.support.appcompat.BookmarkList;

public interface OnBookmarksRetrieved extends CommandCallback {
    void callback(BookmarkList bookmarks);
}
