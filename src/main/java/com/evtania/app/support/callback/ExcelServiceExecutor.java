package com.evtania.app.support.callback;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

/**
 * Opens spreadsheets from a local path or a server URL, or creates one. Some overloads take a
 * template name and custom fields.
 */
public interface ExcelServiceExecutor {

    /**
     * open local excel document
     * @param filePath
     * @param userName
     */
    void openLocalExcelDocument(String filePath,String userName, Params.OfficeVersion officeVersion);

    void openLocalExcelDocument(String excelPath, String templateName, String password, CustomFields customFields, Params.OfficeVersion officeVersion);

    /**
     * open remote excel document
     * @param serverURL
     * @param userName
     */
    void openServerExcelDocument(String serverURL,String userName, String templateName, CustomFields customFields, Params.OfficeVersion officeVersion);

    void createNewExcelDocument(String documentPath, String templateName, CustomFields customFields);
}
