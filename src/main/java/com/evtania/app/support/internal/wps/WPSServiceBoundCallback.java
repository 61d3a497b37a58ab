/*
 * Receives the outcome of an attempt to bind the office service as one of the int codes declared
 * here. Those codes are implicitly final.
 */
package com.evtania.app.support.internal.wps;

public interface WPSServiceBoundCallback {

    public static int FAILED = 0;
    public static int SUCCEED = 1;
    public static int INVALID_SERVICE_CONNECTION = -1;
    public static int INVALID_PARAMS = -2;
    public static int INVALID_CONTEXT = -3;

    /**
     * Callback when the attempt to bind the WPS service has finished.
     *
     * @param result - The result of bindService(Intent, ServiceConnection, int).
     */
    void onWPSServiceBound(int result);
}
