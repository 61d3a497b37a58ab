package com.evtania.app.support.callback;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

/**
 * Presentation counterpart of the Word and Excel executors. It opens local or server documents, or
 * creates a new one.
 */
public interface PresentationServiceExecutor {

    void openLocalPresentationDocument(String documentTitle, String fileAddress, Params.OfficeVersion officeVersion);

    void openLocalPresentationDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion);

    void openServerPresentationDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion);

    void createNewPresentationDocument(String documentTitle, String uploadAddress, CustomFields customFields);
}
