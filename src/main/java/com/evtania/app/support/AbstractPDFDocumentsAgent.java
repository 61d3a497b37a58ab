/*
 * Adds PDF opening and PDF event handling to the image document agent. Each public open overload
 * fills a Params with source type, file type, addresses and title, stores the custom fields and
 * settings, and then either downloads the remote file through downloadDocument or calls
 * openPDFFileWithParams directly. That method settles the read-only state, lets an optional
 * interceptor adjust settings, merges annotation fields from lifecycle listeners, stores a custom
 * theme and starts PDFEditorMainActivity with a bundle. Viewer events come back through
 * handleInternalMessage and are passed on to lifecycle, assistive-touch menu and navigation tab
 * listeners. The inner InternalPDFViewContext sends commands to the viewer over local broadcasts
 * and receives page, error and stamp events filtered by session id, while mPDFParams and
 * mPDFSettings hold the state shared by all of these paths.
 */
package com.evtania.app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.evtania.app.database.helper.OEMThemeDbHelper;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.pdf.PDFDocumentInterceptor;
import com.evtania.app.pdf.PDFPageOrientation;
import com.evtania.app.pdf.PDFParameters;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFViewContext;
import com.evtania.app.pdf.PDFViewMode;
import com.evtania.app.pdf.assistive.PersistableAssistiveTouchMenu;
import com.evtania.app.pdf.assistive.event.CreatePDFAssistiveTouchMenuEvent;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuCreated;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemClickedEvent;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemSwitchedEvent;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdf.navigation.PersistableCustomNavigationTab;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentAfterSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentClosedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentOpenFailedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentOpenedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSaveIgnoredEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexChanged;
import com.evtania.app.pdfkit.viewer.internal.event.context.PDFContextRequestEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampAddedToDocumentEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampsRetrievedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.tab.PDFNavTabQueryUserDefined;
import com.evtania.app.pdfkit.viewer.internal.event.tab.PDFNavTabResponseUserDefined;
import com.evtania.app.pdfkit.viewer.internal.event.tab.UserDefinedTabActionEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.EbenStylusPad;
import com.evtania.app.support.appcompat.IntegerParcelable;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.support.callback.PDFAssistiveTouchMenuEventListener;
import com.evtania.app.support.callback.PDFCustomNavigationTabEventListener;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.license.InvalidLicenseEvent;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.vm.AppSerialNumbers;
import com.evtania.app.vm.BatchStampAddResult;
import com.evtania.app.vm.DefaultStampAddResult;
import com.evtania.app.vm.OEMTheme;
import com.evtania.app.vm.PDFStampAddResult;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one PDF session at a time: each open call overwrites mPDFParams and mPDFSettings, and
 * clearSessionData or doDestroyInternal resets them. The view context, menu and tab objects are
 * created once in doInitializeInternal and live until doDestroyInternal.
 */
abstract class AbstractPDFDocumentsAgent extends AbstractImageDocumentAgent implements PDFSDKAgent {

    static final boolean PDFSDK_SUPPORT_SCF_PROTOCOL = false;

    /**
     * Params of the document last passed to openPDFFileWithParams; null before the first open and
     * after clearSessionData. The stamp handler reads the session user from it, the save handler
     * reads the fallback upload address, and the view context reads title and path.
     */
    private Params mPDFParams;

    /**
     * Settings for the current session, set by safeSetSettings before opening and then adjusted in
     * openPDFFileWithParams. The menu and tab handlers check its read-only flag and UI
     * specification before they forward anything.
     */
    private PDFSettings        mPDFSettings;
    //用户自定义按钮菜单
    private PersistableAssistiveTouchMenu mAssistiveTouchMenu;
    //用户自定义导航选项卡
    private PersistableCustomNavigationTab mCustomNavigationTab;

    /**
     * Optional hook consulted once per open, after read-only reconciliation; when it returns
     * parameters, they override settings, view mode and session user.
     */
    private PDFDocumentInterceptor mPDFDocumentInterceptor;

    /**
     * When this is null at open time, the floating action button is hidden, and the assistive menu
     * events are ignored.
     */
    protected PDFAssistiveTouchMenuEventListener mPDFAssistiveTouchMenuEventListener;
    /**
     * When null, navigation tab queries and tab actions are ignored.
     */
    protected PDFCustomNavigationTabEventListener mPDFCustomNavigationTabEventListener;

    /**
     * Single view context for the agent's lifetime; both the assistive menu and the navigation tab
     * are built on it.
     */
    private InternalPDFViewContext mInternalPDFViewContext;

    @Override
    protected void doInitializeInternal(AppSerialNumbers serialNumbers) {
        // The superclass runs first. The view context is then created and its receiver registered
        // before the menu and tab, because their constructors take that context.
        super.doInitializeInternal(serialNumbers);
        mInternalPDFViewContext = new InternalPDFViewContext();
        mInternalPDFViewContext.init();
        mAssistiveTouchMenu = new PersistableAssistiveTouchMenu(mInternalPDFViewContext);
        mCustomNavigationTab = new PersistableCustomNavigationTab(mInternalPDFViewContext);
    }

