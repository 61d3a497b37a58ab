/*
 * Opens, creates and tracks Word, Excel and presentation documents in the external WPS app, on top
 * of the PDF agent base class. Most create and open methods build a Params, merge the matching
 * prepared parameters into it and into a private SharedPreferences file, and pass a license check.
 * The document then opens directly, opens as a confidential off-disk stream, or is downloaded
 * first. Opening needs the app enabled (otherwise a download activity starts) and a bound
 * RHOfficeService; the bind callback and a capped, delayed retry drive openDocumentInternal, with
 * a fallback to a plain activity launch for the personal edition. Open, save and close callbacks
 * share mMSOParameters and mSessionId to report events, persist an MD5 of the opened path per
 * session, and upload saved files; the destroy and clear hooks unbind, wipe session preferences
 * and drop the held parameters.
 */
package com.evtania.app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;

import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.networking.utils.Utils;
import com.evtania.app.office.wps.RHOfficeService;
import com.evtania.app.office.wps.RHOfficeServiceBinder;
import com.evtania.app.office.wps.ServiceDisconnectedException;
import com.evtania.app.office.wps.client.MOfficeClientService;
import com.evtania.app.office.wps.event.WPSDocumentOnCloseEvent;
import com.evtania.app.office.wps.event.WPSDocumentOnOpenEvent;
import com.evtania.app.office.wps.event.WPSDocumentOnOpenFailedEvent;
import com.evtania.app.office.wps.event.WPSDocumentOnSaveEvent;
import com.evtania.app.office.wps.params.WPSDisallowedActionList;
import com.evtania.app.office.wps.params.WPSDocumentParameters;
import com.evtania.app.office.wps.params.WPSExcelParameters;
import com.evtania.app.office.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.wps.params.WPSPresentationParameters;
import com.evtania.app.office.wps.params.WPSWordInterceptor;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.support.internal.event.DocumentDownloadFailedEvent;
import com.evtania.app.support.internal.license.InvalidLicenseEvent;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.support.view.WPSAppDownloadActivity;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.AppUtils;
import com.evtania.app.utils.MD5Utils;
import com.evtania.app.utils.WPSAppHelper;
import com.evtania.app.vm.AppSerialNumbers;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在线/离线 WPS SDK
 */
abstract class AbstractWPSDocumentsAgent extends AbstractPDFDocumentsAgent implements WPSOfficeAgent, RHOfficeService.Callback {

    /**
     * License mode last taken from prepared parameters by setupWPSLicenseType; createOpenIntent
     * uses it to choose which serial-number extra carries the key. It starts as ONLINE.
     */
    private WPSAppLicenseType mWPSAppLicenseType = WPSAppLicenseType.ONLINE;
    /**
     * Kept non-null for callers: getDeviceManufacturer swaps a null set through the setter back to
     * UNIVERSE.
     */
    private DeviceManufacturer mDeviceManufacturer = DeviceManufacturer.UNIVERSE;
    /**
     * Params of the document currently being opened, set in openOfficeFileWithParams and read
     * later by the bind callback, the retry loop, save handling and stream-failure cleanup, so a
     * second open replaces the first document's context.
     */
    private Params mMSOParameters;
    /**
     * This flag and mRHOfficeService are written only by the service connection callbacks and
     * afterDestroy; openOfficeFileWithParams binds again whenever either shows no live connection.
     */
    private boolean mWPSAppServiceBound = false;
    private RHOfficeService mRHOfficeService;

    /**
     * Counts consecutive ERR_CONNECTION_PENDING results; checkPOCounter increments it, and the OK,
     * personal-edition and give-up paths reset it to zero.
     */
    private AtomicInteger mPendingOpenCounter = new AtomicInteger(0);
    /**
     * Optional hook that may replace the prepared Word parameters just before each Word create or
     * open; only setupPreparedWPSWordProps consults it.
     */
    private WPSWordInterceptor mWPSWordInterceptor;
    /**
     * Package-private prepared parameters per document kind, applied to Params and preferences by
     * the matching setupPrepared method; when one is null the Params keep only the caller's
     * values. The Word set also supplies the app download URL and the revision extras whenever any
     * kind is opened.
     */
    WPSWordParameters mPreparedWordParameters;
    WPSExcelParameters mPreparedExcelParameters;
    WPSPresentationParameters mPreparedPresentationParameters;

    /**
     * Maps the agent's product to an app edition: only OFFICE_ENT yields PROFESSIONAL, every other
     * product PERSONAL. openOfficeFileWithParams makes the same choice from the stored
     * serial-number row rather than from getProduct.
     */
    public WPSAppEdition getWPSAppEdition() {
        if (getProduct().equals(Product.OFFICE_ENT)) {
            return WPSAppEdition.PROFESSIONAL;
        }
        return WPSAppEdition.PERSONAL;
    }

    @Override
    public boolean isWPSAppInstalled(PackageManager packageManager, WPSAppEdition edition) {
        return WPSAppHelper.isWPSAppInstalled(packageManager, edition);
    }

    /**
     * Delegates to WPSAppHelper; openOfficeFileWithParams calls the helper's enabled check
     * directly, with the edition taken from the serial-number table.
     */
    @Override
    public boolean isWPSAppEnabled(PackageManager packageManager, WPSAppEdition edition) {
        return WPSAppHelper.isWPSAppEnabled(packageManager, edition);
    }

    /**
     * Lazily repairs a null manufacturer to UNIVERSE, so the getter never returns null.
     */
    public DeviceManufacturer getDeviceManufacturer() {
        if (mDeviceManufacturer == null) {
            mDeviceManufacturer = DeviceManufacturer.UNIVERSE;
        }
        return mDeviceManufacturer;
    }

    public void setDeviceManufacturer(DeviceManufacturer manufacturer) {
        this.mDeviceManufacturer = manufacturer;
    }

