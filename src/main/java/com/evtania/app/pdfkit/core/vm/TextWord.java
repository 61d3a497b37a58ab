/*
 * Builds a word from pieces. Each add appends the text and widens the bounds to cover the new box.
 */
package com.evtania.app.pdfkit.core.vm;

import android.graphics.RectF;

/**
 * 页面上的一个词及其外框（页面坐标，单位为点，原点在左上角）
 */
public class TextWord extends RectF {
    public String w;

    public TextWord() {
        super();
        w = "";
    }

    /**
     * 追加一个字符串及其外框
     */
    public void add(String text, RectF box) {
        // The first non-empty piece sets the bounds outright; later pieces union into them. For
        // example, add("ab", box1) then add("c", box2) gives "abc" with bounds covering both
        // boxes.
        if (w.length() == 0) {
            set(box);
        } else {
            union(box);
        }
        w = w.concat(text);
    }
}