    @Override
    protected void doDestroyInternal() {
        // Session data is cleared and all listeners and the interceptor dropped before the
        // receiver is unregistered; the superclass teardown runs last.
        clearPDFSessionData();
        mPDFParams = null;
        mPDFSettings = null;
        mAssistiveTouchMenu = null;
        mCustomNavigationTab = null;
        mPDFDocumentInterceptor = null;
        mPDFAssistiveTouchMenuEventListener = null;
        mPDFCustomNavigationTabEventListener = null;
        if (mInternalPDFViewContext != null) {
            mInternalPDFViewContext.destroy();
            mInternalPDFViewContext = null;
        }

        super.doDestroyInternal();
    }

    public void setPDFDocumentInterceptor(PDFDocumentInterceptor interceptor) {
        // Replaces any earlier interceptor; null turns interception off. The change takes effect
        // on the next open.
        mPDFDocumentInterceptor = interceptor;
    }

    @Override
    public void openServerPDFDocument(String fileName, String url, String uploadUrl, CustomFields customFields) {
        // Defaults to PDFSettings(Color.BLUE, 3.5f); the three-argument overload below passes 7.5f
        // as the second value instead.
        final PDFSettings settings = new PDFSettings(Color.BLUE, 3.5f);
        openServerPDFDocument(fileName, url, uploadUrl, settings, customFields);
    }

    @Override
    public void openServerPDFDocument(String fileName, String url, String uploadUrl) {
        // Uses 7.5f as the second settings value and no custom fields.
        final PDFSettings settings = new PDFSettings(Color.BLUE, 7.5f);
        openServerPDFDocument(fileName, url, uploadUrl, settings, CustomFields.empty());
    }

    @Override
    public void openServerPDFDocument(String fileName, String url, String uploadUrl, PDFSettings settings) {
        openServerPDFDocument(fileName, url, uploadUrl, settings, CustomFields.empty());
    }