    /**
     * Rebuilds the hidden-menu list from the session preferences, one Hidden_ key per enum name. A
     * missing key reads as true, so after clearWPSPreferences or before any prepare every item
     * reports hidden; without a Context the result is null.
     */
    @Override
    public WPSMenuBarViewHiddenList getWPSMenuBarViewHiddenList() {
        Context ctx = getContext();
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
            WPSMenuBarViewHiddenList hiddenList = new WPSMenuBarViewHiddenList();
            for (WPSMenuBarViewHiddenList.Names name : WPSMenuBarViewHiddenList.Names.values()) {
                boolean hidden = sp.getBoolean("Hidden_" + name.name(), true);
                hiddenList.update(name, hidden);
            }
            return hiddenList;
        }
        return null;
    }

    /**
     * Same scheme as the hidden list with Disabled_ keys: absent keys read as disabled, and a null
     * Context yields null.
     */
    @Override
    public WPSMenuBarViewDisabledList getWPSMenuBarViewDisabledList() {
        Context ctx = getContext();
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
            WPSMenuBarViewDisabledList disabledList = new WPSMenuBarViewDisabledList();
            for (WPSMenuBarViewDisabledList.NamedMenuItem item : WPSMenuBarViewDisabledList.NamedMenuItem.values()) {
                boolean disabled = sp.getBoolean("Disabled_" + item.name(), true);
                disabledList.update(item, disabled);
            }
            return disabledList;
        }
        return null;
    }

    /**
     * Same scheme with Disallow_ keys; the three prefixes must match those written in
     * setupCommonWPSDocumentParameters or settings stop round-tripping through the preferences.
     */
    @Override
    public WPSDisallowedActionList getWPSDisallowedActionList() {
        Context ctx = getContext();
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
            WPSDisallowedActionList disallowedList = new WPSDisallowedActionList();
            for (WPSDisallowedActionList.NamedMenuItem item : WPSDisallowedActionList.NamedMenuItem.values()) {
                boolean disallowed = sp.getBoolean("Disallow_" + item.name(), true);
                disallowedList.update(item, disallowed);
            }
            return disallowedList;
        }
        return null;
    }

    /**
     * Wipes only the session preferences file; the persisted file that maps session ids to
     * opened-path hashes is left intact. doDestroyInternal also calls this.
     */
    @Override
    public void clearWPSPreferences() {
        Context ctx = getContext();
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
    }

    /**
     * Returns the stored Word parameters, which the interceptor may already have replaced during
     * an earlier Word open.
     */
    @Override
    public WPSWordParameters getWordParameters() {
        return mPreparedWordParameters;
    }

    @Override
    public WPSExcelParameters getExcelParameters() {
        return mPreparedExcelParameters;
    }

    @Override
    public WPSPresentationParameters getPresentationParameters() {
        return mPreparedPresentationParameters;
    }

    public void setWPSWordInterceptor(WPSWordInterceptor interceptor) {
        mWPSWordInterceptor = interceptor;
    }

    /**
     * Blank document of type WORD_X at the LATEST version. keepOriginalName starts true, but
     * prepared Word parameters, when set, overwrite it and the document id. Because the source
     * type is NEW, the launch path creates a temp file for it.
     */
    @Override
    public void createNewWordDocument(String documentTitle, String uploadAddress, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.WORD_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedWPSWordProps(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * FTP variant: the upload address is cleared and the FTP config travels in Params instead;
     * everything else matches the upload-address overload.
     */
    @Override
    public void createNewWordDocument(String documentTitle, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.WORD_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedWPSWordProps(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * Excel counterpart of createNewWordDocument, using EXCEL_X and the prepared Excel parameters.
     */
    @Override
    public void createNewExcelDocument(String documentTitle, String uploadAddress, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.EXCEL_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedExcelParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    @Override
    public void createNewExcelDocument(String documentTitle, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.EXCEL_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedExcelParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * PowerPoint counterpart, using POWER_POINT_X and the prepared presentation parameters.
     */
    @Override
    public void createNewPowerPointDocument(String documentTitle, String uploadAddress, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.POWER_POINT_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedPresentationParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    @Override
    public void createNewPowerPointDocument(String documentTitle, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields) {
        Params params = new Params(Params.SourceType.NEW);
        params.setRawFileType(Params.RawFileType.POWER_POINT_X);
        params.setOfficeVersion(Params.OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setDocumentTitle(documentTitle);
        params.setKeepOriginalName(true);
        setupPreparedPresentationParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * Overloads without an identifier derive the id as the MD5 of the title, so two documents with
     * the same title share an id. Overloads without a version default to COMPATIBLE, whereas the
     * create methods use LATEST.
     */
    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, Params.OfficeVersion officeVersion) {
        openServerWordDocument(documentTitle, fileAddress, ftpUploadingConfig, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig) {
        openServerWordDocument(documentTitle, fileAddress, ftpUploadingConfig, Params.OfficeVersion.COMPATIBLE, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, Params.OfficeVersion officeVersion) {
        openLocalWordDocument(documentTitle, fileAddress, null, null, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress) {
        openLocalWordDocument(documentTitle, fileAddress, null, null, Params.OfficeVersion.COMPATIBLE, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
        openLocalWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields) {
        openLocalWordDocument(documentTitle, fileAddress, uploadAddress, customFields, Params.OfficeVersion.COMPATIBLE, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
        openServerWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields) {
        openServerWordDocument(documentTitle, fileAddress, uploadAddress, customFields, Params.OfficeVersion.COMPATIBLE, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, Params.OfficeVersion officeVersion) {
        openLocalWordDocument(documentTitle, fileAddress, ftpUploadingConfig, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig) {
        openLocalWordDocument(documentTitle, fileAddress, ftpUploadingConfig, Params.OfficeVersion.COMPATIBLE, MD5Utils.md5(documentTitle));
    }

    /**
     * Takes a fully built Params as is: no prepared parameters are merged on this path, so view
     * mode, user and id are whatever the caller set.
     */
    @Override
    public void openServerWordDocument(Params params, CustomFields customFields) {
        launchOfficeActivityOnRemoteFiles(params, customFields);
    }

    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".doc"));
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        openServerWordDocument(params, customFields);
    }

    /**
     * FTP remote Word open; unlike the upload-address overload it calls the remote launch directly
     * and passes null custom fields.
     */
    @Override
    public void openServerWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".doc"));
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        launchOfficeActivityOnRemoteFiles(params, null);
    }

    /**
     * LOCAL counterpart: fileAddress becomes the local path, which createOpenIntent later checks
     * for existence unless the document is confidential off-disk.
     */
    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".doc"));
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * FTP local Word open; like its remote twin it launches with null custom fields.
     */
    @Override
    public void openLocalWordDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".doc"));
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        launchOfficeActivityOnLocalFiles(params, null);
    }


    /**
     * Excel overloads mirror the Word ones with the .xls hint and the prepared Excel parameters;
     * this shorter form hashes the title for the id.
     */
    @Override
    public void openServerExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
        openServerExcelDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
        openLocalExcelDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openServerExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".xls"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedExcelParameters(params);
        openServerExcelDocument(params, customFields);
    }

    /**
     * Like the Word Params overload, this forwards a caller-built Params without merging prepared
     * Excel parameters.
     */
    @Override
    public void openServerExcelDocument(Params params, CustomFields customFields) {
        launchOfficeActivityOnRemoteFiles(params, customFields);
    }

    @Override
    public void openLocalExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".xls"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedExcelParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * Unlike the Word FTP overloads, the Excel and PowerPoint FTP overloads forward the caller's
     * custom fields.
     */
    @Override
    public void openServerExcelDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".xls"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedExcelParameters(params);
        launchOfficeActivityOnRemoteFiles(params, customFields);
    }

    @Override
    public void openLocalExcelDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".xls"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedExcelParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * PowerPoint overloads follow the Excel pattern with the .ppt hint and the prepared
     * presentation parameters.
     */
    @Override
    public void openServerPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
        openServerPowerPointDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openLocalPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
        openLocalPowerPointDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, MD5Utils.md5(documentTitle));
    }

    @Override
    public void openServerPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".ppt"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedPresentationParameters(params);
        openServerPowerPointDocument(params, customFields);
    }

    @Override
    public void openServerPowerPointDocument(Params params, CustomFields customFields) {
        launchOfficeActivityOnRemoteFiles(params, customFields);
    }

    @Override
    public void openServerPowerPointDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.REMOTE);
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".ppt"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedPresentationParameters(params);
        launchOfficeActivityOnRemoteFiles(params, customFields);
    }

    @Override
    public void openLocalPowerPointDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".ppt"));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedPresentationParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    @Override
    public void openLocalPowerPointDocument(String documentTitle, String fileAddress, FTPUploadingConfig ftpUploadingConfig, CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentLocalAddress(fileAddress);
        params.setDocumentUploadAddress(null);
        params.setRawFileType(officeVersionToRawFileType(officeVersion, ".ppt"));
        params.setFtpUploadingConfig(ftpUploadingConfig);
        params.setOfficeVersion(officeVersionSafe(officeVersion));
        params.setDocumentTitle(documentTitle);
        params.setDocumentId(uniqueIdentifier);
        setupPreparedPresentationParameters(params);
        launchOfficeActivityOnLocalFiles(params, customFields);
    }

    /**
     * Null-to-LATEST fallback shared by the open methods, so a missing version never reaches
     * Params or toRawFileType.
     */
    private Params.OfficeVersion officeVersionSafe(Params.OfficeVersion officeVersion) {
        if (officeVersion == null) {
            officeVersion = Params.OfficeVersion.LATEST;
        }
        return officeVersion;
    }

    /**
     * The raw type is chosen by OfficeVersion.toRawFileType from the normalized version and the
     * legacy suffix hint.
     */
    private Params.RawFileType officeVersionToRawFileType(Params.OfficeVersion officeVersion, String docSuffix) {
        return officeVersionSafe(officeVersion).toRawFileType(docSuffix);
    }

    /**
     * Records whether the last prepared parameters asked for offline licensing; the value stays
     * until another prepare runs.
     */
    private void setupWPSLicenseType(boolean offlineLicensed) {
        if (offlineLicensed) {
            mWPSAppLicenseType = WPSAppLicenseType.OFFLINE;
        } else {
            mWPSAppLicenseType = WPSAppLicenseType.ONLINE;
        }
    }

    /**
     * Word preparation. The interceptor runs first and its result replaces the stored parameters,
     * even when it returns null, before anything is copied. View mode is Normal when no open-in
     * view is set, and the fixed form otherwise. Preferences are cleared before being rewritten,
     * so menu keys from earlier sessions do not carry over; the Excel and presentation variants
     * write on top of what is already there.
     */
    private void setupPreparedWPSWordProps(Params params) {
        if (mWPSWordInterceptor != null) {
            mPreparedWordParameters = mWPSWordInterceptor.beforeOpenWord(mPreparedWordParameters);
        }
        if (mPreparedWordParameters != null) {
            setupWPSLicenseType(mPreparedWordParameters.isOfflineLicensed());
            params.setViewMode(mPreparedWordParameters.getOpenInView() == null ? "Normal" : mPreparedWordParameters.getFixedOpenInView());
            params.setSessionUser(mPreparedWordParameters.getUsername());
            String uniqueIdentifier = mPreparedWordParameters.getUniqueIdentifier();
            // A prepared identifier wins over the caller's; without one the id is re-derived as
            // the MD5 of the title, so here too the caller's explicit id is replaced.
            if (uniqueIdentifier == null) {
                uniqueIdentifier = MD5Utils.md5(params.getDocumentTitle());
            }
            params.setDocumentId(uniqueIdentifier);
            // Ink colour and width are copied only on the Word path.
            params.setInkColor(mPreparedWordParameters.getInkColor());
            params.setInkWidth(mPreparedWordParameters.getInkWidth());
            params.setWatermark(mPreparedWordParameters.getWatermark());
            params.setWatermarkColor(mPreparedWordParameters.getWatermarkColor());
            params.setDataType(mPreparedWordParameters.getDataType());
            params.setKeepOriginalName(mPreparedWordParameters.isKeepOriginalName());
            Context ctx = getContext();
            if (ctx != null) {
                SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                setupWPSSessionData(editor);
                setupCommonWPSDocumentParameters(mPreparedWordParameters, editor);
                editor.apply();
            }
        }
    }

    /**
     * Excel preparation: the same copying as Word minus the interceptor and the ink settings, and
     * it does not clear the preferences first, so keys from an earlier prepare stay unless
     * overwritten or removed.
     */
    private void setupPreparedExcelParameters(Params params) {
        if (mPreparedExcelParameters != null) {
            setupWPSLicenseType(mPreparedExcelParameters.isOfflineLicensed());
            params.setSessionUser(mPreparedExcelParameters.getUsername());
            params.setViewMode(mPreparedExcelParameters.getOpenInView() == null ? "Normal" : mPreparedExcelParameters.getFixedOpenInView());
            String uniqueIdentifier = mPreparedExcelParameters.getUniqueIdentifier();
            if (uniqueIdentifier == null) {
                uniqueIdentifier = MD5Utils.md5(params.getDocumentTitle());
            }
            params.setDocumentId(uniqueIdentifier);
            params.setWatermark(mPreparedExcelParameters.getWatermark());
            params.setWatermarkColor(mPreparedExcelParameters.getWatermarkColor());
            params.setDataType(mPreparedExcelParameters.getDataType());
            params.setKeepOriginalName(mPreparedExcelParameters.isKeepOriginalName());
            Context ctx = getContext();
            if (ctx != null) {
                SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                setupWPSSessionData(editor);
                setupCommonWPSDocumentParameters(mPreparedExcelParameters, editor);
                editor.apply();
            }
        }
    }

    /**
     * Presentation preparation, identical in shape to the Excel one.
     */
    private void setupPreparedPresentationParameters(Params params) {
        if (mPreparedPresentationParameters != null) {
            setupWPSLicenseType(mPreparedPresentationParameters.isOfflineLicensed());
            params.setSessionUser(mPreparedPresentationParameters.getUsername());
            params.setViewMode(mPreparedPresentationParameters.getOpenInView() == null ? "Normal" : mPreparedPresentationParameters.getFixedOpenInView());
            String uniqueIdentifier = mPreparedPresentationParameters.getUniqueIdentifier();
            if (uniqueIdentifier == null) {
                uniqueIdentifier = MD5Utils.md5(params.getDocumentTitle());
            }
            params.setDocumentId(uniqueIdentifier);
            params.setWatermark(mPreparedPresentationParameters.getWatermark());
            params.setWatermarkColor(mPreparedPresentationParameters.getWatermarkColor());
            params.setDataType(mPreparedPresentationParameters.getDataType());
            params.setKeepOriginalName(mPreparedPresentationParameters.isKeepOriginalName());
            Context ctx = getContext();
            if (ctx != null) {
                SharedPreferences sp = ctx.getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                setupWPSSessionData(editor);
                setupCommonWPSDocumentParameters(mPreparedPresentationParameters, editor);
                editor.apply();
            }
        }
    }

    /**
     * Writes the three mode booleans and the three menu lists into the caller's editor, which
     * commits them. Only true entries are stored; a false entry removes its key rather than
     * storing false.
     */
    private void setupCommonWPSDocumentParameters(WPSDocumentParameters documentParameters, final SharedPreferences.Editor editor) {
        editor.putBoolean("wps_revision_mode", documentParameters.isRevisionMode());
        editor.putBoolean("wps_revision_panel_visible", documentParameters.isShowReviewPanel());
        editor.putBoolean("wps_use_stylus", documentParameters.isUsePenMode());
        WPSMenuBarViewHiddenList hiddenList = documentParameters.getMenuBarViewHiddenList();
        if (hiddenList != null) {
            hiddenList.mapEntries(new WPSMenuBarViewHiddenList.Itr() {
                @Override
                public void callback(WPSMenuBarViewHiddenList subjectList, String elementName, boolean hidden) {
                    if (hidden) {
                        editor.putBoolean("Hidden_" + elementName, true);
                    } else {
                        editor.remove("Hidden_" + elementName);
                    }
                }
            });
        }
        WPSMenuBarViewDisabledList disabledList = documentParameters.getMenuBarViewDisabledList();
        if (disabledList != null) {
            disabledList.mapEntries(new WPSMenuBarViewDisabledList.Itr() {
                @Override
                public void callback(WPSMenuBarViewDisabledList subjectList, String elementName, boolean disabled) {
                    if (disabled) {
                        editor.putBoolean("Disabled_" + elementName, true);
                    } else {
                        editor.remove("Disabled_" + elementName);
                    }
                }
            });
        }
        WPSDisallowedActionList disallowedActionList = documentParameters.getDisallowedActionList();
        if (disallowedActionList != null) {
            disallowedActionList.mapEntries(new WPSDisallowedActionList.Itr() {
                @Override
                public void callback(WPSDisallowedActionList subjectList, String elementName, boolean disallow) {
                    if (disallow) {
                        editor.putBoolean("Disallow_" + elementName, true);
                    } else {
                        editor.remove("Disallow_" + elementName);
                    }
                }
            });
        }
    }

    /**
     * Stores the app download URL that openOfficeFileWithParams reads when the app is missing. The
     * URL always comes from the Word parameters, whichever kind of document is being prepared.
     */
    private void setupWPSSessionData(SharedPreferences.Editor editor) {
        if (mPreparedWordParameters != null) {
            editor.putString("wps_app_url", mPreparedWordParameters.getWpsAppDownloadURL());
        }
    }

    /**
     * Local and remote launches differ only in the LaunchType passed down.
     */
    private void launchOfficeActivityOnLocalFiles(Params params, CustomFields customFields) {
        launchOfficeActivityOnFiles(params, customFields, Params.LaunchType.LOCAL);
    }

    private void launchOfficeActivityOnRemoteFiles(Params params, CustomFields customFields) {
        launchOfficeActivityOnFiles(params, customFields, Params.LaunchType.REMOTE);
    }

    /**
     * Common launch. A required license aborts before any state changes: the license dialog is
     * shown and an open failure is reported. Otherwise the custom fields are stored, and a NEW
     * document gets a temp file named from its title and suffix. If no temp file is created, the
     * local address stays unset and createOpenIntent later reports a missing document.
     */
    private void launchOfficeActivityOnFiles(Params params, CustomFields customFields, Params.LaunchType launchType) {
        if (licenseRequired()) {
            showLicenseInputDialog(new InvalidLicenseEvent(LicenseVerificationResult.ERROR));
            notifyOnOpenFileFailed(new IllegalArgumentException("无效的序列号"));
            return;
        }
        setCustomFields(customFields);
        Bundle data = new Bundle();
        data.putParcelable(Params.class.getSimpleName(), params);
        if (Params.SourceType.NEW == params.getSourceType()) {
            File docFile = AppStorages.of(getContext()).newTempFile(params.getDocumentTitle(), params.getRawFileType().getSuffix());
            if (docFile != null) {
                params.setDocumentLocalAddress(docFile.getAbsolutePath());
            }
        }
        // LOCAL opens straight away. REMOTE opens confidential off-disk documents as a stream
        // after setupSCFParams; every other remote document is downloaded, with the raw type name,
        // keepOriginalName and corp-info visibility passed along.
        switch (launchType) {
            case LOCAL:
                openOfficeFileWithParams(params);
                break;
            case REMOTE:
                if (params.isConfidentialDocumentAndOffDisk()) {
                    // 设置密盘参数
                    setupSCFParams(params);
                    openOfficeFileWithParams(params);
                } else {
                    downloadDocument(params.getDocumentTitle(), params.getRawFileType().getSuffix(), params.getDocumentRemoteAddress(),
                            params, params.getRawFileType().name(), params.isKeepOriginalName(),
                            isCorpInfoVisible());
                }
                break;
        }
    }

    /**
     * Entry into the app. Stores params, then picks the edition from the first stored
     * serial-number row; an empty table aborts with an error log and no failure callback. If the
     * app is not enabled, a download activity is launched carrying the URL, params, custom fields
     * and HTTP headers. Otherwise the open is announced and either the service is bound, with the
     * open continuing in onServiceConnected, or openDocumentInternal runs at once.
     */
    @Override
    protected void openOfficeFileWithParams(Params params) {
        mMSOParameters = params;
        setParams(mMSOParameters);
        SQLitDbHelper sqLitDbHelper = new SQLitDbHelper(getContext());
        List<AppSerialNumbers> appSerialNumbersList = sqLitDbHelper.getSerialNumberDbHelper().queryAll();
        if (appSerialNumbersList == null || appSerialNumbersList.isEmpty()) {
            error("无效的序列号");
            return;
        }
        String type = appSerialNumbersList.get(0).getProduct();
        WPSOfficeAgent.WPSAppEdition edition;
        if (Product.OFFICE_ENT.name().equals(type)) {
            edition = WPSOfficeAgent.WPSAppEdition.PROFESSIONAL;
        } else {
            edition = WPSOfficeAgent.WPSAppEdition.PERSONAL;
        }
        // 判断WPS是否已经安装
        boolean wpsAppEnabled = WPSAppHelper.isWPSAppEnabled(getContext().getPackageManager(), edition);
        if (!wpsAppEnabled) {
            warn("WPS 应用尚未安装，正在下载");
            SharedPreferences sp = getContext().getSharedPreferences(getWPSPreferencesName(), Context.MODE_PRIVATE);
            // Empty string when no prepared Word parameters have stored a URL since the
            // preferences were last cleared.
            String wpsDownloadURL = sp.getString("wps_app_url", "");
            // NEW_TASK is needed because the context may not be an Activity; NO_HISTORY keeps the
            // download screen off the back stack.
            Intent it = new Intent(getContext(), WPSAppDownloadActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            it.setAction(Intent.ACTION_VIEW);
            Bundle args = new Bundle();
            args.putString("address", wpsDownloadURL);
            args.putParcelable("params", mMSOParameters);
            args.putParcelable("fields", getCustomFields());
            args.putParcelable("headers", getHttpHeaders());
            it.putExtras(args);
            getContext().startActivity(it);
        } else {
            notifyOnOpenFile(mMSOParameters);
            // Binds when the flag is false or the service reference is gone, which covers both the
            // first open and a dropped connection.
            if (!mWPSAppServiceBound || mRHOfficeService == null) {
                Log.d("ExampleSoft", "连接到文档服务");
                Intent bindIntent = new Intent(getContext(), RHOfficeService.class);
                getContext().bindService(bindIntent, mWPSOfficeServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                openDocumentInternal();
            }
        }
    }

    /**
     * Builds the launch intent, or returns null after logging when params, the Context, a serial
     * number or, on the service path, an installed package is missing. useMOfficeApp selects
     * PreStartActivity2 in whichever supported package is installed; otherwise the target is
     * PreStartActivity in cn.wps.moffice_eng.
     */
    private Intent createOpenIntent(Params params, boolean useMOfficeApp) {
        if (params == null) {
            error("无效的参数！");
            return null;
        }
        final Context ctx = getContext();
        if (ctx == null) {
            error("无效的调用，Context为null！");
            return null;
        }
        final String packageName = ctx.getPackageName();
        final String username = params.getSessionUser();
        final String viewMode = params.getViewMode();

        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putString("ThirdPackage", packageName);
        bundle.putBoolean("BackKeyDown", true);
        bundle.putBoolean("HomeKeyDown", true);
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putString("UserName", username);
        bundle.putBoolean("CacheFileInvisible", true);
        // The watermark text and colour are sent only for non-blank text, so a whitespace-only
        // watermark sends none.
        if (params.getWatermark() != null && params.getWatermark().trim().length() > 0) {
            bundle.putString("WaterMaskText", params.getWatermark());
            bundle.putInt("WaterMaskColor", params.getWatermarkColor());
        }
        bundle.putString("OpenMode", viewMode);
        bundle.putBoolean("DisplayView", true);
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", true);
        bundle.putBoolean("ClearFile", false);
        bundle.putBoolean("AutoJump", true);
        bundle.putBoolean("isScreenshotForbid", true);
        // The revision extras come from the Word parameters for any document kind and are omitted
        // when none are prepared.
        if (mPreparedWordParameters != null) {
            bundle.putBoolean("EnterReviseMode", mPreparedWordParameters.isRevisionMode());
            bundle.putBoolean("ShowReviewingPaneRightDefault", mPreparedWordParameters.isShowReviewPanel());
        }

        SQLitDbHelper sqLitDbHelper = new SQLitDbHelper(ctx);
        List<AppSerialNumbers> appSerialNumbersList = sqLitDbHelper.getSerialNumberDbHelper().queryAll();
        if (appSerialNumbersList == null || appSerialNumbersList.isEmpty()) {
            error("无效的序列号");
            return null;
        }
        AppSerialNumbers appSerialNumbers = appSerialNumbersList.get(0);
        // The same WPS serial from the first row goes under one of two keys, chosen by the license
        // mode that the last prepare set.
        if (mWPSAppLicenseType.equals(WPSAppLicenseType.OFFLINE)) {
            bundle.putString("SerialNumberOtherPc", appSerialNumbers.getWpsSerialNumber());
        } else {
            bundle.putString("SerialNumberOther", appSerialNumbers.getWpsSerialNumber());
        }
        // The agent class name is read through AppUtils.getAppMetaData under the key
        // OfficeAgentAPIName.
        bundle.putString("agentClassName", AppUtils.getAppMetaData(ctx, "OfficeAgentAPIName"));

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        if (useMOfficeApp) {
            // When both packages are installed, com.kingsoft.moffice_pro is preferred.
            if (AppUtils.checkPackage(ctx, "com.kingsoft.moffice_pro")) {
                intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (AppUtils.checkPackage(ctx, "cn.wps.moffice_eng")) {
                intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else {
                error("设备上没有安装WPS应用！");
                return null;
            }
        } else {
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity");
        }
        // Non-confidential documents must exist on disk; a null or missing path ends in an error
        // log, a toast and a null intent.
        String localAddress = params.getDocumentLocalAddress();
        if (!params.isConfidentialDocumentAndOffDisk()) {
            if (localAddress != null) {
                File docFile = new File(localAddress);
                if (docFile.exists()) {
                    // The service path attaches a plain file Uri. The direct launch shares the
                    // file through this app's FileProvider (authority packageName plus
                    // .OfficeFileProvider) and grants read permission, because another app cannot
                    // open a private path.
                    if (useMOfficeApp) {
                        Uri uri = Uri.fromFile(docFile);
                        String mimeType = ctx.getContentResolver().getType(uri);
                        intent.setDataAndType(uri, mimeType);
                    } else {
                        intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getApplicationInfo().packageName + ".OfficeFileProvider", docFile), Utils.getMimeType(docFile.getAbsolutePath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    return intent;
                }
            }
            error("无法打开不存在的文档！");
            toast("文档不存在");
            return null;
        } else {
            // Confidential off-disk documents skip the disk check. The service path parses the
            // local address as a Uri; the direct path only shows a toast and still returns the
            // intent, with no data set.
            if (useMOfficeApp) {
                Uri uri = Uri.parse(localAddress);
                String mimeType = ctx.getContentResolver().getType(uri);
                intent.setDataAndType(uri, mimeType);
            } else {
                toast("非个人版支持的功能");
            }
            return intent;
        }
    }

    /**
     * Base handling runs first, then the WPS events. obj is cast to the event class each type
     * carries, so a mismatched payload throws ClassCastException.
     */
    @Override
    protected void handleInternalMessage(InternalEventType.TypeName what, Parcelable obj, SerializableSessionId sessionId) {
        super.handleInternalMessage(what, obj, sessionId);
        switch (what) {
            case WPS_SCF_MODE_OPENED: {
                WPSDocumentOnOpenEvent openEvent = (WPSDocumentOnOpenEvent) obj;
                notifyOnDocumentOpened(openEvent.getFilePath(), Params.DocType.MSO.getType(), openEvent.getFileType(), openEvent.getThrowable());
            }
            break;
            // Stream-mode open and download failures both report and then clean up through
            // onWPSDocumentSCFModeOpenFailed, which toasts the given hint.
            case WPS_SCF_MODE_OPEN_FAILED: {
                WPSDocumentOnOpenFailedEvent openFailedEvent = (WPSDocumentOnOpenFailedEvent) obj;
                notifyOnOpenFileFailed(openFailedEvent.getThrowable());
                onWPSDocumentSCFModeOpenFailed(openFailedEvent.getFilePath(), "错误的文档数据流格式");
            }
            break;
            case WPS_FILE_SAVED: {
                onWPSDocumentOnSaveEvent((WPSDocumentOnSaveEvent) obj, sessionId);
            }
            break;
            case WPS_FILE_CLOSED: {
                onWPSDocumentOnCloseEvent((WPSDocumentOnCloseEvent) obj, sessionId);
            }
            break;
            case WPS_SCF_MODE_DOWNLOAD_FAILED: {
                DocumentDownloadFailedEvent failedEvent = (DocumentDownloadFailedEvent) obj;
                onDocumentDownloadFailed(failedEvent);
                onWPSDocumentSCFModeOpenFailed(failedEvent.getFilePath(), "无法从服务器下载文档数据流");
            }
            break;
            // Problems downloading or installing the app surface as open failures carrying a
            // RuntimeException.
            case WPS_APP_DOWNLOAD_FAILED: {
                notifyOnOpenFileFailed(new RuntimeException("下载 WPS 应用失败"));
            }
            break;
            case WPS_APP_INSTALL_FAILED: {
                notifyOnOpenFileFailed(new RuntimeException("安装 WPS 应用失败"));
            }
            break;
            case WPS_APP_INSTALL_PENDING: {
                notifyOnOpenFileFailed(new RuntimeException("正在安装 WPS 应用，请等待安装完成。"));
            }
            break;
            case WPS_CLIENT_SERVICE_STOPPED: {
                notifyOnWPSClientServiceStopped();
            }
            break;
        }
    }

    /**
     * Save handling. The persisted preferences map the session id (the empty string without a
     * session) to the MD5 of the path opened in it; for example, a document opened at one path and
     * saved to another no longer matches. A mismatch is ignored for OFFICE_ENT, while other
     * products carry on. For OFFICE_STARTUP, recovery-mode saves are dropped with a toast.
     * Otherwise the save is reported, as successful when it carries no throwable, and an existing
     * file is uploaded.
     */
    private void onWPSDocumentOnSaveEvent(WPSDocumentOnSaveEvent saveEvent, SerializableSessionId sessionId) {
        if (saveEvent.getFilePath() != null) {
            SharedPreferences sp = getContext().getSharedPreferences(getPersistedWPSPreferencesName(), Context.MODE_PRIVATE);
            String key = mSessionId == null ? "" : mSessionId.getId();
            String filePathMD5 = sp.getString(key, "path_unknown");
            if (!MD5Utils.md5(saveEvent.getFilePath()).equals(filePathMD5)) {
                if (Product.OFFICE_ENT == getProduct()) {
                    return;
                }
            }
            if (saveEvent.isRecoveryMode() && Product.OFFICE_STARTUP == getProduct()) {
                toast("您已选择取消保存对文档内容的修改");
                return;
            }

            notifyOnSaveDocument(safeGetFilePath(saveEvent.getFilePath()), saveEvent.getThrowable() == null);
            String savedFilePath = saveEvent.getFilePath();
            if (savedFilePath != null && savedFilePath.trim().length() > 0) {
                File doc = new File(savedFilePath);
                // A missing file or a blank upload address skips the upload, but the save has
                // already been reported.
                if (doc.exists()) {
                    if (mMSOParameters != null) {
                        String uploadAddress = mMSOParameters.getDocumentUploadAddress();
                        if (uploadAddress != null && uploadAddress.trim().length() > 0) {
                            uploadDocument(uploadAddress, doc, sessionId);
                        } else {
                            error("无效的上传地址!");
                        }
                    } else {
                        error("无会话数据");
                    }
                }
            }
        }
    }

    /**
     * Passes true with a normalized path, whereas a dropped connection reports the same path with
     * false.
     */
    private void onWPSDocumentOnCloseEvent(WPSDocumentOnCloseEvent closeEvent, SerializableSessionId sessionId) {
        notifyOnDocumentClosed(safeGetFilePath(closeEvent.getFilePath()), true);
    }

    /**
     * Cleanup after a stream-mode failure. It acts only when params exist, the service is bound
     * and the document is confidential off-disk. It closes the document by raw type through the
     * service, logging any RemoteException, deletes the file at filePath if it exists, then toasts
     * the hint. For an unlisted raw type nothing is closed, but the file is still deleted.
     */
    public void onWPSDocumentSCFModeOpenFailed(String filePath, String hint) {
        if (mMSOParameters != null) {
            if (mWPSAppServiceBound && mRHOfficeService != null) {
                if (mMSOParameters.isConfidentialDocumentAndOffDisk()) {
                    try {
                        Params.RawFileType rawFileType = mMSOParameters.getRawFileType();
                        if (rawFileType != null) {
                            switch (rawFileType) {
                                case WORD:
                                case WORD_X: {
                                    closeWordDocument(filePath);
                                }
                                break;
                                case EXCEL:
                                case EXCEL_X: {
                                    closeExcelDocument(filePath);
                                }
                                break;
                                case POWER_POINT:
                                case POWER_POINT_X: {
                                    closePresentationDocument(filePath);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    toast(hint);
                }
            }
        }
    }

    /**
     * Survives clearWPSPreferences; holds the per-session path hashes that save events are matched
     * against.
     */
    private String getPersistedWPSPreferencesName() {
	return "rh_mosdk_session_preferences_persisted";
    }

    /**
     * Session-scoped settings: menu lists, revision flags and the app URL. Cleared on destroy and
     * at the start of each Word prepare.
     */
    private String getWPSPreferencesName() {
	return "rh_mosdk_session_preferences";
    }

    /**
     * The bind callback continues the pending open; onServiceDisconnected only drops the
     * reference. If the system reconnects, onServiceConnected runs again and reopens whatever
     * mMSOParameters holds.
     */
    private ServiceConnection mWPSOfficeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder boundService) {
            // The cast assumes RHOfficeService's binder is an RHOfficeServiceBinder.
            mRHOfficeService = ((RHOfficeServiceBinder) boundService).getService();
            mWPSAppServiceBound = true;
            openDocumentInternal();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mWPSAppServiceBound = false;
            mRHOfficeService = null;
        }
    };

    /**
     * Sends the service-path intent to the service together with params, Word parameters, session
     * id and this callback. Worked retry with a cap of 5: pending results on attempts one to five
     * each schedule a retry 500 ms later. The sixth pending result, about 2.5 seconds after the
     * first try, resets the counter and reports a ServiceDisconnectedException. A null intent
     * reports an invalid-parameter failure.
     */
    private void openDocumentInternal() {
        Intent intent = createOpenIntent(mMSOParameters, true);
        if (intent != null) {
            int result = mRHOfficeService.openDocument(mMSOParameters, mPreparedWordParameters, intent, mSessionId, this);
            switch (result) {
                case RHOfficeService.ERR_CONNECTION_PENDING: {
                    // 文档服务尚未就绪，稍后重试
                    if (checkPOCounter(5)) {
                        // A main-looper Handler, so retries run on the main thread whatever thread
                        // produced the pending result.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openDocumentInternal();
                            }
                        }, 500);
                    } else {
                        resetPOCounter();
                        notifyOnOpenFileFailed(new ServiceDisconnectedException("WPS文档服务无法启动！"));
                    }
                }
                break;
                case RHOfficeService.OK: {
                    resetPOCounter();
                }
                break;
                // The callback is set again so later events still reach this agent; then the
                // document is launched directly in the personal app.
                case RHOfficeService.ERR_PERSONAL_EDITION: {
                    // 改用个人版应用打开
                    resetPOCounter();
                    mRHOfficeService.setCallback(AbstractWPSDocumentsAgent.this);
                    tryOpenFileWithPersonalEditionApp();
                }
                break;
            }
        } else {
            notifyOnOpenFileFailed(new IllegalArgumentException("无效的参数"));
        }
    }

    /**
     * Direct launch for the personal edition. It starts the intent only when the context is an
     * Activity, and a missing target activity is caught and passed on as the open event's
     * throwable. The open event is reported in every case, which also records the path hash used
     * for save matching.
     */
    private void tryOpenFileWithPersonalEditionApp() {
        Context ctx = getContext();
        Intent intent = createOpenIntent(mMSOParameters, false);
        ActivityNotFoundException throwable = null;
        try {
            if (ctx instanceof Activity) {
                ctx.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            throwable = e;
        }
        onReceiveOpenEventFromWPSApp(mMSOParameters.getDocumentLocalAddress(), mMSOParameters.getRawFileType(), throwable);
    }

    /**
     * 保持一个串行化的计数器，最多连续重试5次(可配置)，超过限制则停止调度
     */
    private void resetPOCounter() {
        mPendingOpenCounter.set(0);
    }

    /**
     * Clamps the cap to 1..5, except that values below 1 become 2, then counts this attempt.
     * Example: checkPOCounter(5) returns true for counts one to five and false at six, and
     * checkPOCounter(0) allows two.
     */
    private boolean checkPOCounter(int maxCount) {
        if (maxCount < 1) {
            maxCount = 2;
        } else if (maxCount > 5) {
            maxCount = 5;
        }
        int count = mPendingOpenCounter.incrementAndGet();
        return count <= maxCount;
    }

    /**
     * Reports the open, then stores MD5(filePath) under the session id in the persisted
     * preferences, for onWPSDocumentOnSaveEvent to compare against. The hash is written only while
     * params are held, and unlike the save handler this reads mSessionId without a null check.
     */
    @Override
    public void onReceiveOpenEventFromWPSApp(String filePath, Params.RawFileType type, Throwable throwable) {
        notifyOnDocumentOpened(filePath, Params.DocType.MSO.getType(), type, throwable);
        if (mMSOParameters != null) {
            String filePathMD5 = MD5Utils.md5(filePath);
            String key = mSessionId.getId();
            SharedPreferences sp = getContext().getSharedPreferences(getPersistedWPSPreferencesName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, filePathMD5);
            editor.apply();
        }
    }

    /**
     * A service-driven save becomes an event without a throwable, so it is reported as successful,
     * and is handled with the current session id.
     */
    @Override
    public void onReceiveSaveEventFromWPSApp(String filePath, boolean saveAs, boolean recoveryMode) {
        WPSDocumentOnSaveEvent saveEvent = new WPSDocumentOnSaveEvent(filePath, saveAs, recoveryMode, null);
        onWPSDocumentOnSaveEvent(saveEvent, mSessionId);
    }

    /**
     * Closes arrive with a fresh RuntimeSessionId rather than the current session id.
     */
    @Override
    public void onReceiveCloseEventFromWPSApp(String filePath) {
        WPSDocumentOnCloseEvent closeEvent = new WPSDocumentOnCloseEvent(filePath);
        onWPSDocumentOnCloseEvent(closeEvent, new RuntimeSessionId());
    }

    /**
     * Fans the attach out to every registered lifecycle listener.
     */
    @Override
    public void onReceiveConnectionOpenedEventFromWPSApp(String path) {
        for (LifecycleListener l : lifecycleListeners) {
            l.onDocServiceAttached(path);
        }
    }

    @Override
    public void onReceiveConnectionClosedEventFromWPSApp(String path) {
        for (LifecycleListener l : lifecycleListeners) {
            l.onDocServiceDetached(path);
        }
        // When the connection closes, the document at this path is reported as closed without
        // being saved.
        notifyOnDocumentClosed(path, false);
    }

    /**
     * Null until the service is bound, and again after a disconnect or destroy.
     */
    @Override
    OfficeService getWPSOfficeService() {
        if (mRHOfficeService != null) {
            return mRHOfficeService.getWPSOfficeService();
        }
        return null;
    }

    /**
     * After base init, starts MOfficeClientService unless it is already running, so it is up
     * before any open.
     */
    @Override
    protected void afterInit() {
        super.afterInit();
        if (!AppUtils.isServiceRunning(getContext(), MOfficeClientService.class.getName())) {
            Intent startService = new Intent(getContext(), MOfficeClientService.class);
            getContext().startService(startService);
        }
    }

    /**
     * unbindService throws when nothing is bound, for example when no document was ever opened,
     * hence the catch. The session preferences are wiped before the base teardown; the binding
     * fields are reset later in afterDestroy.
     */
    @Override
    protected void doDestroyInternal() {
        try {
            getContext().unbindService(mWPSOfficeServiceConnection);
        } catch (Throwable e) {
            // ignore
        }
        clearWPSPreferences();
        super.doDestroyInternal();
    }

    /**
     * Resets the binding state, the interceptor and every held parameter set before the base
     * afterDestroy runs; the license type and manufacturer keep their values.
     */
    @Override
    protected void afterDestroy() {
        mWPSAppServiceBound = false;
        mMSOParameters = null;
        mRHOfficeService = null;
        mWPSWordInterceptor = null;
        mPreparedWordParameters = null;
        mPreparedExcelParameters = null;
        mPreparedPresentationParameters = null;

        super.afterDestroy();
    }

    /**
     * Ends a session without touching the binding or the interceptor: after the base clear, only
     * the current params and the prepared sets are dropped.
     */
    @Override
    protected void clearSessionData() {
        super.clearSessionData();
        mMSOParameters = null;
        mPreparedWordParameters = null;
        mPreparedExcelParameters = null;
        mPreparedPresentationParameters = null;
    }

    /**
     * OFFLINE selects the SerialNumberOtherPc extra in createOpenIntent, and ONLINE selects
     * SerialNumberOther.
     */
    public enum WPSAppLicenseType {
        OFFLINE, ONLINE
    }
}
