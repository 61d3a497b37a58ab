/*
 * Only UNKNOWN is declared, so there is no other status value to use.
 */
package com.evtania.app.vm;

/**
 * 序列号的状态
 */
public enum LicenseStatus {
    UNKNOWN
}
