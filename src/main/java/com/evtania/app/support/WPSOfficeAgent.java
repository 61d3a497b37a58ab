/*
 * Declares how Word, Excel and PowerPoint documents are handed to a WPS client, together with its
 * configuration getters (disallowed actions, hidden or disabled menu bar views, per-format
 * parameters) and install and enabled checks against a PackageManager. For each format the openers
 * come in open-local, open-server and create-new families. Each family repeats its overloads with
 * the upload target given either as an uploadAddress string or as an FTPUploadingConfig, and some
 * overloads add an OfficeVersion and a uniqueIdentifier. The interface itself holds only string
 * constants and the WPSAppEdition enum.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtania.app.office.wps.params.WPSDisallowedActionList;
import com.evtania.app.office.wps.params.WPSExcelParameters;
import com.evtania.app.office.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.wps.params.WPSPresentationParameters;
import com.evtania.app.office.wps.params.WPSWordParameters;

public interface WPSOfficeAgent {
    /**
     * Names of two preference stores, one for the session and one marked persisted; the strings
     * must stay distinct so that code addressing one store never reaches the other.
     */
    String WPS_SESSION_PREF = "rh_mosdk_session_preferences";
    String WPS_SESSION_PREF_PERSISTED = "rh_mosdk_session_preferences_persisted";

    /**
     * Keys for individual settings (app URL, revision panel visibility, revision mode, stylus
     * use), kept as constants so that writers and readers spell them the same way.
     */
    String WPS_APP_URL = "wps_app_url";
    String WPS_REV_PANEL_VISIBLE = "wps_revision_panel_visible";
    String WPS_REV_MODE = "wps_revision_mode";
    String WPS_USE_STYLUS = "wps_use_stylus";

    /**
     * Edition argument for isWPSAppInstalled and isWPSAppEnabled, so a single method checks either
     * edition.
     */
    enum WPSAppEdition {
        PROFESSIONAL, PERSONAL
    }

    // WPS 配置
    WPSDisallowedActionList getWPSDisallowedActionList();

    WPSMenuBarViewHiddenList getWPSMenuBarViewHiddenList();

    WPSMenuBarViewDisabledList getWPSMenuBarViewDisabledList();

    WPSWordParameters getWordParameters();

    WPSExcelParameters getExcelParameters();

    WPSPresentationParameters getPresentationParameters();

    /**
     * Installed and enabled are separate questions: both take the caller's PackageManager and an
     * edition, and on Android an app can be installed yet disabled.
     */
    boolean isWPSAppInstalled(PackageManager manager, WPSAppEdition appKind);

    boolean isWPSAppEnabled(PackageManager manager, WPSAppEdition appKind);

    /**
     * Context the agent works in; Context.getPackageManager can supply the PackageManager that the
     * checks above need.
     */
    Context getContext();

    /**
     * Which of the two preference stores this clears is left to the implementation.
     */
    void clearWPSPreferences();

    /**
     * Among the open overloads that take loose arguments, only Word ones can leave out
     * OfficeVersion, as this one and the four-argument server form do.
     */
    void openLocalWordDocument(String documentTitle, String fileAddress,
          String uploadAddress,
          CustomFields customFields);

    void openLocalWordDocument(String documentTitle, String fileAddress,
          String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version);

    /**
     * fileAddress, uploadAddress and uniqueIdentifier are all plain Strings, so a positional mix-up
     * across these overloads compiles silently.
     */
    void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress,
        CustomFields customFields,
        Params.OfficeVersion version, String uniqueIdentifier);

    /**
     * Overloads without uploadAddress take FTPUploadingConfig or nothing as the upload target.
     */
    void openLocalWordDocument(String documentTitle, String fileAddress);

    void openLocalWordDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig);

    void openLocalWordDocument(String documentTitle, String fileAddress,
          Params.OfficeVersion version);

    void openLocalWordDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version);

    void openLocalWordDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version, String uniqueIdentifier);

    /**
     * Params-based opener: the document description comes as one Params object instead of title,
     * address and upload strings, and the Excel and PowerPoint families offer the same form.
     */
    void openServerWordDocument(Params params,
                                CustomFields customFields);

    void openServerWordDocument(String documentTitle,
          String fileAddress, String uploadAddress,
          CustomFields customFields);

    void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields, Params.OfficeVersion version);

    void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields, Params.OfficeVersion version, String uniqueIdentifier);

    void openServerWordDocument(String documentTitle,
          String fileAddress,
          FTPUploadingConfig ftpUploadingConfig);

    void openServerWordDocument(String documentTitle, String fileAddress,
        FTPUploadingConfig ftpUploadingConfig,
        Params.OfficeVersion version);

    void openServerWordDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version, String uniqueIdentifier);

    /**
     * New documents take a title and an upload address or an FTP config, with no file address.
     */
    void createNewWordDocument(String documentTitle,
          String uploadAddress,
          CustomFields customFields);

    void createNewWordDocument(String documentTitle,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);

    /**
     * Every Excel and PowerPoint open overload that takes loose arguments requires both
     * CustomFields and an OfficeVersion; there is no shorter form like Word's.
     */
    void openLocalExcelDocument(String documentTitle, String fileAddress,
        String uploadAddress,
        CustomFields customFields,
        Params.OfficeVersion version);

    void openLocalExcelDocument(String documentTitle, String fileAddress,
          String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    void openServerExcelDocument(Params params, CustomFields customFields);

    void openServerExcelDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version);

    void openServerExcelDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    /**
     * For Excel and PowerPoint the FTP forms exist only in the full shape, with CustomFields,
     * OfficeVersion and uniqueIdentifier all required.
     */
    void openServerExcelDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields, Params.OfficeVersion version, String uniqueIdentifier);

    void openLocalExcelDocument(String documentTitle,
          String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    /**
     * As with Word, the create-new calls accept no OfficeVersion or uniqueIdentifier.
     */
    void createNewExcelDocument(String documentTitle, String uploadAddress,
        CustomFields customFields);

    void createNewExcelDocument(String documentTitle,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);

    void openLocalPowerPointDocument(String documentTitle, String fileAddress,
          String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version);

    void openLocalPowerPointDocument(String documentTitle, String fileAddress,
          String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    void openServerPowerPointDocument(Params params, CustomFields customFields);

    void openServerPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields, Params.OfficeVersion version);

    void openServerPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    void openServerPowerPointDocument(String documentTitle, String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    void openLocalPowerPointDocument(String documentTitle,
          String fileAddress,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String uniqueIdentifier);

    void createNewPowerPointDocument(String documentTitle,
          String uploadAddress,
          CustomFields customFields);

    void createNewPowerPointDocument(String documentTitle,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);
}
