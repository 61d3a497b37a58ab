/*
 * Holds an ordered list of two-point segments under an identifier and tests whether any of its
 * segments crosses any segment of another line, using LineSegment.intersectionOf.
 */
package com.evtania.app.pdfkit.graphics;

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
        return segments;
    }

    public void clear() {
        if(segments != null && !segments.isEmpty()) {
            segments.clear();
        }
    }

    /**
     * Stores fresh copies of both points, so later changes to the caller's PointF objects do not
     * move this line; a null segment is ignored, and this is returned so calls can be chained.
     */
    public Line addSegment(LineSegment segment) {
        if(segment != null) {
            PointF start = new PointF();
            PointF stop = new PointF();
            start.set(segment.getStartPoint());
            stop.set(segment.getStopPoint());
            segments.add(new LineSegment(start, stop));
        }
        return this;
    }

    /**
     * Tries every pair of segments and stops at the first crossing, so with n and m segments it
     * runs up to n*m intersection tests.
     */
    public <CID extends ID> boolean intersect(Line<CID> that) {
        if(that != null && !that.getSegments().isEmpty()) {
            for(LineSegment thisSegment : segments) {
                for(LineSegment thatSegment : that.getSegments()) {
                    if(thisSegment.intersectionOf(thatSegment) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int size() {
        return segments != null ? segments.size() : -1;
    }
}
