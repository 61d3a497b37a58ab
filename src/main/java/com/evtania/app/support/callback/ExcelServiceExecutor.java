package com.evtania.app.support.callback;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

/**
 * Opens spreadsheets from a local path or a server URL, or creates one. Some overloads take an
 * upload address and custom fields.
 */
public interface ExcelServiceExecutor {

    /**
     * open local excel document
     * @param documentTitle
     * @param fileAddress
     */
    void openLocalExcelDocument(String documentTitle,String fileAddress, Params.OfficeVersion officeVersion);

    void openLocalExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion);

    /**
     * open remote excel document
     * @param documentTitle
     * @param fileAddress
     */
    void openServerExcelDocument(String documentTitle,String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion);

    void createNewExcelDocument(String documentTitle, String uploadAddress, CustomFields customFields);
}
