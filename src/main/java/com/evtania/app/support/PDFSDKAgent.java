package com.evtania.app.support;

import com.evtania.app.pdf.PDFSettings;

/**
 * Entry points for opening PDF documents, either local files or server templates. Overloads differ
 * in the upload target (an HTTP URL or FTPUploadingConfig), the settings and the form fields.
 */
public interface PDFSDKAgent {
    /**
     * Name of the preference store for PDF session values.
     */
    String PDF_SESSION_PREF = "rh_pdfsdk_session_preferences";

    void openLocalPDFDocument(String filePathName, String httpPostURL,
          CustomFields customFields, String uid);

    void openLocalPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields);

    void openLocalPDFDocument(String filePathName, String httpPostURL,
        PDFSettings pdfSettings, CustomFields customFields,
        String uid);

    /**
     * Same parameter types as the overload above but in a different order (uid before
     * pdfSettings). Because uid and httpPostURL are both Strings, swapping them still compiles.
     */
    void openLocalPDFDocument(String filePathName, String httpPostURL, String uid,
        PDFSettings pdfSettings,
        CustomFields customFields);

    void openLocalPDFDocument(String filePathName, String uid,
          PDFSettings pdfSettings, CustomFields customFields,
          FTPUploadingConfig ftpUploadingConfig);

    void openLocalPDFDocument(String filePathName, String httpPostURL);

    void openLocalPDFDocument(String filePathName, String httpPostURL, PDFSettings pdfSettings);

    void openServerPDFDocument(Params params, PDFSettings pdfSettings);

    void openServerPDFDocument(String templateName,
          String uid, String httpPostURL,
          CustomFields customFields);

    void openServerPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields);

    void openServerPDFDocument(String templateName, String uid, String httpPostURL,
        PDFSettings pdfSettings);

    void openServerPDFDocument(String templateName, String uid, String httpPostURL,
          PDFSettings pdfSettings,
          CustomFields customFields);

    void openServerPDFDocument(String templateName,
          String uid,
          FTPUploadingConfig ftpUploadingConfig,
          PDFSettings pdfSettings,
          CustomFields customFields);

    void openServerPDFDocument(String templateName, String uid, String httpPostURL);
}
