/*
 * Declares the calls that open a PDF document, in two families: local files named by fileName and
 * path, and server documents fetched from a url. The overloads differ only in which optional
 * inputs they accept: a Params object instead of loose strings, PDFSettings, CustomFields, and an
 * upload target given either as a string address or as an FTPUploadingConfig. Each implementation
 * decides how to default the inputs an overload leaves out.
 */
package com.evtania.app.support;

import com.evtania.app.pdf.PDFSettings;

public interface PDFSDKAgent {
    /**
     * Interface fields are implicitly public static final, so every implementation and caller
     * shares this one value.
     */
    String PDF_SESSION_PREF = "rh_pdfsdk_session_preferences";

    void openLocalPDFDocument(String fileName, String path,
          CustomFields customFields, String uploadAddress);

    void openLocalPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields);

    void openLocalPDFDocument(String fileName, String path,
        PDFSettings pdfSettings, CustomFields customFields,
        String uploadAddress);

    /**
     * Same parameter types as the overload above but in a different order (uploadAddress before
     * pdfSettings). Because uploadAddress and path are both Strings, swapping them still compiles.
     */
    void openLocalPDFDocument(String fileName, String path, String uploadAddress,
        PDFSettings pdfSettings,
        CustomFields customFields);

    /**
     * FTP variant: the upload target comes as an FTPUploadingConfig instead of an uploadAddress
     * string.
     */
    void openLocalPDFDocument(String fileName, String path,
          PDFSettings pdfSettings, CustomFields customFields,
          FTPUploadingConfig ftpUploadingConfig);

    void openLocalPDFDocument(String fileName, String path);

    void openLocalPDFDocument(String fileName, String path, PDFSettings pdfSettings);

    void openServerPDFDocument(Params params, PDFSettings pdfSettings);

    void openServerPDFDocument(String fileName,
          String url, String uploadUrl,
          CustomFields customFields);

    void openServerPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields);

    void openServerPDFDocument(String fileName, String url, String uploadUrl,
        PDFSettings pdfSettings);

    void openServerPDFDocument(String fileName, String url, String uploadUrl,
          PDFSettings pdfSettings,
          CustomFields customFields);

    void openServerPDFDocument(String fileName,
          String url,
          FTPUploadingConfig ftpUploadingConfig,
          PDFSettings pdfSettings,
          CustomFields customFields);

    void openServerPDFDocument(String fileName, String url, String uploadUrl);
}
