/*
 * Declares one hook turning PDF settings, mode and username into parameters.
 */
package com.evtania.app.pdf;

/**
 * 对文档打开之前的配置参数进行二次控制。
 */
public interface PDFDocumentInterceptor {
    PDFParameters beforeOpenPDF(PDFSettings config, String mode, String username);
}
