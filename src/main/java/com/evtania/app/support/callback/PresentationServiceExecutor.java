package com.evtania.app.support.callback;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

/**
 * Presentation counterpart of the Word and Excel executors. It opens local or server documents, or
 * creates one from a template.
 */
public interface PresentationServiceExecutor {

    void openLocalPresentationDocument(String filePath, String userName, Params.OfficeVersion officeVersion);

    void openLocalPresentationDocument(String cachePath, String templateName, String password, CustomFields customFields, Params.OfficeVersion officeVersion);

    void openServerPresentationDocument(String serverURL, String userName, String templateName, CustomFields customFields, Params.OfficeVersion officeVersion);

    void createNewPresentationDocument(String cachePath, String templateName, CustomFields customFields);
}
