/*
 * Names what a tap on a page can hit: nothing, a form widget or an annotation.
 */
package com.evtania.app.pdfkit.core.enumeration;

/**
 * 点击页面时命中的对象
 */
public enum MuPDFWidgetHit {
    Nothing,
    Widget,
    Annotation
}
