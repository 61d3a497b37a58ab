/*
 * Only UNKNOWN is declared, so there is no other source value to use.
 */
package com.evtania.app.vm;

/**
 * 授权的触发来源渠道
 */
public enum LicenseSource {
    UNKNOWN
}
