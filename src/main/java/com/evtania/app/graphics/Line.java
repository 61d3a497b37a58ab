/*
 * A polyline with a caller-chosen id, built from segments, that can be tested for crossing another
 * line.
 */
package com.evtania.app.graphics;

import android.graphics.PointF;

import java.util.LinkedList;

public class Line<ID> {
    private LinkedList<LineSegment> segments = new LinkedList<>();
    private final ID id;

    public Line(ID id) {
        this.id = id;
    }

    public ID getId() {
        return id;
    }

    public LinkedList<LineSegment> getSegments() {
        return this.segments;
    }

    public void clear() {
        if (this.segments != null && !this.segments.isEmpty()) {
            this.segments.clear();
        }
    }

    /**
     * The segment's points are copied into new PointF objects, so later changes to the caller's
     * points do not move the stored segment. A null segment is ignored, and the line is returned
     * for chaining.
     */
    public Line addSegment(LineSegment segment) {
        if (null != segment) {
            PointF startPoint = new PointF();
            PointF stopPoint = new PointF();
            startPoint.set(segment.getStartPoint());
            stopPoint.set(segment.getStopPoint());
            this.segments.add(new LineSegment(startPoint, stopPoint));
        }
        return this;
    }

    /**
     * Returns true if any segment of this line crosses any segment of the given line.
     */
    public <CID extends ID> boolean intersect(Line<CID> line) {
        // A null or empty other line never intersects. Otherwise the nested loops compare each
        // pair of segments and stop at the first crossing.
        if (line == null || line.getSegments().isEmpty()) {
            return false;
        }

        for (LineSegment segment : this.segments) {
            for (LineSegment otherSegment : line.getSegments()) {
                PointF intersection = segment.intersectionOf(otherSegment);
                if (intersection != null) {
                    return true;
                }
            }
        }

        return false;
    }

    public int size(){
        return this.segments != null ? this.segments.size(): -1;
    }
}
