/*
 * Completion callback for a download: response headers on success, or an ANError.
 */
package com.evtania.app.networking.interfaces;

import com.evtania.app.networking.error.ANError;

import okhttp3.Headers;

public interface DownloadListener {
    void onDownloadComplete(Headers headers);

    void onError(ANError anError);
}
