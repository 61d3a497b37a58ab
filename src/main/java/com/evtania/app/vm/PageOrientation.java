/*
 * Two page-turn directions, each carrying a fixed label string that getOrientationInfo returns
 * unchanged.
 */
package com.evtania.app.vm;

/**
 * 翻页方向
 */
public enum PageOrientation {
    HORIZONTAL("横向翻页"),
    VERTICAL("纵向翻页");

    private final String orientationInfo;

    PageOrientation(String orientationInfo) {
        this.orientationInfo = orientationInfo;
    }

    public String getOrientationInfo() {
        return orientationInfo;
    }
}
