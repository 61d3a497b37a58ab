/*
 * A mutable stroke point with public x and y coordinates and no other state.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.utils;

/**
 * 笔迹上的一个点
 */
public class TimedPoint {
    public float x;
    public float y;
}
