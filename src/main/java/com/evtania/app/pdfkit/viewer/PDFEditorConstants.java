/*
 * Keeps one process-wide instance, created lazily by getInstance, that maps tag strings to
 * ViewMode values. Null, empty or whitespace-only tags are never stored, so getViewMode returns
 * null for them and for unset tags.
 */
package com.evtania.app.pdfkit.viewer;

import com.evtania.app.vm.ViewMode;

import java.util.HashMap;

public class PDFEditorConstants {
    private static PDFEditorConstants instance;

    public static PDFEditorConstants getInstance() {
        if(instance == null) {
            instance = new PDFEditorConstants();
        }
        return instance;
    }

    private HashMap<String, ViewMode> viewModeHashMap = new HashMap<>();
    public ViewMode getViewMode(String tag) {
        return viewModeHashMap.get(tag);
    }

    public void setViewMode(String tag, ViewMode viewMode) {
        if(tag != null && !tag.trim().equals("")) {
            viewModeHashMap.put(tag, viewMode);
        }
    }
}
