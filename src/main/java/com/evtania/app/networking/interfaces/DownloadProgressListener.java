/*
 * Progress callback that reports bytes downloaded so far against the total.
 */
package com.evtania.app.networking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
