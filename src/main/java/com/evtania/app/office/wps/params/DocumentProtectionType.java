/*
 * Maps each protection choice to its integer code; NONE, with code -1, is the only constant.
 */
package com.evtania.app.office.wps.params;

/**
 * 文档保护类型，value 为办公应用接口的保护类型值
 */
public enum DocumentProtectionType {
    NONE(-1);

    public final int value;

    DocumentProtectionType(int value) {
        this.value = value;
    }
}
