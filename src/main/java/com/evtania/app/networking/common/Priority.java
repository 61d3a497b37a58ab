/*
 * Constants are declared from LOW up to IMMEDIATE, so ordinal() grows with priority.
 */
package com.evtania.app.networking.common;

/**
 * 请求在任务队列中的优先级
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
