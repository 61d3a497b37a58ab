/*
 * Only UNKNOWN is declared, so there is no other vendor value to use.
 */
package com.evtania.app.vm;

/**
 * 设备厂商
 */
public enum DeviceVendor {
    UNKNOWN
}
