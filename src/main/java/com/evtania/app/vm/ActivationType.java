/*
 * Only UNKNOWN is declared, so there is no other activation type to use.
 */
package com.evtania.app.vm;

/**
 * 序列号的激活方式
 */
public enum ActivationType {
    UNKNOWN
}
