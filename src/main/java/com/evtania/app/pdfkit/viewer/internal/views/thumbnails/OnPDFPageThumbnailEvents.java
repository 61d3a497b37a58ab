/*
 * Callback contract for reacting to a tapped page thumbnail, identified by its page index.
 */
package com.evtania.app.pdfkit.viewer.internal.views.thumbnails;

public interface OnPDFPageThumbnailEvents {
    /**
     * 当点击缩略图时触发回调
     * @param pageIndex 从0开始。
     * */
    void onClickThumbnailView(int pageIndex);
}
