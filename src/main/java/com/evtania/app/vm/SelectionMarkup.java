/*
 * Three markup styles for selected text, with no data or behavior attached.
 */
package com.evtania.app.vm;

/**
 * 选中文字的标记方式
 */
public enum SelectionMarkup {
    HIGHLIGHT,
    UNDERLINE,
    STRIKE_THROUGH
}
