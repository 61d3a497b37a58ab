/*
 * The page operations that MuPDFReaderView calls on the displayed view. Click and selection
 * coordinates are given in the reader view's coordinates, while search boxes are in page points.
 */
package com.evtania.app.pdfkit.core;

import android.graphics.RectF;

import com.evtania.app.pdfkit.core.enumeration.MuPDFWidgetHit;
import com.evtania.app.pdfkit.core.vm.Annotation;

/**
 * 阅读视图中的一页
 */
public interface MuPDFView {

    int getPage();

    /**
     * 点击视图坐标 (x, y)，返回命中的对象
     */
    MuPDFWidgetHit passClickEvent(float x, float y);

    /**
     * 选中视图坐标中两点之间的文字
     */
    void selectText(float x0, float y0, float x1, float y1);

    void deselectText();

    void copySelection();

    void markupSelection(Annotation.Type type);

    void deselectAnnotation();

    void deleteSelectedAnnotation();

    /**
     * 高亮搜索结果（页面坐标），null 清除
     */
    void setSearchBoxes(RectF[] searchBoxes);

    /**
     * 按当前大小重新绘制页面
     */
    void update();

    /**
     * Stops any pending render and drops the page image; the page renders again at its next
     * layout.
     */
    void releaseResources();
}
