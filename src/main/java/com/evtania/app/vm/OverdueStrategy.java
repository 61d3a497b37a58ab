/*
 * Two constants, NOTIFY and OMIT, with no fields or behavior attached.
 */
package com.evtania.app.vm;

/**
 * 过期动作声明
 */
public enum OverdueStrategy {
    NOTIFY,
    OMIT
}
