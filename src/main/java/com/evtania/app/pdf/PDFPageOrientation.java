/*
 * Two constants, HORIZON and VERTICAL, with ordinals 0 and 1.
 */
package com.evtania.app.pdf;

/**
 * 翻页方向
 */
public enum PDFPageOrientation {
    HORIZON,
    VERTICAL
}
