/*
 * Non-parcelable event carrying a LEFT or RIGHT rotation. A null argument becomes LEFT, so
 * getRotation never returns null.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

public class PDFStampRotateEvent {
    private final Rotation mRotation;

    public enum Rotation {
        LEFT,
        RIGHT
    }

    public PDFStampRotateEvent(Rotation rotation) {
        this.mRotation = safeRotation(rotation);
    }

    private Rotation safeRotation(Rotation rotation) {
        return rotation == null ? Rotation.LEFT : rotation;
    }

    public Rotation getRotation() {
        return safeRotation(this.mRotation);
    }
}
