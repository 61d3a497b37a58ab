/*
 * Enumerates the touch modes the reader can be switched between.
 */
package com.evtania.app.pdfkit.core.enumeration;

/**
 * 阅读器的触摸模式：浏览、选择文字、手写、盖章、只读
 */
public enum PDFReaderMode {
    Viewing,
    Selecting,
    Drawing,
    STAMPING,
    READONLY
}
