/*
 * Two constants, USE_FINGER and USE_PEN, with ordinals 0 and 1.
 */
package com.evtania.app.pdf;

/**
 * 批注方式：手指或手写笔
 */
public enum PDFCommentType {
    USE_FINGER,
    USE_PEN
}
