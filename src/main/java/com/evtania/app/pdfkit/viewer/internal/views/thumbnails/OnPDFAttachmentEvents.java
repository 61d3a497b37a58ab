/*
 * Callback contract that a host implements to react when an attachment entry is clicked.
 */
package com.evtania.app.pdfkit.viewer.internal.views.thumbnails;

import com.evtania.app.support.appcompat.Attachment;

public interface OnPDFAttachmentEvents {
    /**
     * 当点击'附件'时触发回调
     * */
    void onClickAttachmentView(Attachment attachment);
}
