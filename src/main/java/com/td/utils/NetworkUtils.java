/*
 * Provides two static network helpers: one reads the HTTP status code from an Apache HttpResponse,
 * and the other reports whether Wi-Fi, mobile or Ethernet is connected.
 */
package com.td.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class NetworkUtils {

    private NetworkUtils() {

    }

    /**
     * The status comes from the response's status line, so a null response throws a
     * NullPointerException.
     */
    public static int getStatusCode(HttpResponse resp) {
        StatusLine status = resp.getStatusLine();
        int statusCode = status.getStatusCode();
        return statusCode;
    }

    /**
     * getNetworkInfo returns null for a network type the device does not support, so each type is
     * checked for null and counts as disconnected; the result is true when any one of the three is
     * connected.
     */
    public static  boolean isNetworkConnected(Context context) {
        boolean wifiNetwork = false;
        boolean mobileNetwork = false;
        boolean ethernetNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            wifiNetwork = wifiNetworkInfo.isConnected();
        }
        NetworkInfo mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null) {
            mobileNetwork = mobileNetworkInfo.isConnected();
        }
        NetworkInfo ethernetNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (ethernetNetworkInfo != null) {
            ethernetNetwork = ethernetNetworkInfo.isConnected();
        }
        return wifiNetwork || mobileNetwork || ethernetNetwork ;
    }
}
