/*
 * Event naming the stroke file that was deleted. The file is set once in the constructor and read
 * through getStrokeFile.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import java.io.File;

/**
 * 用户自定义笔迹已删除
 */
public class UserDefinedStrokesDeletedEvent {
    private File strokeFile;

    public UserDefinedStrokesDeletedEvent(File strokeFile) {
        this.strokeFile = strokeFile;
    }

    public File getStrokeFile() {
        return strokeFile;
    }
}
