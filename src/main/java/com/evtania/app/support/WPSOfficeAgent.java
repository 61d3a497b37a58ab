package com.evtania.app.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtania.app.office.wps.params.WPSDisallowedActionList;
import com.evtania.app.office.wps.params.WPSExcelParameters;
import com.evtania.app.office.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.wps.params.WPSPresentationParameters;
import com.evtania.app.office.wps.params.WPSWordParameters;

/**
 * Entry points for opening and creating Word, Excel and PowerPoint documents through WPS, plus WPS
 * configuration lists and install checks.
 */
public interface WPSOfficeAgent {
    /**
     * Store for per-session values. WPS_SESSION_PREF_PERSISTED below names a separate store, so
     * the two are cleared and read independently.
     */
    String WPS_SESSION_PREF = "rh_mosdk_session_preferences";
    String WPS_SESSION_PREF_PERSISTED = "rh_mosdk_session_preferences_persisted";

    /**
     * Preference keys. Values saved under a key cannot be read back if its string is changed.
     */
    String WPS_APP_URL = "wps_app_url";
    String WPS_REV_PANEL_VISIBLE = "wps_revision_panel_visible";
    String WPS_REV_MODE = "wps_revision_mode";
    String WPS_USE_STYLUS = "wps_use_stylus";

    /**
     * Selects which WPS edition isWPSAppInstalled and isWPSAppEnabled check.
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

    boolean isWPSAppInstalled(PackageManager manager, WPSAppEdition appKind);

    /**
     * Checked separately from isWPSAppInstalled, because an installed Android package can still be
     * disabled.
     */
    boolean isWPSAppEnabled(PackageManager manager, WPSAppEdition appKind);

    Context getContext();

    void clearWPSPreferences();

    void openLocalWordDocument(String filePathName, String httpPostURL,
          String uid,
          CustomFields customFields);

    void openLocalWordDocument(String filePathName, String httpPostURL,
          String uid,
          CustomFields customFields,
          Params.OfficeVersion version);

    /**
     * appRevMode, httpPostURL and uid are all plain Strings, so a positional mix-up across these
     * overloads compiles silently.
     */
    void openLocalWordDocument(String filePathName, String httpPostURL, String uid,
        CustomFields customFields,
        Params.OfficeVersion version, String appRevMode);

    /**
     * Overloads without httpPostURL take FTPUploadingConfig or nothing as the upload target.
     */
    void openLocalWordDocument(String filePathName, String uid);

    void openLocalWordDocument(String filePathName, String uid,
          FTPUploadingConfig ftpUploadingConfig);

    void openLocalWordDocument(String filePathName, String uid,
          Params.OfficeVersion version);

    void openLocalWordDocument(String filePathName, String uid,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version);

    void openLocalWordDocument(String filePathName, String uid,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version, String appRevMode);

    void openServerWordDocument(Params params,
                                CustomFields customFields);

    void openServerWordDocument(String templateName,
          String uid, String httpPostURL,
          CustomFields customFields);

    void openServerWordDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields, Params.OfficeVersion version);

    void openServerWordDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields, Params.OfficeVersion version, String appRevMode);

    void openServerWordDocument(String templateName,
          String uid,
          FTPUploadingConfig ftpUploadingConfig);

    void openServerWordDocument(String templateName, String uid,
        FTPUploadingConfig ftpUploadingConfig,
        Params.OfficeVersion version);

    void openServerWordDocument(String templateName, String uid,
          FTPUploadingConfig ftpUploadingConfig,
          Params.OfficeVersion version, String appRevMode);

    /**
     * New documents take only a receive URL or an FTP config, with no path or template name.
     */
    void createNewWordDocument(String recvURL,
          String uid,
          CustomFields customFields);

    void createNewWordDocument(String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);

    /**
     * Unlike Word, the Excel and PowerPoint openers have no overload without Params.OfficeVersion.
     */
    void openLocalExcelDocument(String filePathName, String httpPostURL,
        String uid,
        CustomFields customFields,
        Params.OfficeVersion version);

    void openLocalExcelDocument(String filePathName, String httpPostURL,
          String uid,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void openServerExcelDocument(Params params, CustomFields customFields);

    void openServerExcelDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields,
          Params.OfficeVersion version);

    void openServerExcelDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    /**
     * FTP variants put CustomFields before the version, while the Word FTP overloads take no
     * CustomFields at all.
     */
    void openServerExcelDocument(String templateName, String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields, Params.OfficeVersion version, String appRevMode);

    void openLocalExcelDocument(String filePathName,
          String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void createNewExcelDocument(String recvURL, String uid,
        CustomFields customFields);

    void createNewExcelDocument(String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);

    void openLocalPowerPointDocument(String filePathName, String httpPostURL,
          String uid,
          CustomFields customFields,
          Params.OfficeVersion version);

    void openLocalPowerPointDocument(String filePathName, String httpPostURL,
          String uid,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void openServerPowerPointDocument(Params params, CustomFields customFields);

    void openServerPowerPointDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields, Params.OfficeVersion version);

    void openServerPowerPointDocument(String templateName, String uid, String httpPostURL,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void openServerPowerPointDocument(String templateName, String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void openLocalPowerPointDocument(String filePathName,
          String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields,
          Params.OfficeVersion version, String appRevMode);

    void createNewPowerPointDocument(String recvURL,
          String uid,
          CustomFields customFields);

    void createNewPowerPointDocument(String uid,
          FTPUploadingConfig ftpUploadingConfig,
          CustomFields customFields);
}
