/*
 * Opens Word documents under a given title from a local path or a server address, or creates a new
 * one. Every open overload except the Params one marks OfficeVersion as non-null. The Params
 * overload bundles all remote settings in a single object.
 */
package com.evtania.app.support.callback;

import android.support.annotation.NonNull;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.FTPUploadingConfig;
import com.evtania.app.support.Params;

/**
 * Overloads choose between an upload address plus custom fields or FTP upload settings. Some also
 * take a unique identifier.
 */
public interface WordServiceExecutor {

    /**
     * Simplest local overload: it passes no upload settings and no identifier.
     */
    void openLocalWordDocument(String documentTitle, String fileAddress, @NonNull Params.OfficeVersion officeVersion);

    void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion,String uniqueIdentifier);

    void openLocalWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion,String uniqueIdentifier);

    void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion);

    void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion,String uniqueIdentifier);

    void openServerWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion,String uniqueIdentifier);

    void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion);

    /**
     * Takes every setting from one Params object instead of separate arguments, so no
     * OfficeVersion argument is required here.
     */
    void openServerWordDocument(Params remoteDocumentParams);

    /**
     * Unlike the open methods, creation takes neither a file address nor an OfficeVersion.
     */
    void createNewWordDocument(String documentTitle, String uploadAddress, CustomFields customFields);
}
