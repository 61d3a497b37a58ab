package com.evtania.app.support.callback;

import android.support.annotation.NonNull;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.FTPUploadingConfig;
import com.evtania.app.support.Params;

/**
 * Overloads choose between template name plus custom fields or FTP upload settings. Some also take
 * an explicit extension name.
 */
public interface WordServiceExecutor {

    /**
     * Every open overload marks the office version as non-null.
     */
    void openLocalWordDocument(String cachePath, String currentUserName, @NonNull Params.OfficeVersion officeVersion);

    void openLocalWordDocument(String cachePath, String currentUserName, String templateNamePattern, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion,String extName);

    void openLocalWordDocument(String cachePath, String currentUserName, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion,String extName);

    void openLocalWordDocument(String cachePath, String currentUserName, String templateNamePattern, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion);

    void openServerWordDocument(String serverURL, String userName, String templateName, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion,String extName);

    void openServerWordDocument(String serverURL, String userName, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion,String extName);

    void openServerWordDocument(String serverURL, String userName, String templateName, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion);

    /**
     * Takes all options from one Params object instead of separate arguments.
     */
    void openServerWordDocument(Params remoteDocumentParams);

    void createNewWordDocument(String cachePath, String templateName, CustomFields customFields);
}
