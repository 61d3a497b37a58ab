/*
 * Reads the full display size in pixels from the system Resources, which are not tied to any
 * activity's window or configuration.
 */
package com.evtania.app.utils;

import android.content.res.Resources;

/**
 * 屏幕像素尺寸
 */
public final class ScreenMetrics {

    private ScreenMetrics() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
