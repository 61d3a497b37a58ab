/*
 * Has a single constant, so UNIVERSE is the only value code can pass.
 */
package com.evtania.app.support;

/**
 * 设备厂商定制。UNIVERSE 表示通用设备。
 */
public enum DeviceManufacturer {
    UNIVERSE
}
