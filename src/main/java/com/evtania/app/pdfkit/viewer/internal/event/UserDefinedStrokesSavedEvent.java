/*
 * Wraps a File reference passed in at construction. There is no setter, so it is read only through
 * getStrokeFile.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import java.io.File;

public class UserDefinedStrokesSavedEvent {
    private File strokeFile;

    public UserDefinedStrokesSavedEvent(File strokeFile) {
        this.strokeFile = strokeFile;
    }

    public File getStrokeFile() {
        return strokeFile;
    }
}
