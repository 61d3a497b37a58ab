/*
 * Holds spreadsheet opening options as mutable fields with defaults, and exposes them to the
 * WPSDocumentParameters contract through overridden getters. Each object gets its own fresh
 * instances of the three menu and action lists, so they are never null from the start. Only the
 * disallowed-action list can be replaced.
 */
package com.evtania.app.office.wps.params;

import android.graphics.Color;
import android.util.Log;

/**
 * 表格的打开参数（与 WPSWordParameters 对应）
 */
public class WPSExcelParameters extends WPSDocumentParameters {

    private String username;
    private boolean revisionMode;
    /**
     * The review panel defaults to shown; the other booleans default to false.
     */
    private boolean showReviewPanel = true;
    private boolean usePenMode;
    /**
     * 是否删除本地文件(此选项已经不建议使用。请在文档关闭事件中自行处理文档。)
     */
    @Deprecated
    private boolean deleteLocalFile;
    /**
     * Defaults to "Normal"; getFixedOpenInView rewrites one special value when read.
     */
    private String openInView = "Normal";
    private String watermark;
    /**
     * Color ints are packed ARGB; the default is opaque red.
     */
    private int watermarkColor = Color.RED;

    private WPSMenuBarViewDisabledList menuBarViewDisabledList = new WPSMenuBarViewDisabledList();
    private WPSMenuBarViewHiddenList menuBarViewHiddenList = new WPSMenuBarViewHiddenList();
    private WPSDisallowedActionList disallowedActionList = new WPSDisallowedActionList();

    public WPSExcelParameters() {
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isRevisionMode() {
        return revisionMode;
    }

    @Override
    public boolean isShowReviewPanel() {
        return showReviewPanel;
    }

    @Override
    public boolean isUsePenMode() {
        return usePenMode;
    }

    @Deprecated
    public void setDeleteLocalFile(boolean deleteLocalFile) {
        // Logs an error on every call about the deprecated option, but still stores the value.
        Log.e("文档服务", "删除文档操作已经不建议使用。请在文档关闭事件中自行处理文档。");
        this.deleteLocalFile = deleteLocalFile;
    }

    public String getOpenInView() {
        return openInView;
    }

    public void setOpenInView(String openInView) {
        this.openInView = openInView;
    }

    /**
     * "EditMode2" 取 "EditMode"，其余原样返回
     */
    public String getFixedOpenInView() {
        // For example, "EditMode2" yields "EditMode", while "Normal" or null come back unchanged.
        // Putting the constant first keeps a null openInView from throwing.
        return !"EditMode2".equals(openInView) ? openInView : "EditMode";
    }

    public String getWatermark() {
        return watermark;
    }

    public int getWatermarkColor() {
        return watermarkColor;
    }

    @Override
    public WPSMenuBarViewDisabledList getMenuBarViewDisabledList() {
        return menuBarViewDisabledList;
    }

    @Override
    public WPSMenuBarViewHiddenList getMenuBarViewHiddenList() {
        return menuBarViewHiddenList;
    }

    @Override
    public WPSDisallowedActionList getDisallowedActionList() {
        return disallowedActionList;
    }

    /**
     * Replaces the list object outright, so entries added to the old list are no longer returned
     * by getDisallowedActionList.
     */
    public void setDisallowedActionList(WPSDisallowedActionList disallowedActionList) {
        this.disallowedActionList = disallowedActionList;
    }
}
