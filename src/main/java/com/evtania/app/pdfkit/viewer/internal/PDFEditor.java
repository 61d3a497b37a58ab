/*
 * Declares what code outside the editor may ask of it: custom fields, request headers, settings
 * and parameters as objects and as encoded strings, switching and listing attachments, and the
 * current file, view mode and interaction mode.
 */
package com.evtania.app.pdfkit.viewer.internal;

import android.support.annotation.Nullable;

import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Attachment;

import java.util.List;

/**
 * PDF 编辑器对外操作接口,所有非编辑器内部操作
 * 只能调用本接口
 */
public interface PDFEditor {
    /**
     * Interaction states the editor reports through getMode.
     */
    enum Mode {READ, CONTENT, STROKING, SEARCH, STAMPING}
    /**
     * May be null, so callers must check before use.
     */
    @Nullable
    CustomFields getCustomFields();
    @Nullable
    CustomFields getRequestHeaders();
    String getEncodedCustomFields();
    String getEncodedSettings();
    String getEncodedRequestHeaders();
    String getEncodedParams();

    void viewAttachment(Attachment attachment);

    String getCurrentUploadUrl();
    String getCurrentFilePath();
    String getCurrentFileName();
    Attachment getCurrentViewAttachment();
    List<Attachment> getAttachments();
    String getCurrentViewMode();
    int indexOfAttachments(Attachment attachment);

    Params getDocumentParams();
    PDFSettings getSettings();
    Mode getMode();
}
