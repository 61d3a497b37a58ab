/*
 * A point paired with a stroke width. Both constructors copy the coordinates into the object's own
 * PointF, so copy() never shares a point with the new instance.
 */
package com.evtania.app.graphics;

import android.graphics.PointF;

public class LinePointF {

    public PointF point = new PointF(0, 0);
    public float width = 1;

    public LinePointF(float x, float y, float width) {
        this.point.x = x;
        this.point.y = y;
        this.width = width;
    }

    public LinePointF(PointF point, float width) {
        this.point.x = point.x;
        this.point.y = point.y;
        this.width = width;
    }

    public float x() {
        return this.point.x;
    }

    public float y() {
        return this.point.y;
    }

    @Override
    public String toString() {
        return point.x + ", " + point.y + ", " + width;
    }

    public synchronized LinePointF copy() {
        return new LinePointF(this.point, this.width);
    }
}