    @Override
    public void openServerPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields) {
        // Caller-built Params are used as they are. The remote address, title and raw file type
        // must be set, because the download call reads all three, and a null raw file type throws
        // here.
        launchPDFActivityOnRemoteFiles(params, pdfSettings, customFields);
    }

    @Override
    public void openServerPDFDocument(Params params, PDFSettings pdfSettings) {
        launchPDFActivityOnRemoteFiles(params, pdfSettings, CustomFields.empty());
    }

    @Override
    public void openServerPDFDocument(String fileName, String url, String uploadUrl, PDFSettings pdfSettings, CustomFields customFields) {

        // Builds REMOTE PDF params; after a save, onPDFDocumentAfterSave falls back to uploadUrl
        // when the save event carries no URL of its own.
        Params params = new Params(Params.SourceType.REMOTE);
        params.setRawFileType(Params.RawFileType.PDF);
        params.setDocumentRemoteAddress(url);
        params.setDocumentUploadAddress(uploadUrl);
        params.setDocumentTitle(fileName);
        launchPDFActivityOnRemoteFiles(params, pdfSettings, customFields);
    }

    @Override
    public void openServerPDFDocument(String fileName, String url, FTPUploadingConfig config, PDFSettings pdfSettings, CustomFields customFields) {

        // FTP variant. The upload address is set to null and the FTP config travels inside Params,
        // so after a save the address comes only from the save event.
        Params params = new Params(Params.SourceType.REMOTE);
        params.setRawFileType(Params.RawFileType.PDF);
        params.setDocumentRemoteAddress(url);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(config);
        params.setDocumentTitle(fileName);
        launchPDFActivityOnRemoteFiles(params, pdfSettings, customFields);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path, CustomFields customFields, String uploadAddress) {
        // Same defaults as the remote overload: PDFSettings(Color.BLUE, 3.5f).
        final PDFSettings settings = new PDFSettings(Color.BLUE, 3.5f);
        openLocalPDFDocument(fileName, path, settings, customFields, uploadAddress);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path, PDFSettings settings) {
        // The (String) cast picks the overload with a String upload address over the
        // FTPUploadingConfig one, since a bare null would match both.
        openLocalPDFDocument(fileName, path, settings, CustomFields.empty(), (String) null);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path) {
        // Uses the no-argument PDFSettings, no custom fields and no upload address.
        openLocalPDFDocument(fileName, path, new PDFSettings(), CustomFields.empty(), (String) null);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path, String uploadAddress, PDFSettings pdfSettings, CustomFields customFields) {
        // Only reorders the arguments for the overload that builds the params.
        openLocalPDFDocument(fileName, path, pdfSettings, customFields, uploadAddress);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path, PDFSettings pdfSettings, CustomFields customFields, String uploadAddress) {

        // Builds LOCAL PDF params from the given path; uploadAddress may be null, in which case a
        // later save uploads only if the save event supplies a URL.
        Params params = new Params(Params.SourceType.LOCAL);
        params.setRawFileType(Params.RawFileType.PDF);
        params.setDocumentLocalAddress(path);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(fileName);
        launchPDFActivityOnLocalFiles(params, pdfSettings, customFields);
    }

    @Override
    public void openLocalPDFDocument(String fileName, String path, PDFSettings pdfSettings, CustomFields customFields, FTPUploadingConfig config) {

        // Local FTP variant: the upload address is cleared and the FTP config is stored in Params.
        Params params = new Params(Params.SourceType.LOCAL);
        params.setRawFileType(Params.RawFileType.PDF);
        params.setDocumentLocalAddress(path);
        params.setDocumentUploadAddress(null);
        params.setDocumentTitle(fileName);
        params.setFtpUploadingConfig(config);
        launchPDFActivityOnLocalFiles(params, pdfSettings, customFields);
    }

    @Override
    public void openLocalPDFDocument(Params params, PDFSettings pdfSettings, CustomFields customFields) {

        // Caller-built Params go straight to the local launch; the local address must be set,
        // since openPDFFileWithParams builds a File from it.
        launchPDFActivityOnLocalFiles(params, pdfSettings, customFields);
    }

    private void launchPDFActivityOnRemoteFiles(Params params, PDFSettings pdfSettings, CustomFields customFields) {
        // Fields and settings are stored before the download starts, because openPDFFileWithParams
        // reads mPDFSettings and getCustomFields() when it builds the intent. The suffix and the
        // enum name both come from the raw file type; the last two arguments are false and
        // isCorpInfoVisible().
        setCustomFields(customFields);
        safeSetSettings(pdfSettings);
        downloadDocument(params.getDocumentTitle(), params.getRawFileType().getSuffix(),
                params.getDocumentRemoteAddress(), params, params.getRawFileType().name(), false, isCorpInfoVisible());
    }

    private void launchPDFActivityOnLocalFiles(Params params, PDFSettings pdfSettings, CustomFields customFields) {
        // Same storage order as the remote path, but opens at once with no download step.
        setCustomFields(customFields);
        safeSetSettings(pdfSettings);
        openPDFFileWithParams(params);
    }

    private void safeSetSettings(PDFSettings pdfSettings) {
        // A null argument becomes a default PDFSettings, so mPDFSettings is never null after a
        // launch.
        if (pdfSettings == null) {
            mPDFSettings = new PDFSettings();
        } else {
            mPDFSettings = pdfSettings;
        }
    }

    private void clearPDFSessionData() {
        // Only the settings are cleared here; clearSessionData and doDestroyInternal also drop
        // mPDFParams.
        mPDFSettings = null;
    }

    @Override
    protected void clearSessionData() {
        // Superclass session data goes first, then the PDF settings and params, so
        // getPDFViewContext returns null afterwards.
        super.clearSessionData();
        clearPDFSessionData();
        mPDFParams = null;
    }

    @Override
    protected void openPDFFileWithParams(Params params) {

        // Both early returns leave mPDFParams unchanged and start nothing. When a license is
        // required, the license dialog is shown and listeners get an open failure.
        if (getContext() == null) {
            error("invalid context!");
            return;
        }

        if (licenseRequired()) {
            showLicenseInputDialog(new InvalidLicenseEvent(LicenseVerificationResult.ERROR));
            notifyOnOpenFileFailed(new IllegalArgumentException("无效的序列号"));
            return;
        }

        // A missing view mode defaults to "Normal".
        if (params.getViewMode() == null) {
            params.setViewMode("Normal");
        }

        // Read-only wins: if either the settings or the view mode says read-only, both end up
        // read-only. Settings readOnly=false with mode "ReadOnly" becomes readOnly=true;
        // readOnly=true with mode "Normal" rewrites the mode to "ReadOnly". A fresh settings
        // object takes read-only only from the mode.
        if (mPDFSettings == null) {
            mPDFSettings = new PDFSettings();
            mPDFSettings.setReadOnly("ReadOnly".equals(params.getViewMode()));
        } else {
            final boolean settingsReadOnly = mPDFSettings.isReadOnly();
            final boolean paramReadOnly = "ReadOnly".equals(params.getViewMode());
            if (settingsReadOnly || paramReadOnly) {
                mPDFSettings.setReadOnly(true);
                params.setViewMode("ReadOnly");
            }
        }

        // The interceptor sees the reconciled settings, user and mode. A non-null result replaces
        // the view mode and session user even after read-only was forced, while the settings
        // change only as merge() decides. A null result changes nothing.
        if (mPDFDocumentInterceptor != null) {
            PDFParameters pdfParameters = mPDFDocumentInterceptor.beforeOpenPDF(
                    mPDFSettings, params.getSessionUser(), params.getViewMode()
            );
            if (pdfParameters != null) {
                mPDFSettings.merge(pdfParameters.getSettings());
                params.setViewMode(pdfParameters.getContentMode());
                params.setSessionUser(pdfParameters.getUserName());
            }
        }

        // mPDFParams is stored before the activity starts, because the view context and the save
        // and stamp handlers read it for the session that follows.
        mPDFParams = params;
        setParams(mPDFParams);
        notifyOnOpenFile(mPDFParams);

        // Each non-null listener with a non-empty property map adds a CustomFields built from its
        // properties and names. These merge into the settings' existing annotation data in
        // listener order, or the first one becomes that data if there was none. Listeners with
        // null or empty maps add nothing.
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            CustomFields mergedFields = mPDFSettings.getCustomAnnotationData();
            CustomFields frameworkFields;
            for (LifecycleListener lifecycleListener: lifecycleListeners) {
                if (lifecycleListener == null) {
                    continue;
                }
                Map<String, String> propertiesMap = lifecycleListener.getAnnotationProperties();
                Map<String, String> namesMap = lifecycleListener.getAnnotationPropertyNames();
                if (propertiesMap != null && !propertiesMap.isEmpty()) {
                    frameworkFields = new CustomFields();
                    frameworkFields.fromQueryParams(propertiesMap, namesMap);
                    if (mergedFields == null) {
                        mergedFields = frameworkFields;
                    } else {
                        mergedFields.merge(frameworkFields);
                    }
                }
            }
            mPDFSettings.setCustomAnnotationData(mergedFields);
        }

        // The action button is shown only when a menu listener is registered at the moment of
        // opening.
        mPDFSettings.setHideActionButton(mPDFAssistiveTouchMenuEventListener == null);

        //存储自定义主题
        PDFUISpecification spec = mPDFSettings.getUiSpecification();
        // The theme is saved only when the spec exists, the string is valid and customizing is
        // enabled. The string is split at the first dot: "a.b.c" gives OEMTheme("a", "b.c"). A
        // string with no dot is not stored and nothing is logged.
        if (spec != null && StringUtils.validString(spec.getCustomizedTheme())
                && spec.isCustomizeThemeEnabled()) {
            SQLitDbHelper dbHelper = new SQLitDbHelper(getContext());
            OEMThemeDbHelper oemThemeDbHelper = dbHelper.getOEMThemeDbHelper();
            oemThemeDbHelper.createTableIfNotExists();
            String customerTheme = spec.getCustomizedTheme();
            int idx = customerTheme.indexOf(".");
            if (idx != -1) {
                OEMTheme oemTheme = new OEMTheme(customerTheme.substring(0, idx), customerTheme.substring(idx + 1));
                oemThemeDbHelper.save(oemTheme);
                info("自定义主题保存成功");
            }
        }

        //注意一定要使用 PDFEditorMainActivity 作为入口
        Intent intent = new Intent(getContext(), PDFEditorMainActivity.class);
        // NEW_TASK allows starting from a non-activity context. NO_HISTORY keeps the viewer out of
        // the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Intent.ACTION_VIEW);

        Bundle bundle = new Bundle();

        // These keys are strings shared with the receiving activity; renaming one here needs the
        // same change where the bundle is read.
        bundle.putParcelable("params", params);
        bundle.putParcelable("settings", mPDFSettings);
        bundle.putParcelable("fields", getCustomFields());
        bundle.putParcelable("headers", getHttpHeaders());
        bundle.putParcelable("sessionId", mSessionId);

        // The local address must be non-null here, since new File(null) throws. The extension is
        // the text after the last dot: "docs/report.pdf" gives "pdf". With no dot, lastIndexOf
        // returns -1, so the whole name is looked up.
        File pdfFile = new File(params.getDocumentLocalAddress());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        final String filename = pdfFile.getName();

        String mimeTypeString = mime.getMimeTypeFromExtension(filename.substring(filename.lastIndexOf(".") + 1));
        intent.setDataAndType(Uri.fromFile(pdfFile), mimeTypeString);

        intent.putExtras(bundle);

        getContext().startActivity(intent);
    }

    @Override
    protected void handleInternalMessage(InternalEventType.TypeName name, Parcelable eventArgs, SerializableSessionId sessionId) {
        // The superclass sees every event first. Each case casts eventArgs to the class its event
        // type carries, so a sender must pair each type with that payload class.
        super.handleInternalMessage(name, eventArgs, sessionId);

        switch (name) {
            case PDF_FILE_OPENED:
                // An open and a failed open both report through notifyOnDocumentOpened. Only the
                // failure passes a throwable; success passes null.
                final PDFDocumentOpenedEvent documentOpenedEvent = (PDFDocumentOpenedEvent) eventArgs;
                notifyOnDocumentOpened(documentOpenedEvent.getFilePath(), Params.DocType.PDF.getType(),
                        Params.RawFileType.PDF, null);
                break;
            case PDF_FILE_OPEN_FAILED:
                PDFDocumentOpenFailedEvent openFailedEvent = (PDFDocumentOpenFailedEvent) eventArgs;
                notifyOnDocumentOpened(openFailedEvent.getFilePath(), Params.DocType.PDF.getType(),
                        Params.RawFileType.PDF, openFailedEvent.getThrowable());
                break;
            case PDF_FILE_SAVED:
                onPDFDocumentAfterSave((PDFDocumentAfterSaveEvent) eventArgs, sessionId);
                break;
            case PDF_STAMP_ADD:
                onPDFStampAddedToDocument((PDFStampAddedToDocumentEvent)eventArgs);
                break;
            case PDF_STAMP_DEL:
                onPDFStampDeleted((StampDeleteResult) eventArgs);
                break;
            case PDF_FILE_CLOSED:
                onPDFDocumentClosed((PDFDocumentClosedEvent)eventArgs);
                break;
            case PDF_ASSISTIVE_TOUCH_MENU_REQUEST:
                onCreatePDFAssistiveTouchMenuEvent((CreatePDFAssistiveTouchMenuEvent)eventArgs);
                break;
            case PDF_ASSISTIVE_TOUCH_MENU_ITEM_CLICKED:
                onPDFAssistiveTouchMenuItemClicked((PDFAssistiveTouchMenuItemClickedEvent) eventArgs);
                break;
            case PDF_ASSISTIVE_TOUCH_MENU_ITEM_SWITCHED:
                onPDFAssistiveTouchMenuItemSwitched((PDFAssistiveTouchMenuItemSwitchedEvent) eventArgs);
                break;
            case PDF_CUSTOM_TAB_REQUEST:
                onPDFNavTabQueryUserDefined((PDFNavTabQueryUserDefined) eventArgs);
                break;
            case PDF_CUSTOM_TAB_BUTTON_ACTION:
                onUserDefinedTabActionEvent((UserDefinedTabActionEvent)eventArgs);
                break;
            case PDF_CONTENT_MODE_CHANGED:
                // Payloads that are not IntegerParcelable are ignored. The mode is forwarded to
                // the mode listener of the view context held by the menu and by the tab, when each
                // one is an InternalPDFViewContext with a listener set.
                if (eventArgs != null && eventArgs instanceof IntegerParcelable) {
                    int contentMode = ((IntegerParcelable)eventArgs).getValue();
                    if (mAssistiveTouchMenu != null) {
                        PDFViewContext context = mAssistiveTouchMenu.getViewContext();
                        if (context instanceof InternalPDFViewContext) {
                            PDFViewContext.PDFContentModeEventListener listener = ((InternalPDFViewContext)context).mModeListener;
                            if (listener != null) {
                                listener.onContentModeChanged(contentMode);
                            }
                        }
                    }
                    if (mCustomNavigationTab != null) {
                        PDFViewContext context = mCustomNavigationTab.getViewContext();
                        if (context instanceof InternalPDFViewContext) {
                            PDFViewContext.PDFContentModeEventListener listener = ((InternalPDFViewContext)context).mModeListener;
                            if (listener != null) {
                                listener.onContentModeChanged(contentMode);
                            }
                        }
                    }
                }
            default:
                break;
        }


    }

    /**
     * Each listener receives the serial number, custom data and page of the deleted stamp; a null
     * result is ignored.
     */
    private void onPDFStampDeleted(StampDeleteResult stampDeleteResult) {
        if (stampDeleteResult == null) {
            return;
        }
        for (LifecycleListener callback: lifecycleListeners) {
            callback.onDeleteStamp(stampDeleteResult.getSerialNumber(), stampDeleteResult.getCustomData(), stampDeleteResult.getPage());
        }
    }

    /**
     * Each listener gets two callbacks per stamp: the raw one with user, page, stamp and image,
     * then a result object built fresh for that listener. Batch events give a BatchStampAddResult
     * with the id and page lists copied in; others give a DefaultStampAddResult with a single
     * page, document coordinates and id. The user is the current session user, or null without
     * params.
     */
    private void onPDFStampAddedToDocument(PDFStampAddedToDocumentEvent event) {
        if (event.getStamp() == null) {
            return;
        }
        Params param = mPDFParams;
        String userName = null;
        if (param != null) {
            userName = param.getSessionUser();
        }
        for (LifecycleListener callback: lifecycleListeners) {
            callback.onAddStampToDocument(userName,
                    event.getPage(), event.getStamp(), event.getImage());
            PDFStampAddResult result;
            if (event.isBatchMod()) {
                result = new BatchStampAddResult(userName, event.getData(), event.getStamp());
                ((BatchStampAddResult)result).getStampIdsBatch().addAll(event.getStampIdsBatch());
                ((BatchStampAddResult)result).getPagesBatch().addAll(event.getPagesBatch());
            } else {
                result = new DefaultStampAddResult(userName,
                        event.getPage(), event.getDocX(), event.getDocY(),
                        event.getStampId(), event.getStamp(), event.getImage(),
                        event.getData());
            }
            callback.onAddStampToDocument(result);
        }
    }

    private void onPDFDocumentAfterSave(PDFDocumentAfterSaveEvent event, SerializableSessionId sessionId) {

        // Listeners are told about the save first; an upload follows only if the file still
        // exists. The event's own upload URL wins, and the session's upload address is the
        // fallback. A null or blank address logs an error instead of uploading.
        if (event.getFilePath() == null) {
            return;
        }

        for (LifecycleListener lifecycleListener: lifecycleListeners) {
            lifecycleListener.onSaveDocument(event.getFilePath());
        }

        File fileToUpload = new File(event.getFilePath());
        String uploadAddress = null;

        if (fileToUpload.exists()) {

            uploadAddress = event.getUploadUrl();

            if (uploadAddress == null && mPDFParams != null) {
                uploadAddress = mPDFParams.getDocumentUploadAddress();
            }

            if (uploadAddress != null && uploadAddress.trim().length() > 0) {
                uploadDocument(uploadAddress, fileToUpload, sessionId);
            } else {
                error("无效的上传地址!");
            }
        }
    }

    private void onPDFDocumentClosed(PDFDocumentClosedEvent event) {
        // Passes on the path and the modified flag, so listeners can tell a close without changes
        // from one with unsaved edits.
        notifyOnDocumentClosed(event.getFilePath(), event.isModified());
    }

    private void onCreatePDFAssistiveTouchMenuEvent(CreatePDFAssistiveTouchMenuEvent event) {
        // On a read-only document whose UI spec hides the floating button, the request is dropped.
        // Otherwise the listener fills mAssistiveTouchMenu, and the menu is broadcast back to the
        // viewer only when the listener returns true.
        if (mPDFSettings != null && mPDFSettings.isReadOnly()) {
            final PDFUISpecification spec = mPDFSettings.getUiSpecification();
            if (spec != null && spec.isHideAssistiveTouchButtonOnReadOnlyDocument()) {
                return;
            }
        }
        if (mPDFAssistiveTouchMenuEventListener != null) {
            boolean isSuccess = mPDFAssistiveTouchMenuEventListener.onCreateAssistiveTouchMenu(mAssistiveTouchMenu);
            if (isSuccess) {
                InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_ASSISTIVE_TOUCH_MENU_RESPONSE,
                        new PDFAssistiveTouchMenuCreated(mAssistiveTouchMenu),
                        mSessionId);
            }
        }
    }

    private void onPDFAssistiveTouchMenuItemSwitched(PDFAssistiveTouchMenuItemSwitchedEvent event) {
        // Uses the same read-only gate as menu creation, so clicks and switches are ignored while
        // the button is meant to be hidden.
        if (mPDFSettings != null && mPDFSettings.isReadOnly()) {
            final PDFUISpecification spec = mPDFSettings.getUiSpecification();
            if (spec != null && spec.isHideAssistiveTouchButtonOnReadOnlyDocument()) {
                return;
            }
        }
        if (mPDFAssistiveTouchMenuEventListener != null) {
            mPDFAssistiveTouchMenuEventListener.onAssistiveMenuItemSwitchClicked(mAssistiveTouchMenu,
                    event.getParentMenuId(), event.getMenuId(),
                    event.getTitle(), event.isChecked());
        }
    }

    private void onPDFAssistiveTouchMenuItemClicked(PDFAssistiveTouchMenuItemClickedEvent event) {
        // Same read-only gate; the click passes the parent id, item id and title to the listener.
        if (mPDFSettings != null && mPDFSettings.isReadOnly()) {
            final PDFUISpecification spec = mPDFSettings.getUiSpecification();
            if (spec != null && spec.isHideAssistiveTouchButtonOnReadOnlyDocument()) {
                return;
            }
        }
        if (mPDFAssistiveTouchMenuEventListener != null) {
            mPDFAssistiveTouchMenuEventListener.onAssistiveMenuItemClicked(mAssistiveTouchMenu,
                    event.getParentMenuId(), event.getMenuId(),
                    event.getTitle());
        }
    }

    private void onPDFNavTabQueryUserDefined(PDFNavTabQueryUserDefined event) {
        // This gate uses the navigation-bar flag rather than the assistive-button flag. The tab
        // creator is sent back only when the listener reports success.
        if (mPDFSettings != null && mPDFSettings.isReadOnly()) {
            final PDFUISpecification spec = mPDFSettings.getUiSpecification();
            if (spec != null && spec.isHideNavigationBarOnReadOnlyDocument()) {
                return;
            }
        }
        if (mPDFCustomNavigationTabEventListener != null) {
            boolean isSuccess = mPDFCustomNavigationTabEventListener.onCreateCustomNavigationMenu(mCustomNavigationTab);
            if (isSuccess) {
                InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_RESPONSE,
                        new PDFNavTabResponseUserDefined(mCustomNavigationTab.getTabCreator()),
                        mSessionId);
            }
        }
    }

    private void onUserDefinedTabActionEvent(UserDefinedTabActionEvent event) {
        // Same navigation-bar gate. Selected and unselected pass the tab, button and option item
        // pass the source, and any other type is ignored.
        if (mPDFSettings != null && mPDFSettings.isReadOnly()) {
            final PDFUISpecification spec = mPDFSettings.getUiSpecification();
            if (spec != null && spec.isHideNavigationBarOnReadOnlyDocument()) {
                return;
            }
        }
        if (mPDFCustomNavigationTabEventListener != null) {
            switch (event.getType()) {
                case TAB_SELECTED:
                    mPDFCustomNavigationTabEventListener.onCustomNavigationTabSelected(mCustomNavigationTab, event.getTab());
                    break;
                case TAB_UNSELECTED:
                    mPDFCustomNavigationTabEventListener.onCustomNavigationTabUnSelected(mCustomNavigationTab, event.getTab());
                    break;
                case ACTION_BUTTON:
                    mPDFCustomNavigationTabEventListener.onCustomNavigationButtonClicked(mCustomNavigationTab, event.getSource());
                    break;
                case OPTION_ITEM:
                    mPDFCustomNavigationTabEventListener.onCustomNavigationButtonOptionsClicked(mCustomNavigationTab, event.getSource());
                    break;
                default:
                    break;
            }
        }
    }

    public PDFViewContext getPDFViewContext() {
        // Returns the shared context only while PDF params are stored; before any open, after
        // clearing, or for a non-PDF raw file type, the result is null.
        if (mPDFParams != null && mPDFParams.getRawFileType() == Params.RawFileType.PDF) {
            return mInternalPDFViewContext;
        }
        return null;
    }

    /**
     * Connects the public PDFViewContext calls to the viewer. Commands go out synchronously as a
     * PDFContextRequestEvent with a type and a Bundle of named values, and replies come back on
     * the "event.pdfsdk.internal" local broadcast action.
     */
    private class InternalPDFViewContext implements PDFViewContext {

        private BroadcastReceiver mMessageReceiver;
        /**
         * Tracks whether the receiver is registered, so init and destroy each act only once per
         * registration.
         */
        private AtomicBoolean mInit = new AtomicBoolean();

        private PDFViewContext.PDFContentModeEventListener mModeListener;
        private PDFViewContext.PDFPageEventListener mPageListener;
        private PDFViewContext.ErrorCallback mErrorCallback;
        private PDFViewContext.StampsInfoRetrieveCallback mStampsRetrieveCallback;

        private void postEvent(Parcelable eventArgs) {
            // Every command carries the current session id.
            PDFInternalIntents.broadcastSync(getContext(), PDFSDKInternalEvent.CONTEXT_ACTION,
                    eventArgs, mSessionId);
        }

        @Override
        public void init() {
            // Registers only when not already registered, so a repeated call does nothing; destroy
            // clears the flag so init can register again.
            if (!mInit.get()) {
                mMessageReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleMessage(intent);
                    }
                };
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                        mMessageReceiver, new IntentFilter("event.pdfsdk.internal"));
                mInit.set(true);
            }
        }

        private void handleMessage(Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // EventType must be the exact name of a PDFSDKInternalEvent constant, because
                // valueOf throws on any other string, and this happens before the session check.
                // Messages with a missing or different session id are dropped, so only the current
                // document's viewer reaches the callbacks.
                SerializableSessionId sessionId = (SerializableSessionId)bundle.getParcelable("SessionId");
                String eventType = bundle.getString("EventType");
                Parcelable eventArgs = bundle.getParcelable("EventArgs");
                PDFSDKInternalEvent internalEvent = PDFSDKInternalEvent.valueOf(eventType);
                if ((sessionId == null || !sessionId.equals(getSessionId()))) {
                    //这是一个来自其他或过期文档的消息
                    return;
                }
                switch (internalEvent) {
                    case PAGE_INDEX_CHANGED:
                        // The page listener gets the new index together with the page total; other
                        // payload types are ignored.
                        if (mPageListener != null && eventArgs != null &&
                                eventArgs instanceof PDFViewPageIndexChanged) {
                            PDFViewPageIndexChanged event = (PDFViewPageIndexChanged) eventArgs;
                            mPageListener.onPageChanged(event.getIndex(), event.getTotal());
                        }
                        break;
                    case ERROR_OUT_OF_MEM:
                        if (mErrorCallback != null) {
                            mErrorCallback.onOutOfMemory();
                        }
                        break;
                    case STAMP_DATA_RETRIEVED:
                        // The stamp map from the viewer goes to the callback set through
                        // setStampsInfoRetrieveCallback.
                        if (mStampsRetrieveCallback != null && eventArgs != null &&
                                eventArgs instanceof PDFStampsRetrievedEvent) {
                            mStampsRetrieveCallback.onStampsRetrieved(((PDFStampsRetrievedEvent) eventArgs).getStampMap());
                        }
                        break;
                    case SAVE_IGNORE:
                        // The payload is cast without a type check, so SAVE_IGNORE must carry a
                        // PDFDocumentSaveIgnoredEvent.
                        if (mErrorCallback != null) {
                            mErrorCallback.onSaveIgnored((PDFDocumentSaveIgnoredEvent) eventArgs);
                        }
                    default:
                        break;
                }
            }
        }

        @Override
        public void destroy() {
            // Unregisters only when registered, then clears the flag so init can run again.
            if (mInit.get()) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
                mInit.set(false);
            }
        }

        @Override
        public Context getContext() {
            // Delegates to the outer agent; registration, unregistration and postEvent all use
            // this context.
            return AbstractPDFDocumentsAgent.this.getContext();
        }

        @Override
        public SerializableSessionId getSessionId() {
            return mSessionId;
        }

        @Override
        public String getFileName() {
            return mPDFParams != null? mPDFParams.getDocumentTitle(): null;
        }

        @Override
        public String getFilePath() {
            return mPDFParams != null? mPDFParams.getDocumentLocalAddress(): null;
        }

        @Override
        public Params getParams() {
            return mPDFParams;
        }

        @Override
        public PDFSettings getSettings() {
            return mPDFSettings;
        }

        @Override
        public void save() {
            // Fire-and-forget: nothing here waits for the viewer to act or reports whether it did.
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SAVE));
        }

        @Override
        public void close() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.CLOSE));
        }

        @Override
        public void saveAs(String targetFilePath, String fileName) {
            // The target path and name travel under "FilePath" and "FileName" in the event data.
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SAVE_AS);
            event.getData().putString("FilePath", targetFilePath);
            event.getData().putString("FileName", fileName);
            postEvent(event);
        }

        @Override
        public void upload(String uploadUrl, String targetFilePath) {
            // Does not go through the viewer; it calls the agent's uploadDocument with this
            // context's session id.
            uploadDocument(uploadUrl, new File(targetFilePath), getSessionId());
        }

        @Override
        public void upload(String uploadUrl) {
            // Uploads the current document's local path; when no params are stored, nothing
            // happens.
            String filePath = getFilePath();
            if (filePath != null) {
                upload(uploadUrl, filePath);
            }
        }

        @Override
        public void setViewMode(PDFViewMode mode) {
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SET_VIEW_MODE);
            // The enum constant name is sent, so mode must be non-null.
            event.getData().putString("ViewMode", mode.name());
            postEvent(event);
        }

        @Override
        public void setPageOrientation(PDFPageOrientation orientation) {
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SET_ORIENTATION);
            // The enum constant name is sent under "PageOrientation", so orientation must be
            // non-null.
            event.getData().putString("PageOrientation", orientation.name());
            postEvent(event);
        }

        @Override
        public void showSearchView() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SHOW_SEARCH_VIEW));
        }

        @Override
        public void showThumbnailsView() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SHOW_THUMBNAILS));
        }

        @Override
        public void showPresetSignaturesView() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SHOW_PRESET_SIGNATURES));
        }


        @Override
        public void showPenColorSettingsView() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SHOW_PEN_COLOR_SETTINGS));
        }

        @Override
        public void showPenWidthSettingsView() {
            postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.SHOW_PEN_WIDTH_SETTINGS));
        }

        @Override
        public void setPenColor(int color) {
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SET_PEN_COLOR);
            // The color int is sent unchanged under "PenColor".
            event.getData().putInt("PenColor", color);
            postEvent(event);
        }

        @Override
        public void setPenWidth(int width) {
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SET_PEN_WIDTH);
            event.getData().putInt("PenWidth", width);
            postEvent(event);
        }

        @Override
        public void retrieveStamps() {
            // The request is posted only when EbenStylusPad.checkNatives() is true. Otherwise an
            // error is logged, and the stamps callback never fires for this call.
            if (EbenStylusPad.checkNatives()) {
                postEvent(new PDFContextRequestEvent(PDFContextRequestEvent.Type.RETRIEVE_STAMPS));
            } else {
                Log.e("PdfSdkVendor", "无法再非E人E本设备上调用此方法");
            }
        }

        @Override
        public void selectNavigationTabByTitle(String title) {
            PDFContextRequestEvent event = new PDFContextRequestEvent(PDFContextRequestEvent.Type.SELECT_NAVIGATION_TAB);
            // The viewer receives the title under "TabTitle".
            event.getData().putString("TabTitle", title);
            postEvent(event);
        }

        @Override
        public void setContentModeEventListener(PDFViewContext.PDFContentModeEventListener listener) {
            // Each setter holds one listener: a later call replaces the earlier one, and null
            // turns it off.
            mModeListener = listener;
        }

        @Override
        public void setPageEventListener(PDFViewContext.PDFPageEventListener listener) {
            mPageListener = listener;
        }

        @Override
        public void setErrorCallback(PDFViewContext.ErrorCallback errorCallback) {
            mErrorCallback = errorCallback;
        }

        @Override
        public void setStampsInfoRetrieveCallback(StampsInfoRetrieveCallback stampsInfoRetrieveCallback) {
            mStampsRetrieveCallback = stampsInfoRetrieveCallback;
        }
    }

}
