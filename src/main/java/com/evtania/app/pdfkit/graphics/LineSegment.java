/*
 * Represents a segment between two points and finds where it crosses another segment. The
 * two-float constructor leaves the stop point null until moveTo sets it, so intersectionOf must
 * not run on such a segment before then.
 */
package com.evtania.app.pdfkit.graphics;

import android.graphics.PointF;

public class LineSegment {
    private PointF startPoint, stopPoint;

    public LineSegment(float sx, float sy, float stx, float sty) {
        this(new PointF(sx, sy), new PointF(stx, sty));
    }

    public LineSegment(float sx, float sy) {
        this(new PointF(sx, sy), null);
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

    public void moveTo(PointF point) {
        stopPoint = point;
    }

    /**
     * Solves the two infinite lines with Cramer's rule, then rejects the point if it lies outside
     * either segment's range. For example, (0,0)-(2,2) against (0,2)-(2,0) gives det -8, newDet1
     * -8 and newDet2 -8, so the result is (1,1).
     */
    public PointF intersectionOf(LineSegment that) {
        float firstLX1 = startPoint.x, firstLY1 = startPoint.y;
        float firstLX2 = stopPoint.x, firstLY2 = stopPoint.y;

        float secondLX1 = that.startPoint.x, secondLY1 = that.startPoint.y;
        float secondLX2 = that.stopPoint.x, secondLY2 = that.stopPoint.y;

        float a = firstLY1 - firstLY2;
        float b = secondLX1 - secondLX2;
        float c = firstLX1 - firstLX2;
        float d = secondLY1 - secondLY2;

        // det is zero for parallel and for collinear segments, so even overlapping collinear
        // segments yield null.
        float det = c * d - a * b;
        if(det == 0) {
            return null;
        }

        float first = firstLX1 * firstLY2 - firstLY1 * firstLX2;
        float second = secondLY2 * secondLX1 - secondLY1 * secondLX2;

        float newDet1 = b * first - c * second;
        float newDet2 = d * first - a * second;

        float x = newDet1 / det;
        float y = newDet2 / det;

        // A vertical second segment has a one-point x-range, so y is checked against the first
        // segment's and its own y-range here instead.
        if(secondLX1 == secondLX2) {
            if(y < Math.min(firstLY1, firstLY2) || y > Math.max(firstLY1, firstLY2)) {
                return null;
            }
            if(y < Math.min(secondLY1, secondLY2) || y > Math.max(secondLY1, secondLY2)) {
                return null;
            }
        }
        // A vertical first segment also needs its y-range checked, since its one-point x-range
        // cannot reject points past its ends.
        if(firstLX1 == firstLX2) {
            if(y < Math.min(firstLY1, firstLY2) || y > Math.max(firstLY1, firstLY2)) {
                return null;
            }
        }

        // The bounds are inclusive, so segments that only touch at an endpoint still count as
        // crossing.
        if(x < Math.min(firstLX1, firstLX2) || x > Math.max(firstLX1, firstLX2)) {
            return null;
        }
        if(x < Math.min(secondLX1, secondLX2) || x > Math.max(secondLX1, secondLX2)) {
            return null;
        }

        return new PointF(x,y);
    }

}
