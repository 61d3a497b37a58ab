/*
 * A text-markup annotation stored as a rectangle. The inherited RectF bounds are its box, and type
 * tells whether it highlights, underlines or strikes out.
 */
package com.evtania.app.pdfkit.core.vm;

import android.graphics.RectF;

/**
 * 页面上的文字标记批注及其外框（页面坐标）
 */
public class Annotation extends RectF {

    public enum Type {
        HIGHLIGHT,
        UNDERLINE,
        STRIKEOUT
    }

    public final Type type;

    public Annotation(float left, float top, float right, float bottom, Type type) {
        super(left, top, right, bottom);
        this.type = type;
    }
}
