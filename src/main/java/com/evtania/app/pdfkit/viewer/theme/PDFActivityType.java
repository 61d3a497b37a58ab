/*
 * Maps each themable screen to the fixed suffix used to build its custom style name. For example,
 * a theme named Blue with CONTENT_SEARCH gives RHMOAppTheme.OEM.BlueContentSearch.
 */
package com.evtania.app.pdfkit.viewer.theme;

/**
 * 组件中可定制主题的界面。自定义主题的样式名为 "RHMOAppTheme.OEM." + 主题名 + getTypeName()。
 */
public enum PDFActivityType {
    PDF_VIEWER("PDFViewer"),
    CONTENT_SEARCH("ContentSearch"),
    IMAGE_VIEWER("ImageViewer"),
    ASSISTIVE_TOUCH("AssistiveTouch"),
    STAMP_PROPERTIES("StampProperties"),
    STAMP_STYLE_PICKER("StampStylePicker"),
    STROKES_PICKER("StrokesPicker");

    private final String typeName;

    PDFActivityType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the style suffix, which differs from name(): PDF_VIEWER gives PDFViewer.
     */
    public String getTypeName() {
        return typeName;
    }
}
