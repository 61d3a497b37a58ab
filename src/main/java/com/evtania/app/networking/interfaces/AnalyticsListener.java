/*
 * Callback for per-request timing, bytes sent and received, and cache use.
 */
package com.evtania.app.networking.interfaces;

public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
