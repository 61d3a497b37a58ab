/*
 * Only UNKNOWN is declared, so there is no other type value to use.
 */
package com.evtania.app.vm;

/**
 * 序列号的类型
 */
public enum LicenseType {
    UNKNOWN
}
