/*
 * Progress callback that reports bytes uploaded so far against the total.
 */
package com.evtania.app.networking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
