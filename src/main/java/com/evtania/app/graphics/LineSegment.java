/*
 * A straight segment between two points, with a test for where it crosses another segment.
 */
package com.evtania.app.graphics;

import android.graphics.PointF;

public class LineSegment {
    private PointF startPoint;
    private PointF stopPoint;

    public LineSegment(float x1, float y1, float x2, float y2) {
        this(new PointF(x1, y1), new PointF(x2, y2));
    }

    public LineSegment(float x1, float y1) {
        this(new PointF(x1, y1), null);
    }

    public LineSegment(PointF startPoint, PointF stopPoint) {
        this.startPoint = startPoint;
        this.stopPoint = stopPoint;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getStopPoint() {
        return stopPoint;
    }

    /**
     * Keeps the given PointF itself, not a copy, so later changes to that point move this
     * segment's end.
     */
    public void moveTo(PointF point){
        this.stopPoint = point;
    }

    /**
     * Intersection point of this segment and the given one, or null if they are
     * parallel or the crossing lies outside either segment.
     */
    public PointF intersectionOf(LineSegment that) {
        float x1 = this.startPoint.x, y1 = this.startPoint.y;
        float x2 = this.stopPoint.x, y2 = this.stopPoint.y;
        float x3 = that.startPoint.x, y3 = that.startPoint.y;
        float x4 = that.stopPoint.x, y4 = that.stopPoint.y;

        float denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        if (denominator == 0.0) {
            return null;
        }

        // Crossing of the two infinite lines, computed from determinants. For (0,0)-(2,2) against
        // (0,2)-(2,0), the denominator is -8 and both numerators are -8, giving (1,1).
        float x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / denominator;
        float y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / denominator;

        // For a vertical segment the x range collapses to a single value, so its y range is
        // checked to keep the point on that segment.
        if (x3 == x4) {
            if (y < Math.min(y3, y4) || y > Math.max(y3, y4)) {
                return null;
            }
        }

        if (x1 == x2) {
            if (y < Math.min(y1, y2) || y > Math.max(y1, y2)) {
                return null;
            }
        }

        // The range tests are inclusive, so a crossing exactly at an endpoint is returned.
        if (x < Math.min(x1, x2) || x > Math.max(x1, x2)) {
            return null;
        }

        if (x < Math.min(x3, x4) || x > Math.max(x3, x4)) {
            return null;
        }

        return new PointF(x, y);
    }
}
