/*
 * Stored numbers map to constants by position, so inserting or reordering constants would change
 * their meaning.
 */
package com.evtania.app.pdfkit.viewer.internal.event.outline;

/**
 * 大纲事件类型（按序号序列化，只在末尾追加）
 */
public enum OutlineEventType {
    VIEW,
    REQUEST,
    RESPONSE,
    SELECTED
}
