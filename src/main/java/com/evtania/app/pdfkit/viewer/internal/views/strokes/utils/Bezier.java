/*
 * Holds the four points of one cubic Bézier segment and estimates the segment's length from them.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.utils;

public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier set(final TimedPoint startPoint, final TimedPoint control1, final TimedPoint control2,
                      final TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;

        return this;
    }

    /**
     * Approximates the arc length by sampling the curve at t = 0, 0.1, …, 1 and adding up the 10
     * straight chords between neighbouring samples. lastX and lastY only hold a real point after i
     * = 0, so the first sample adds nothing. A chord sum never exceeds the true curve length.
     */
    public float length() {
        double lastX = 0, lastY = 0;

        float length = 0;
        for (int i = 0; i <= 10; i += 1) {
            final float t = (float) i / 10;
            final double cx = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            final double cy = point(t, startPoint.y, control1.y, control2.y, endPoint.y);

            if (i > 0) {
                final double xDiff = cx - lastX;
                final double yDiff = cy - lastY;
                length = (float) (length + Math.sqrt(xDiff * xDiff + yDiff * yDiff));
            }

            lastX = cx;
            lastY = cy;
        }

        return length;
    }

    /**
     * Evaluates one coordinate of the cubic Bernstein form. At t = 0 it returns start and at t = 1
     * it returns end. At t = 0.5 the four weights are 1/8, 3/8, 3/8 and 1/8.
     */
    public double point(final float t, final float start, final float c1, final float c2, final float end) {
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t) + 3.0 * c1 * (1.0 - t) * (1.0 - t) * t + 3.0 * c2 *
                (1.0 - t) * t * t + end * t * t * t;
    }
}
