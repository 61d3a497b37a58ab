/*
 * Two constants, DEFAULT and STYLUS, with ordinals 0 and 1.
 */
package com.evtania.app.pdf;

/**
 * 画笔绘制风格
 */
public enum PDFDrawType {
    DEFAULT,
    STYLUS
}
