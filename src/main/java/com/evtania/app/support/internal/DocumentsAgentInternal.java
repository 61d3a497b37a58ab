/*
 * Base agent for a document SDK. It runs startup in order: permission checks, saving the serial
 * number, license activation, the session id, the networking client and an optional license check.
 * It then reacts to in-process broadcasts that carry the same session id, and starts downloads and
 * multipart uploads. Progress and results go to the registered lifecycle listeners, and the open
 * document's session is kept in the SQLite helpers. Subclasses supply the context, the document
 * params, headers, form fields, library, timeouts and the per-type open methods.
 * doInitializeInternal must run before the transfer and event paths, and doDestroyInternal undoes
 * it.
 */
package com.evtania.app.support.internal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtania.app.database.helper.DocumentSessionDbHelper;
import com.evtania.app.database.helper.LicenseDbHelper;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.database.helper.SerialNumberDbHelper;
import com.evtania.app.database.helper.SerialNumberVerificationDbHelper;
import com.evtania.app.networking.NetworkingLib;
import com.evtania.app.networking.common.ANRequest;
import com.evtania.app.networking.common.ConnectionQuality;
import com.evtania.app.networking.common.Priority;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interceptors.HttpLoggingInterceptor;
import com.evtania.app.networking.interfaces.AnalyticsListener;
import com.evtania.app.networking.interfaces.ConnectionQualityChangeListener;
import com.evtania.app.networking.interfaces.DownloadListener;
import com.evtania.app.networking.interfaces.DownloadProgressListener;
import com.evtania.app.networking.interfaces.StringRequestListener;
import com.evtania.app.networking.interfaces.UploadProgressListener;
import com.evtania.app.office.wps.RHOfficeService;
import com.evtania.app.support.CorpInfoVisibility;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.DocumentDataProvider;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.JobActivity;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.appcompat.SessionImpl;
import com.evtania.app.support.appcompat.UploadCleanGuard;
import com.evtania.app.support.callback.DocumentsAgentLifecycle;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.support.callback.ProgressCallback;
import com.evtania.app.support.callback.ProgressCallbackImpl;
import com.evtania.app.support.exceptions.SDKInitializeFailed;
import com.evtania.app.support.internal.event.ConnectionQualityChangedEvent;
import com.evtania.app.support.internal.event.DocumentDownloadCompleteEvent;
import com.evtania.app.support.internal.event.DocumentDownloadErrorEvent;
import com.evtania.app.support.internal.event.DocumentDownloadFailedEvent;
import com.evtania.app.support.internal.event.DocumentDownloadProgressEvent;
import com.evtania.app.support.internal.event.DocumentDownloadStartEvent;
import com.evtania.app.support.internal.event.DocumentUploadCancelEvent;
import com.evtania.app.support.internal.event.DocumentUploadFailedEvent;
import com.evtania.app.support.internal.event.DocumentUploadFinishedEvent;
import com.evtania.app.support.internal.event.DocumentUploadProgressEvent;
import com.evtania.app.support.internal.event.DocumentUploadStartEvent;
import com.evtania.app.support.internal.license.InvalidLicenseEvent;
import com.evtania.app.support.internal.license.LicenseInputActivity;
import com.evtania.app.support.internal.license.LicenseTask;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.support.internal.uploader.SimpleUploadInfo;
import com.evtania.app.support.internal.uploader.UploadInfo;
import com.evtania.app.support.internal.uploader.UploadInterceptor;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.AppUtils;
import com.evtania.app.utils.ConfidentialUtils;
import com.evtania.app.utils.DocumentDataProviderUtils;
import com.evtania.app.utils.OkHttpClients;
import com.evtania.app.view.loading.FileDownloadingTaskActivity;
import com.evtania.app.view.loading.PermissionRequestDialog;
import com.evtania.app.vm.AppSerialNumbers;
import com.evtania.app.vm.DocumentSession;
import com.evtania.app.vm.SerialNumberVerification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * mStatus moves from DEAD to INITIALIZING in onInit, then to PERMISSION_ERROR or to OK in
 * afterInit, then to DESTROYING and back to DEAD during doDestroyInternal; overrides of onInit,
 * afterInit, onDestroy and afterDestroy that skip super leave it stuck at the previous value.
 */
public abstract class DocumentsAgentInternal extends DocumentsAgentLifecycle {

    public static final String SCHEMA = "rhmo";
    public static final String HOST = "open.docs.example";

    /**
     * Shared by every log helper below and by the direct Log calls, so all output of this class
     * can be filtered by one tag.
     */
    private static final String TAG = "DocMobile";

    /**
     * Read in order by every notify and download handler, and cleared in doDestroyInternal;
     * listeners added before a destroy are not kept for the next initialization.
     */
    protected List<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * getProduct restores this same default if a subclass sets the field to null.
     */
    protected Product mProduct = Product.OFFICE_ENT;

    // called flag
    private AtomicBoolean mInitCalled = new AtomicBoolean(false);

    // upload only
    private WeakHashMap<SerializableSessionId, ANRequest> mCurrentANRequests = new WeakHashMap<>();

    // connection quality
    private ConnectionQuality mCurrentConnectionQuality;
    /**
     * Written together with the connection quality only from the networking library's change
     * listener; it stays 0 until the first callback after initNetworkingLib.
     */
    private int mCurrentBandwidth;

    // message receiver
    private BroadcastReceiver mMessageReceiver;

    // listener
    private UploadInterceptor mUploadInterceptor;

    // jobs
    private List<JobActivity> jobActivities = new ArrayList<>();

    // networking config
    private boolean mTrustAllHTTPSURL;

    // grant permission
    protected AppSerialNumbers mPendingSNData;

    /**
     * Starts as DEAD, so getStatus reports DEAD before any initialization and again after a full
     * destroy.
     */
    private Status mStatus = Status.DEAD;

    /**
     * The field starts VISIBLE, but the getter and setter fall back to HIDE on null, so a null
     * never reaches callers.
     */
    private CorpInfoVisibility mCorpInfoVisibility = CorpInfoVisibility.VISIBLE;

    /**
     * Created once per successful doSafeInit and destroyed in doDestroyInternal; internal
     * broadcasts are only handled when they carry an id equal to this one.
     */
    protected SerializableSessionId mSessionId;

    /**
     * Returns null instead of throwing when the subclass has no context yet, so it can be used in
     * log messages during startup.
     */
    public String getPackageName() {
        if (getContext() == null) return null;
        return getContext().getPackageName();
    }

    @SuppressWarnings("unused")
    public SerializableSessionId getSessionId() {
        return mSessionId;
    }


    /**
     * Lazily repairs a null product, so callers never receive null even if a subclass cleared
     * mProduct.
     */
    public Product getProduct() {
        if (mProduct == null) mProduct = Product.OFFICE_ENT;
        return mProduct;
    }

    @Override public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns the backing list itself, so changes made by callers are visible here, and
     * doDestroyInternal empties the same list callers hold.
     */
    @Override
    public List<JobActivity> getJobActivities() {
        return jobActivities;
    }

    /**
     * Null jobs are dropped silently; only notifyOnOpenFile adds entries in this class.
     */
    private void addJobActivity(JobActivity jobActivity) {
        if (jobActivity != null) {
            jobActivities.add(jobActivity);
        }
    }

    /**
     * 设置是否检查 https 的安全性
     *
     * @param trustAllHTTPSURL 是否信任所有 https 地址
     */
    public void setTrustAllHTTPSURL(boolean trustAllHTTPSURL) {
        // The flag is only read when the client is built in initNetworkingLib, so the client is
        // rebuilt right away; doDestroyInternal resets it to false.
        this.mTrustAllHTTPSURL = trustAllHTTPSURL;
        // Shuts down and re-initializes, so any request still running on the old client belongs to
        // a library instance that was shut down.
        updateNetworkingLib();
    }

    /**
     * 设置上传拦截器
     *
     * @param uploadInterceptor 拦截器实例
     */
    public void setUploadInterceptor(UploadInterceptor uploadInterceptor) {
        // Consulted only by uploadDocument; uploadSCFDocument does not pass through the
        // interceptor.
        this.mUploadInterceptor = uploadInterceptor;
    }

    /**************************初始化部分************************************/

    protected void doInitializeInternal(AppSerialNumbers snData) {

        // The flag is set only at the end of doSafeInit, so this guard trips only after a
        // completed initialization, until destroy or clearInitialized resets it.
        if (mInitCalled.get()) throw new IllegalStateException("Already initialized!");

        Context context = getContext();
        if (context == null) throw new IllegalStateException("Invalid context!");

        // Bad serial data only logs and returns, so no receiver is registered and the status stays
        // as it was, usually DEAD.
        if (snData == null || snData.invalid()) {
            Log.e(TAG, "提供了无效的产品名或者产品的序列号!");
            return;
        }

        // Kept so that a later PERMISSION_GRANTED broadcast can resume initialization through
        // doSDKInitCheck without the caller passing the serial numbers again.
        mPendingSNData = snData;

        // Registers the internal broadcast receiver before the permission check, because the
        // permission dialog's PERMISSION_GRANTED event must reach handleInternalMessage.
        onInit();

        // 检查应用相关权限
        PackageManager packageManager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        // Both permissions are checked and each failure is logged, so the log shows every missing
        // permission, not just the first one.
        boolean permCheckPassed = true;
        if (packageManager.checkPermission(
                Manifest.permission.INTERNET, packageName) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "应用权限检查失败：网络权限未授予！");
            permCheckPassed = false;
        }
        if (packageManager.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "应用权限检查失败：文件权限未授予！");
            permCheckPassed = false;
        }


        // Initialization stops here with PERMISSION_ERROR; it continues in doSafeInit only when a
        // PERMISSION_GRANTED event with the matching session arrives.
        if (!permCheckPassed) {
            mStatus = Status.PERMISSION_ERROR;

            Intent permissionsRequestDialogIntent = new Intent(getContext(), PermissionRequestDialog.class);
            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
            // context that may not be an Activity; NO_HISTORY keeps the dialog out of the back
            // stack.
            permissionsRequestDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            permissionsRequestDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            permissionsRequestDialogIntent.setAction(Intent.ACTION_VIEW);
            // The serial data travels with the dialog, so the dialog has the same serial data that
            // mPendingSNData holds for this agent.
            permissionsRequestDialogIntent.putExtra("serialNumber", snData);
            getContext().startActivity(permissionsRequestDialogIntent);
            return;
        }

        doSafeInit(context, snData);
    }

    /**
     * The order matters: the serial number is saved before activation reads it, the session id
     * exists before LicenseTask receives it, and the initialized flag and OK status are set only
     * after every earlier step returned without throwing.
     */
    private void doSafeInit(Context context, AppSerialNumbers snData) {
        // save serial number
        AppSerialNumbers savedSN = updateAndGetSerialNumber(context, snData);

        // A null result means the serial-number save failed; the exception stops startup before a
        // session id is created or the flag is set.
        if (savedSN == null) throw new SDKInitializeFailed("应用数据读写失败");

        // do activate check
        doActivate(savedSN, false);

        // create session id
        createSessionId();

        // reinit networking library
        initNetworkingLib();

        // validate provided serial number and keep checking if needed
        if (licenseRequired()) {
            // licenseRequired may already have started a silent activation and updated its
            // preference counters before this task runs.
            new LicenseTask(context, mSessionId).doLicense();
        }

        // If any earlier step throws, the flag stays false and the status stays INITIALIZING or
        // PERMISSION_ERROR.
        mInitCalled.set(true);

        info("Office SDK initialized for " + getPackageName());

        afterInit();

        // The service is started only when AppUtils does not find it running under its class name,
        // so repeated initializations do not start it again.
        if(!AppUtils.isServiceRunning(context,RHOfficeService.class.getName())){
            getContext().startService(new Intent(context, RHOfficeService.class));
        }

    }

    // activation
    private void doActivate(final AppSerialNumbers serialNumberEntry, final boolean silent) {
        // Runs asynchronously: it first asks the library for a remote license and, only when none
        // is found or the license is not valid, falls back to activation; a retrieved license
        // needs no further action. With no library, nothing happens.
        final Context _finalContext = getContext();
        final DocumentsLibrary _finalLib = getLibrary();
        final String _finalSerialNumber = serialNumberEntry.getSerialNumber();
        if (_finalLib != null) {
            // retrieve remote license
            _finalLib.retrieveLicense(_finalContext,
                    _finalSerialNumber, new DefaultLicenseCallback() {
                        @Override
                        void onLicenseFailed() {
                            // The activation is given the full serial entry, while the license
                            // lookup above used only its serial number string.
                            _finalLib.activate(_finalContext,
                                    serialNumberEntry, new DocumentsLibrary.ActivationCallback() {
                                        @Override
                                        public void onActivation(boolean result) {
                                            // A successful activation only logs; status and
                                            // session are not changed here.
                                            if (result) {
                                                Log.d(TAG, "activation done!");
                                            } else {
                                                // In silent mode, used by licenseRequired, a failed
                                                // activation only logs and shows no dialog.
                                                Log.e(TAG, "activation failed!");
                                                // only show license input dialog while it is not silence mode
                                                if (!silent)
                                                    showLicenseInputDialog(new InvalidLicenseEvent(LicenseVerificationResult.ERROR));
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Requires that no session exists; destroySessionId nulls the field so the next initialization
     * can create a new one.
     */
    private void createSessionId() {
        if (mSessionId != null) {
            throw new IllegalStateException("A valid session already created.");
        }
        this.mSessionId = new SessionImpl(this);
    }

    // process on init
    protected void onInit() {
        // Overrides must call super, otherwise no receiver is registered and doDestroyInternal has
        // nothing valid to unregister.
        mStatus = Status.INITIALIZING;
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleInternalMessage(intent);
            }
        };
        // LocalBroadcastManager delivers only within this process, and the filter admits only the
        // "event.mo.internal" action.
        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(mMessageReceiver, new IntentFilter("event.mo.internal"));
    }

    /**
     * Drops null intents, intents without a matching session id and intents without an event type
     * or type name, then routes each known type to its handler and the rest to the overridable
     * hook.
     */
    private void handleInternalMessage(Intent intent) {
        if (intent == null) {
            return;
        }

        SerializableSessionId sessionId = intent.getParcelableExtra("SessionId");
        // Equality is checked against the current session, so after doDestroyInternal sets
        // mSessionId to null every broadcast is ignored.
        boolean valid = sessionId != null && sessionId.equals(mSessionId);
        InternalEventType internalEventType = intent.getParcelableExtra("PostEvent");
        if (!valid) {
            // ignore
            return;
        }

        if (internalEventType == null) {
            return;
        }

        // A type name is required to pick a branch; events missing one are ignored, not passed to
        // the hook.
        InternalEventType.TypeName name = internalEventType.getTypeName();

        if (name == null) {
            return;
        }

        // The sender must pair each type name with its matching event class, otherwise the casts
        // below throw ClassCastException inside the receiver.
        Parcelable eventArgs = internalEventType.getEventArgs();
        // handle download events
        switch (name) {
            case DOWNLOAD_START:
                onDocumentDownloadStart((DocumentDownloadStartEvent) eventArgs);
                break;

            case DOWNLOAD_FAILED:
                onDocumentDownloadFailed((DocumentDownloadFailedEvent) eventArgs);
                break;

            case DOWNLOAD_ERROR:
                onDocumentDownloadError((DocumentDownloadErrorEvent) eventArgs);
                break;

            // Cancellation carries no arguments, and its handler also clears the stored document
            // session.
            case DOWNLOAD_CANCELED:
                onDocumentDownloadCanceled();
                break;

            case DOWNLOAD_COMPLETE:
                onDocumentDownloadComplete((DocumentDownloadCompleteEvent) eventArgs);
                break;

            case DOWNLOAD_PROGRESS:
                onDocumentDownloadProgress((DocumentDownloadProgressEvent) eventArgs);
                break;

            // Looks up the running upload whose session id matches the one in the event and
            // cancels it.
            case CANCEL_UPLOAD:
                doCancelUploadBySessionId((DocumentUploadCancelEvent) eventArgs);
                break;

            // Wipes all tables kept by the SQLite helper, including serial numbers and document
            // sessions.
            case CLEAR_APP_DATA:
                doClearAppData();
                break;

            // Resumes initialization that stopped at the permission check.
            case PERMISSION_GRANTED:
                doSDKInitCheck();
                break;

            // Unhandled types go to a protected hook that does nothing here, so subclasses can add
            // event types without changing this switch.
            default:
                handleInternalMessage(name, eventArgs, sessionId);
                break;
        }
    }

    /**
     * Runs only when initialization has not reached OK and serial data is pending; for example,
     * after the dialog grants permissions the status is PERMISSION_ERROR, so doSafeInit runs once,
     * and later events find OK and do nothing.
     */
    private void doSDKInitCheck() {
        if (Status.OK != mStatus && mPendingSNData != null) {
            doSafeInit(getContext(), mPendingSNData);
        }
    }

    // process after initialize completed
    protected void afterInit() {
        // Called by doSafeInit after the flag is set, so an override that skips super leaves the
        // status at INITIALIZING while isInitialized is already true.
        mStatus = Status.OK;
    }

    @Override
    public boolean isInitialized() {
        // Reflects only the completed-initialization flag, not mStatus, so it stays false
        // throughout the PERMISSION_ERROR state.
        return mInitCalled.get();
    }

    protected void clearInitialized() {
        // Resets only the flag; the session id, receiver and networking client stay as they are.
        mInitCalled.set(false);
    }

    /**************************退出部分***************************************/

    protected void doDestroyInternal() {
        // Marks DESTROYING first, then unregisters the receiver so no internal events arrive
        // during teardown, then drops listeners and jobs, shuts down networking and ends the
        // session before afterDestroy marks DEAD.
        onDestroy();
        LocalBroadcastManager
                .getInstance(getContext())
                .unregisterReceiver(mMessageReceiver);
        lifecycleListeners.clear();
        jobActivities.clear();

        NetworkingLib.shutDown();

        // Cleared so the next initialization builds its client with the default setting unless the
        // setter is called again.
        mTrustAllHTTPSURL = false;
        mInitCalled.set(false);
        destroySessionId();

        afterDestroy();
    }

    private void destroySessionId() {
        if (mSessionId != null) {
            // The session is told to destroy itself before the reference is dropped, so
            // createSessionId can succeed on the next initialization.
            mSessionId.destroy();
            mSessionId = null;
        }
    }

    public void onDestroy() {
        mStatus = Status.DESTROYING;
    }

    protected void afterDestroy() {
        mStatus = Status.DEAD;
    }

    /**************************网络部分****************************************/

    /**
     * 初始化网络库
     */
    private void initNetworkingLib() {

        // Builds a fresh client from the subclass timeouts and the trust flag; it runs on init, on
        // setting changes and before each transfer, so every download and upload uses the current
        // timeouts.
        NetworkingLib.initialize(getContext().getApplicationContext(),
                OkHttpClients.newClient(
                        getNetworkingConnectTimeout(),
                        getNetworkingReadTimeout(),
                        getNetworkingWriteTimeout(),
                        mTrustAllHTTPSURL));

        // Decode options with inPurgeable set are handed to the networking library for the bitmaps
        // it decodes.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        NetworkingLib.setBitmapDecodeOptions(options);

        // 网络日志级别
        NetworkingLib.enableLogging(getLoggingLevel());

        // 网络质量监听
        // set connection quality change listener
        NetworkingLib.setConnectionQualityChangeListener(new ConnectionQualityChangeListener() {
            @Override
            public void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
                ConnectionQualityChangedEvent event = new ConnectionQualityChangedEvent();
                event.setCurrentConnectionQuality(currentConnectionQuality);
                event.setCurrentBandwidth(currentBandwidth);
                // Only the two cached fields are updated; the event object built just above is not
                // passed on.
                onConnectionQualityChanged(currentConnectionQuality, currentBandwidth);
            }
        });
    }

    /**
     * The values can be read through the two getters, which return null and 0 before the first
     * callback.
     */
    private void onConnectionQualityChanged(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
        this.mCurrentConnectionQuality = currentConnectionQuality;
        this.mCurrentBandwidth = currentBandwidth;
    }

    /**
     * Passed to NetworkingLib.enableLogging each time the client is rebuilt.
     */
    abstract protected HttpLoggingInterceptor.Level getLoggingLevel();

    public ConnectionQuality getCurrentConnectionQuality() {
        return mCurrentConnectionQuality;
    }

    public int getCurrentBandwidth() {
        return mCurrentBandwidth;
    }

    /**
     * The three timeouts are passed to OkHttpClients.newClient in the order connect, read, write.
     */
    abstract public int getNetworkingConnectTimeout();

    abstract public int getNetworkingReadTimeout();

    abstract public int getNetworkingWriteTimeout();

    /**
     * 网络库配置更新
     */
    private void updateNetworkingLib() {
        // Rebuild is shutdown followed by a full init, so the listener and decode options are set
        // again on the new instance.
        NetworkingLib.shutDown();
        initNetworkingLib();
    }

    /**************************序列号和许可部分****************************************/

    /**
     * 获取应用序列号
     */
    protected AppSerialNumbers getSerialNumber(Context context) {
        // Creates the table first so a fresh install gets an empty list, and returns the first row
        // or null; updateAndGetSerialNumber keeps at most one row, so the first row is the current
        // one.
        SerialNumberDbHelper dbHelper = new SQLitDbHelper(context).getSerialNumberDbHelper();
        dbHelper.createTableIfNotExists();
        List<AppSerialNumbers> serialNumberList = dbHelper.queryAll();
        return serialNumberList == null || serialNumberList.isEmpty() ? null : serialNumberList.get(0);
    }

    /**
     * 更新并获取应用序列号
     */
    private AppSerialNumbers updateAndGetSerialNumber(Context context, AppSerialNumbers serialNumberEntry) {

        // Makes sure both tables exist. With a null entry it only reads back the stored serial;
        // otherwise it replaces the stored serial and returns the saved row, or null on failure,
        // which doSafeInit treats as fatal.
        SQLitDbHelper helper = new SQLitDbHelper(context);
        SerialNumberDbHelper dbHelper = helper.getSerialNumberDbHelper();
        dbHelper.createTableIfNotExists();
        LicenseDbHelper licenseDbHelper = helper.getLicenseDbHelper();
        licenseDbHelper.createTableIfNotExists();

        if (serialNumberEntry == null) {
            List<AppSerialNumbers> serialNumberList = dbHelper.queryAll();
            return serialNumberList == null || serialNumberList.isEmpty() ? null : serialNumberList.get(0);
        }

        // A stored license that does not belong to the new serial is discarded. For example, with
        // serial A licensed and serial B passed in, no license row matches B, so the license table
        // is emptied and B must be activated again.
        if (licenseDbHelper.query(serialNumberEntry.getSerialNumber()) == null) {
            licenseDbHelper.deleteAll();
        }

        // Clearing before saving keeps the table at a single row, which getSerialNumber and
        // licenseRequired rely on when they take element 0.
        dbHelper.deleteAll();

        return dbHelper.save(serialNumberEntry);
    }

    /**************************SCF另存为部分****************************************/
    protected void setupSCFParams(Params params) {
        // Document id and suffix are concatenated directly after "scf@", so any separator must
        // come from the suffix itself; the file sits in the download folder.
        String fileName = "scf@" + params.getDocumentId() + params.getRawFileType().getSuffix();

        AppStorages appStorages = AppStorages.of(getContext());
        String downloadFolder = appStorages.getDownloadFolderPath();
        File cacheFile = new File(downloadFolder, fileName);

        // Any earlier file with the same name is removed and recreated empty, then
        // ConfidentialUtils writes its warning content into it; an IOException is only printed,
        // and the path is still stored in params.
        if (cacheFile.exists()) cacheFile.delete();
        try {
            cacheFile.createNewFile();

            ConfidentialUtils.createWarning(new PrintWriter(cacheFile));

        } catch (IOException e) {
            e.printStackTrace();
        }

        params.setDocumentLocalAddress(cacheFile.getAbsolutePath());
    }

    /**
     * Deletes the stored session row for the current document, or every row when no params are
     * set, then clears the params. It runs after open failures, document close and download
     * cancel.
     */
    protected void clearSessionData() {
        if (getParams() != null)
            removeDocumentSession(getParams().getDocumentId());
        else
            removeDocumentSession(null);

        setParams(null);
    }

    /**************************触发事件****************************************/

    protected void notifyOnWPSClientServiceStopped() {
        for (LifecycleListener item : lifecycleListeners) {
            item.onWPSClientServiceStopped();
        }
    }

    /**
     * The job is recorded and the session persisted before listeners run, so listeners already
     * find the session row; the path is masked for confidential documents.
     */
    protected void notifyOnOpenFile(Params params) {
        addJobActivity(new JobActivity.Impl(params, getCustomFields()));
        saveDocumentSession(params);
        for (LifecycleListener item : lifecycleListeners) {
            item.onStartOpenDocument(safeGetFilePath(params.getDocumentLocalAddress()), false);
        }
    }

    /**
     * Listeners are told first, then the session row and params are cleared.
     */
    protected void notifyOnOpenFileFailed(Throwable throwable) {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDocumentOpenFailed(throwable);

        }

        clearSessionData();
    }

    /**
     * On success each listener receives both overloads, without and with the file path; on failure
     * only the failure callback runs.
     */
    protected void notifyOnDocumentOpened(String filePath, int pageCount, Params.RawFileType rawFileType, Throwable throwable) {
        for (LifecycleListener item : lifecycleListeners) {
            if (throwable == null) {
                item.onDocumentOpened(pageCount, rawFileType);
                item.onDocumentOpened(filePath, pageCount, rawFileType);

            } else {
                item.onDocumentOpenFailed(throwable);
            }

        }
    }

    /**
     * A failed save reports the same path to onSaveDocumentFailed; no session data is touched
     * here.
     */
    protected void notifyOnSaveDocument(String filePath, boolean saved) {
        for (LifecycleListener item : lifecycleListeners) {
            if (saved) {
                item.onSaveDocument(filePath);

            } else {
                item.onSaveDocumentFailed(filePath);
            }

        }
    }

    /**
     * Listeners run before clearSessionData, so params and the stored session are still present
     * while they handle the close.
     */
    protected void notifyOnDocumentClosed(String filePath, boolean saved) {

        for (LifecycleListener item : lifecycleListeners) {
            item.onDocumentClosed(filePath, saved);
        }

        clearSessionData();
    }


    /**************************下载流程部分****************************************/

    protected void downloadDocument(String fileName,
                                    String fileSuffix,
                                    String downloadURL,
                                    Params params,
                                    String callbackType,
                                    boolean keepOriginalName, final boolean htmlVisible) {
        // Does not download itself: it rebuilds the client and starts FileDownloadingTaskActivity
        // with everything the task needs. Download events that come back through the internal
        // receiver are accepted only with the same session id.
        initNetworkingLib();

        Intent intent = new Intent(getContext(), FileDownloadingTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Bundle extras = new Bundle();
        extras.putString("fileName", fileName);
        extras.putBoolean("keepOriginalName", keepOriginalName);

        extras.putString("fileSuffix", fileSuffix);
        extras.putString("downloadURL", downloadURL);


        // The headers object is passed as a Parcelable and may be null when the subclass supplies
        // none.
        extras.putParcelable("headers", getHttpHeaders());

        // Passes the current session id, the one handleInternalMessage compares against.
        extras.putParcelable("sessionId", mSessionId);
        extras.putParcelable("callbackParams", params);
        extras.putString("callbackType", callbackType);
        // The corp-info flag passes to the activity under the key "corpInfoVisible".
        extras.putBoolean("corpInfoVisible", htmlVisible);

        intent.putExtras(extras);

        getContext().startActivity(intent);

    }

    /**
     * Downloads straight into the download folder under fileName without opening anything. A null
     * callback is replaced by a default ProgressCallbackImpl, so the listeners below never have to
     * check for null.
     */
    public void downloadFile(final String fileName,
                             String downloadURL,
                             final ProgressCallback<File> callback) {
        final AppStorages appStorages = AppStorages.of(getContext());
        final ProgressCallback fileProgressCallback = callback == null ? new ProgressCallbackImpl() : callback;

        // Tags have the form "Task_" followed by the current milliseconds, for example
        // "Task_123456", so this request can be cancelled by tag on failure.
        final String operationTAG = "Task_" + System.currentTimeMillis();
        initNetworkingLib();
        // Headers are added only when the subclass supplies some; caching of the response is
        // turned off.
        NetworkingLib.download(downloadURL, appStorages.getDownloadFolderPath(), fileName)
                .setTag(operationTAG)
                .addHeaders(getHttpHeaders() != null ? getHttpHeaders().toQueryParams() : null)
                .setPriority(Priority.MEDIUM)
                .doNotCacheResponse()
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        fileProgressCallback.onProgress(bytesDownloaded, totalBytes);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete(Headers headers) {
                        // The File passed to the callback is rebuilt from the folder and name, not
                        // taken from the response headers.
                        fileProgressCallback.callback(new File(appStorages.getDownloadFolder(), fileName));
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        fileProgressCallback.error(error.getCause());

                        // A cancelled request only logs a warning; any other error also
                        // force-cancels the tag. In both cases the callback has already received
                        // the error's cause.
                        if ("requestCancelledError".equals(error.getErrorDetail())) {
                            Log.w(TAG, "任务失败或已取消!");
                        } else {
                            // 强制取消
                            NetworkingLib.forceCancel(operationTAG);
                        }
                    }
                });
    }

    /**
     * Uploads a stream, not a file, as a multipart form through InternalANRequest. It adds the two
     * SCF headers and the form fields, skips the interceptor and the encryption path, and uses a
     * fixed in-memory label instead of a file path in its events.
     */
    public void uploadSCFDocument(final String uploadURL,
                                  String fileName,
                                  String scfSession,
                                  String scfType,
                                  InputStream byteStream,
                                  SerializableSessionId sessionId) {
        initNetworkingLib();
        notifyOnSaveDocument("内存数据(in-memory byte[])", false);
        // A throwaway RuntimeSessionId is used when none is given, so uploadInternal always has a
        // key for its request map.
        if (sessionId == null) sessionId = new RuntimeSessionId();

        // http headers 生成
        Map<String, String> headerParams = new HashMap<>();
        CustomFields httpHeaders = getHttpHeaders();
        // With no subclass headers the empty HashMap is kept; either way the SCF session and type
        // headers are added afterwards and replace any headers with the same names.
        if (!(httpHeaders == null || httpHeaders.size() == 0)) {
            headerParams = httpHeaders.toQueryParams();
        }
        headerParams.put("X-SCF-Session", scfSession);
        headerParams.put("X-SCF-Type", scfType);

        // form fields 生成
        Map<String, String> formFieldParams = new HashMap<>();
        CustomFields formFields = getCustomFields();
        // Form fields are sent as separate text parts by
        // InternalANRequest.getMultiPartRequestBody.
        if (!(formFields == null || formFields.size() == 0)) {
            formFieldParams = formFields.toQueryParams();
        }

        // The current milliseconds serve as the event's timestamp id.
        DocumentUploadStartEvent startEvent = new DocumentUploadStartEvent(
                String.valueOf(System.currentTimeMillis()),
                "上传文档的内存数据",
                "内存数据(in-memory byte[])",
                uploadURL);
        notifyUploadStart(startEvent);

        info("上传文档: " + uploadURL);

        // The builder only carries the URL here; InternalANRequest supplies its own headers and
        // body.
        ANRequest.MultiPartBuilder builder =
                new ANRequest.MultiPartBuilder<>(uploadURL);
        uploadInternal(new InternalANRequest(builder,
                fileName, byteStream, headerParams, formFieldParams), // byte stream
                "内存数据(in-memory byte[])",
                uploadURL, sessionId);
    }

    /**
     * Uploads a local file in this order: rebuild client, gather headers and fields, encrypt if
     * the params ask for it, let the interceptor change or stop the upload, announce the start,
     * build the multipart request and hand it to uploadInternal.
     */
    public void uploadDocument(String url,
                               File file, SerializableSessionId sessionId) {
        initNetworkingLib();
        if (sessionId == null) sessionId = new RuntimeSessionId();

        // http headers 生成
        Map<String, String> headerParams = new HashMap<>();
        CustomFields httpHeaders = getHttpHeaders();
        if (!(httpHeaders == null || httpHeaders.size() == 0)) {
            headerParams = httpHeaders.toQueryParams();
        }

        // form fields 生成
        Map<String, String> formFieldParams = new HashMap<>();
        CustomFields formFields = getCustomFields();
        if (!(formFields == null || formFields.size() == 0)) {
            formFieldParams = formFields.toQueryParams();
        }

        // Both flags come from the current params; with no params set, the file is uploaded
        // unchanged.
        boolean confidentialOn = getParams() != null && getParams().isConfidentialDocumentAndOffDisk();
        boolean encryptOn = getParams() != null && getParams().isEncryptedFile();

        // Confidential documents report an empty path in failure and finish events, so the local
        // path never reaches listeners.
        final String filePathLog = confidentialOn ? "" : file.getAbsolutePath();
        if (confidentialOn) {
            new UploadCleanGuard(file, this);
        }

        // Encryption picks the first registered provider that accepts this upload; no providers,
        // no match or any exception while encoding ends the upload with a failed event, code -1.
        if (encryptOn) {
            List<Class<? extends DocumentDataProvider>> documentDataProviderClasses = DocumentsLibrary.getInstance().queryEncryptedDocumentProviders(getContext());
            if (documentDataProviderClasses == null || documentDataProviderClasses.isEmpty()) {
                emitUploadFailedEvent(filePathLog, url, -1, "没有注册 DocumentDataProvider！", null);
                return;
            }
            DocumentDataProvider documentDataProviderToUse = null;

            try {
                for (Class<? extends DocumentDataProvider> documentDataProviderClass : documentDataProviderClasses) {
                    // newInstance needs an accessible no-argument constructor; a provider without
                    // one throws into the catch below.
                    DocumentDataProvider candidate = documentDataProviderClass.newInstance();
                    if (candidate.isAssignableFor(url, headerParams, null, Params.DataType.ENCRYPTED_FILE, DocumentDataProvider.CallbackType.UPLOAD)) {
                        documentDataProviderToUse = candidate;
                        break;
                    }
                }

                if (documentDataProviderToUse == null) {
                    emitUploadFailedEvent(filePathLog, url, -1, "没有匹配的 DocumentDataProvider！", null);
                    return;
                }

                // The encoded copy goes next to the original, named after the session id; for id
                // "abc" it is "abc.dat" in the same folder, and that copy replaces the original
                // for the rest of the upload.
                File newFile = new File(file.getParent(), sessionId.getId() + ".dat");
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream fos = new FileOutputStream(newFile);
                DocumentDataProviderUtils.encode(documentDataProviderToUse, fis, fos);
                fos.flush();

                Log.d(TAG, "文档已加密");
                file = newFile;
            } catch (Exception e) {
                emitUploadFailedEvent(filePathLog, url, -1, "对文档加密失败", e);
                return;
            }
        }

        // 上传文档包含：
        // 1.上传的文件
        // 2.上传的目标url
        // 3.上传的对应的http头
        // 4.上传请求携带的表单字段
        UploadInfo uploadInfo = new SimpleUploadInfo(file, url, headerParams, formFieldParams);

        // The interceptor may return a different UploadInfo; a null result or one marked
        // intercepted stops the upload and reports it as failed with code -1.
        if (mUploadInterceptor != null) {
            uploadInfo = mUploadInterceptor.beforeUpload(uploadInfo);
            if (uploadInfo == null || uploadInfo.isIntercepted()) {
                // 上传被截获
                warn("上传文档已被截获");
                emitUploadFailedEvent(filePathLog, url, -1, "上传已取消", null);
                return;
            }
        }

        // For several attachments the path is the array form of the files, for example "[/d/a.doc,
        // /d/b.doc]"; for one file it is its absolute path.
        final String filePath =
                uploadInfo.isMultipleAttachments() ?
                        Arrays.toString(uploadInfo.getFiles().values().toArray()) :
                        uploadInfo.getFile().getAbsolutePath();

        // For two files a.doc and b.doc, getFileNames gives "[a.doc, b.doc, ]".
        final String fileName =
                uploadInfo.isMultipleAttachments() ?
                        getFileNames(uploadInfo.getFiles().values().toArray(new File[uploadInfo.getFiles().values().size()])) :
                        uploadInfo.getFile().getName();

        // The start event uses the address from uploadInfo, which the interceptor may have
        // changed, while the failure and finish events below still get the original url.
        final DocumentUploadStartEvent startEvent = new DocumentUploadStartEvent(
                String.valueOf(System.currentTimeMillis()),
                fileName,
                safeGetFilePath(filePath),
                uploadInfo.getUploadAddress());

        notifyUploadStart(startEvent);

        info("上传文档: " + uploadInfo.getUploadAddress());
        ANRequest.MultiPartBuilder builder = NetworkingLib.upload(uploadInfo.getUploadAddress());

        // With several attachments the whole file map is added and the session tag holds the array
        // form of their absolute paths; with one file the session tag is that file's path.
        if (uploadInfo.isMultipleAttachments()) {

            builder.addMultipartFile(uploadInfo.getFiles());


            String[] filePathAttrs = new String[uploadInfo.getFiles().size()];
            File[] fileAttrs = uploadInfo.getFiles().values().toArray(new File[filePathAttrs.length]);
            for (int i = 0; i < fileAttrs.length; i++) {
                filePathAttrs[i] = fileAttrs[i].getAbsolutePath();
            }
            sessionId.setTag(Arrays.toString(filePathAttrs));
        } else {
            builder.addMultipartFile(uploadInfo.getFileUploadFiledName(),
                    file); // Adding file
            // doCancelUploadBySessionId reads this tag back as the file path it reports to
            // listeners.
            sessionId.setTag(file.getAbsolutePath());
        }

        // The session id is also the request tag, next to the interceptor's headers and form
        // fields.
        builder.addHeaders(uploadInfo.getHttpHeaders())
                .addMultipartParameter(uploadInfo.getFormFields())
                .setPriority(Priority.HIGH)
                .setTag(sessionId);

        uploadInternal(builder.build(), filePathLog, url, sessionId);

    }

    /**
     * Registers the request under its session id so a cancel event can find it, then starts it as
     * a string request. Progress, success and failure are each passed on as events; only a
     * successful response removes the map entry here.
     */
    private void uploadInternal(final ANRequest anRequest, final String filePath, final String uploadURL, final SerializableSessionId sessionId) {

        mCurrentANRequests.put(sessionId, anRequest);

        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                Log.d(TAG, "上传用时(毫秒): " + timeTakenInMillis);
                Log.d(TAG, "发送长度(字节): " + bytesSent);
                Log.d(TAG, "接收长度(字节): " + bytesReceived);
            }
        });

        anRequest.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                notifyDocumentUploadProgress(new DocumentUploadProgressEvent(bytesUploaded, totalBytes));
            }
        });
        anRequest.getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // 移除已完成的请求
                WeakHashMap<SerializableSessionId, ANRequest> remainingRequests = new WeakHashMap<>();
                for (SerializableSessionId requestSessionId : mCurrentANRequests.keySet()) {
                    if (requestSessionId.equals(sessionId)) continue;
                    remainingRequests.put(requestSessionId, mCurrentANRequests.get(requestSessionId));
                }
                mCurrentANRequests.clear();
                mCurrentANRequests.putAll(remainingRequests);
                DocumentUploadFinishedEvent finishedEvent = new DocumentUploadFinishedEvent(filePath, uploadURL, response);
                notifyDocumentUploadFinished(finishedEvent);
            }

            @Override
            public void onError(ANError error) {
                // handle error
                if (!"requestCancelledError".equals(error != null ? error.getErrorDetail() : "")) {
                    DocumentUploadFailedEvent failedEvent = new DocumentUploadFailedEvent(filePath, uploadURL,
                            error != null ? error.getErrorCode() : 0,
                            error != null ? error.getErrorDetail() : "",
                            error != null ? error.getCause() : null);
                    notifyDocumentUploadFailed(failedEvent);
                }
            }
        });
    }

    /**
     * Finds the running request whose session id string equals the event's, reports the cancel
     * with its stored path and URL, cancels it and removes its entry; if no request matches,
     * nothing is reported.
     */
    private void doCancelUploadBySessionId(DocumentUploadCancelEvent entry) {
        if (entry == null) return;

        SerializableSessionId serializableSessionId = entry.getSessionId();
        ANRequest anRequest = null;
        String filePath = null;
        for (SerializableSessionId sessionId : mCurrentANRequests.keySet()) {
            if (sessionId.getId().equals(serializableSessionId.getId())) {
                anRequest = mCurrentANRequests.get(sessionId);
                // Uploads from uploadSCFDocument never set this tag, so their reported path is
                // null unless the current document is confidential.
                filePath = (String) sessionId.getTag();
                break;
            }
        }

        if (anRequest != null) {
            for (LifecycleListener item : lifecycleListeners) {
                item.onUploadCanceled(safeGetFilePath(filePath), anRequest.getUrl(), "用户取消了文档上传");
            }
            anRequest.cancel(true);
            mCurrentANRequests.remove(serializableSessionId);
        }
    }

    /**
     * Used for failures that happen before any request exists, so it skips the request map and
     * reports straight to the failure path.
     */
    protected void emitUploadFailedEvent(String filePathLog, String uploadURL, int code, String errorMessage, Throwable cause) {

        final DocumentUploadFailedEvent failedEvent = new DocumentUploadFailedEvent(filePathLog, uploadURL, code, errorMessage, cause);
        notifyDocumentUploadFailed(failedEvent);
    }

    /**
     * Each upload notification first broadcasts the event with a new RuntimeSessionId, then calls
     * every listener synchronously on the calling thread.
     */
    private void notifyDocumentUploadProgress(DocumentUploadProgressEvent entry) {

        InternalIntents.broadcastSync(getContext(),
                InternalEventType.TypeName.UPLOAD_PROGRESS, entry,
                new RuntimeSessionId());

        for (LifecycleListener item : lifecycleListeners) {
            item.onUploadProgress(entry.getBytesUploaded(), entry.getTotalBytes());
        }
    }

    private void notifyUploadStart(DocumentUploadStartEvent entry) {
        InternalIntents.broadcastSync(getContext(),
                InternalEventType.TypeName.UPLOAD_START, entry,
                new RuntimeSessionId());

        for (LifecycleListener item : lifecycleListeners) {
            item.onStartUpload(entry.getTimestamp(), entry.getPath(), entry.getTitle(), entry.getUploadUrl());
        }
    }

    /**
     * Each listener gets both overloads, the second one also with the cause, which may be null.
     */
    private void notifyDocumentUploadFailed(final DocumentUploadFailedEvent entry) {

        InternalIntents.broadcastSync(getContext(),
                InternalEventType.TypeName.UPLOAD_FAILED, entry,
                new RuntimeSessionId());

        for (LifecycleListener item : lifecycleListeners) {
            item.onUploadFailed(entry.getFilePath(),
                    entry.getMessage(), entry.getErrorCode());
            item.onUploadFailed(entry.getFilePath(),
                    entry.getMessage(), entry.getErrorCode(), entry.getCause());
        }
    }

    /**
     * The server's response string reaches listeners unchanged.
     */
    private void notifyDocumentUploadFinished(DocumentUploadFinishedEvent entry) {
        InternalIntents.broadcastSync(getContext(),
                InternalEventType.TypeName.UPLOAD_COMPLETE, entry,
                new RuntimeSessionId());

        for (LifecycleListener item : lifecycleListeners) {
            item.onUploadSucceed(entry.getFilePath(), entry.getServerResponse());
        }
    }

    /**
     * The download handlers below are called from handleInternalMessage after the session check
     * and only pass event fields to listeners.
     */
    public void onDocumentDownloadStart(DocumentDownloadStartEvent entry) {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDownloadStart(entry.getUrl());
        }
    }

    /**
     * Arguments are passed in the order total bytes, then bytes downloaded.
     */
    public void onDocumentDownloadProgress(DocumentDownloadProgressEvent entry) {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDownloadProgress(entry.getTotalBytes(), entry.getBytesDownloaded());
        }
    }

    /**
     * Both overloads are called for each listener, the second with the cause.
     */
    public void onDocumentDownloadFailed(DocumentDownloadFailedEvent entry) {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDownloadFailed(entry.getErrorCode(), entry.getMessage());
            item.onDownloadFailed(entry.getErrorCode(), entry.getMessage(), entry.getCause());
        }
    }

    public void onDocumentDownloadError(DocumentDownloadErrorEvent entry) {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDownloadError(entry.getMessage());
        }
    }

    /**
     * Unlike failure or error, a cancel also clears the stored session and params.
     */
    public void onDocumentDownloadCanceled() {
        for (LifecycleListener item : lifecycleListeners) {
            item.onDownloadCanceled();
        }

        clearSessionData();
    }

    /**
     * Reports completion first and then opens the file by type. The event type must match a
     * RawFileType constant name, otherwise valueOf throws IllegalArgumentException; for example
     * "PDF" opens through openPDFFileWithParams, and a type not listed opens nothing.
     */
    public void onDocumentDownloadComplete(DocumentDownloadCompleteEvent entry) {

        // 1.执行外部回调
        for (LifecycleListener item : lifecycleListeners) {
            // Confidential downloads report the fixed in-memory label instead of a path.
            if (entry.isConfidential()) item.onDownloadComplete("内存数据(in-memory byte[])");
            else {
                File file = entry.getFile();
                item.onDownloadComplete(file != null ? file.getAbsolutePath() : null);
            }

        }

        // 2.打开文档（机密文档不在此打开）
        if (entry.getType() != null &&
                entry.getParams() != null &&
                entry.getParams() instanceof Params &&
                !((Params) entry.getParams()).isConfidentialDocumentAndOffDisk()
                ) {
            Params.RawFileType rawFileType = Params.RawFileType.valueOf(entry.getType());
            Params params = (Params) entry.getParams();
            // The downloaded file becomes the document's local address before the open method
            // reads params.
            params.setDocumentLocalAddress(entry.getFile().getAbsolutePath());

            switch (rawFileType) {
                case PDF:
                    openPDFFileWithParams(params);
                    break;

                case BMP:
                case PNG:
                case JPG:
                case TIFF:
                    openImageFileWithParams(params);
                    break;

                case POWER_POINT:
                case POWER_POINT_X:
                case WORD:
                case WORD_X:
                case EXCEL:
                case EXCEL_X:
                    openOfficeFileWithParams(params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Masks the path only while the current params mark the document confidential and off-disk;
     * otherwise the path is returned unchanged, including null.
     */
    protected String safeGetFilePath(String filePath){
        boolean confidentialOn = getParams() != null && getParams().isConfidentialDocumentAndOffDisk();
        return confidentialOn ? "内存数据(in-memory byte[])" : filePath;
    }

    /**
     * These helpers all log under the shared tag, so subclasses need no tag of their own.
     */
    @SuppressWarnings("unused")
    protected void verbose(String content) {
        Log.v(TAG, content);
    }

    protected void info(String content) {
        Log.i(TAG, content);
    }

    protected void debug(String content) {
        Log.d(TAG, content);
    }

    protected void error(String content) {
        Log.e(TAG, content);
    }

    protected void warn(String content) {
        Log.w(TAG, content);
    }

    protected void error(String content, Throwable t) {
        Log.e(TAG, content, t);
    }

    /**
     * Posts to the main looper, so it can be called from network callback threads; with no context
     * it does nothing.
     */
    @SuppressWarnings("unused")
    protected void toast(final String content) {

        final Context _finalContext = getContext();
        if (_finalContext == null) return;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                Toast.makeText(_finalContext, content, Toast.LENGTH_SHORT).show();
            }
        };
        mainHandler.post(myRunnable);
    }


    /**
     * Wraps a stream as an octet-stream body. The length reported is whatever available() returns
     * at that moment, or 0 if it throws.
     */
    public static RequestBody create(final InputStream inputStream) {
        if (inputStream == null) {
            throw new NullPointerException("content == null");
        }

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                long count = 0;
                try {
                    count = inputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return count;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // Copies the whole stream into the sink; closing the Okio source also closes
                    // inputStream, so the body can be written only once.
                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }


    /**
     * Returns null for a null array; otherwise each name is followed by ", " inside brackets, so
     * one file x.doc gives "[x.doc, ]".
     */
    private String getFileNames(File[] files) {
        if (files == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (File attr : files) {
            builder.append(attr.getName());
            builder.append(',').append(' ');
        }
        builder.append(']');

        return builder.toString();
    }

    private boolean licenseRandomCheckEnabled() {
        return false;
    }

    /**
     * 判断是否需要执行许可检查
     */
    protected boolean licenseRequired() {
        Context context = getContext();
        if (context == null) return true;
        SharedPreferences preferences = context.getSharedPreferences("sn_check_int", Context.MODE_PRIVATE);
        String RETRIEVE_COUNT_KEY = "retrieve_count";
        int retrieveCount = preferences.getInt(RETRIEVE_COUNT_KEY, 0);
        SQLitDbHelper helper = new SQLitDbHelper(context);
        SerialNumberVerificationDbHelper serialNumberVerificationDbHelper = helper.getSerialNumberVerificationDbHelper();
        serialNumberVerificationDbHelper.createTableIfNotExists();

        List<SerialNumberVerification> serialNumberVerifications = serialNumberVerificationDbHelper.queryAll();

        // The verification list must not be null here; its size is read directly.
        if (serialNumberVerifications.size() == 0) {
            if (retrieveCount == 0) {
                // init
                preferences.edit().putInt(RETRIEVE_COUNT_KEY, 1).apply();
                return false;
            } else if (retrieveCount == 1) {
                List<AppSerialNumbers> serialNumbers = new SQLitDbHelper(context).getSerialNumberDbHelper().queryAll();
                if (serialNumbers.isEmpty()) {
                    return true;
                }
                doActivate(serialNumbers.get(0), true);
                preferences.edit().putInt(RETRIEVE_COUNT_KEY, 2).apply();
                return false;
            } else {
                return true;
            }
        } else {
            preferences.edit().putInt(RETRIEVE_COUNT_KEY, 0).apply();
        }

        SerialNumberVerification serialNumberVerification = serialNumberVerifications.get(0);
        Date expiresIn = serialNumberVerification.getExpiresIn();
        // A missing expiry or any invalid verification or result forces the check.
        if (expiresIn == null || !serialNumberVerification.valid() || !serialNumberVerification.getResult().valid())
            return true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(expiresIn);
        Calendar calendar2 = Calendar.getInstance();
        Date now = new Date();
        calendar2.setTime(now);
        long nowMills = calendar2.getTimeInMillis();
        String NEXT_ROUND_KEY = "next_round";
        long nextRound = preferences.getLong(NEXT_ROUND_KEY, 0);
        if (nextRound == 0) nextRound = nowMills;
        // Each call reaching this point stores the current time as the last round.
        preferences.edit().putLong(NEXT_ROUND_KEY, nowMills).apply();

        // The check is required only once the expiry is earlier than now; for example, a valid
        // verification expiring tomorrow returns false, and one that expired yesterday returns
        // true.
        if (calendar.before(calendar2)) {
            return true;
        }

        if (licenseRandomCheckEnabled()) {
            // 随机间隔：1 到 9 天
            int randomDays = Math.max(new Random().nextInt(10), 1);
            // 上次检查时间加上随机间隔早于当前时间时，才执行许可检测
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(nextRound);
            nowCalendar.add(Calendar.HOUR, 24 * randomDays);
            return nowCalendar.before(calendar2);
        }

        return false;
    }

    /**
     * Launches LicenseInputActivity with the given arguments under "LicenseArgs"; with no context
     * nothing happens. doActivate calls it after a failed non-silent activation.
     */
    protected void showLicenseInputDialog(Parcelable licenseArgs) {
        if (getContext() == null) return;

        Intent intent = new Intent(getContext(), LicenseInputActivity.class);
        intent.putExtra("LicenseArgs", licenseArgs);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Intent.ACTION_VIEW);

        getContext().startActivity(intent);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onStart() {
    }

    /**
     * 清理文档会话
     *
     * @param fileId 文档 id，为 null 时清除全部
     */
    private void removeDocumentSession(String fileId) {
        // A null id removes every stored document session; otherwise only the rows for that
        // document id are removed.
        DocumentSessionDbHelper documentSessionDbHelper = new SQLitDbHelper(getContext()).getDocumentSessionDbHelper();
        if (fileId != null) {
            documentSessionDbHelper.deleteByFileId(fileId);
        } else {
            // 清除全部
            documentSessionDbHelper.deleteAll();
        }
    }

    /**
     * 保存本次会话
     *
     * @param params 文档参数
     */
    protected void saveDocumentSession(Params params) {
        // Deleting before saving keeps at most one session row per document id; the raw file type
        // and data type must be non-null, since name() is called on both.
        if (params != null) {
            removeDocumentSession(params.getDocumentId());
            DocumentSession documentSession = new DocumentSession(params.getDocumentId(), params.getDocumentTitle(),
                    params.getRawFileType().name(), params.getDataType().name(), params.getDocumentLocalAddress(),
                    params.getDocumentRemoteAddress(), params.getDocumentUploadAddress());

            new SQLitDbHelper(getContext()).getDocumentSessionDbHelper().save(documentSession);
        }
    }

    /**
     * 清理应用数据
     */
    private void doClearAppData() {
        // Does nothing without a context; otherwise clears the whole SQLite helper, so the next
        // doInitializeInternal saves the serial again.
        Context context = getContext();
        if (context == null) {
            return;
        }

        SQLitDbHelper helper = new SQLitDbHelper(context);
        helper.clear();
    }

    /**
     * The three open methods are chosen by file type in onDocumentDownloadComplete after the local
     * address is set.
     */
    abstract protected void openImageFileWithParams(Params params);

    abstract protected void openPDFFileWithParams(Params params);

    abstract protected void openOfficeFileWithParams(Params params);

    /**
     * Returns an empty string for null instead of Gson's "null".
     */
    @SuppressWarnings("unused")
    private <T extends Serializable> String toJSON(T bean) {
        if (bean != null) {
            return new Gson().toJson(bean);
        }
        return "";
    }

    /**
     * Most paths here call this without a null check; only getPackageName, licenseRequired, toast,
     * showLicenseInputDialog and doClearAppData allow a null context.
     */
    abstract protected Context getContext();

    /**
     * Relies on getCorpInfoVisibility never returning null.
     */
    public boolean isCorpInfoVisible() {
        return getCorpInfoVisibility().equals(CorpInfoVisibility.VISIBLE);
    }

    public CorpInfoVisibility getCorpInfoVisibility() {
        if (mCorpInfoVisibility == null) {
            mCorpInfoVisibility = CorpInfoVisibility.HIDE;
        }

        return mCorpInfoVisibility;
    }

    /**
     * A null argument is stored as HIDE, matching the getter's fallback.
     */
    public void setCorpInfoVisibility(CorpInfoVisibility corpInfoVisibility) {
        this.mCorpInfoVisibility = corpInfoVisibility == null ? CorpInfoVisibility.HIDE : corpInfoVisibility;
    }

    abstract protected DocumentsLibrary getLibrary();

    abstract protected CustomFields getHttpHeaders();

    abstract protected CustomFields getCustomFields();

    /**
     * The current document params decide path masking, encryption and which session row
     * clearSessionData removes; setParams(null) is how the session ends.
     */
    abstract protected Params getParams();

    abstract protected void setParams(Params params);

    abstract protected void setHttpHeaders(CustomFields headers);


    abstract protected void setCustomFields(CustomFields fields);


    /**
     * Receives every internal event type that the switch in handleInternalMessage does not handle,
     * already filtered by session id.
     */
    protected void handleInternalMessage(InternalEventType.TypeName name, Parcelable eventArgs, SerializableSessionId sessionId) {

    }

    /**
     * A retrieved license is ignored, while "not found" and "not valid" both lead to the single
     * onLicenseFailed step that doActivate uses to start activation.
     */
    private abstract class DefaultLicenseCallback implements DocumentsLibrary.LicenseCallback {
        @Override
        public void onLicenseRetrieved(String s, String production, int numUser, int numDevice, Date dueTo) {

        }

        @Override
        public void onLicenseNotFound() {
            onLicenseFailed();
        }

        @Override
        public void onLicenseNotValid(String s) {
            onLicenseFailed();
        }

        abstract void onLicenseFailed();
    }

    /**
     * Replaces the builder's headers and body with the given maps and stream, so the request sends
     * the SCF headers, the form fields and a file part built from the stream.
     */
    private class InternalANRequest extends ANRequest {
        String fileName;
        InputStream byteStream;
        Map<String, String> headers;
        Map<String, String> parameters;

        InternalANRequest(ANRequest.MultiPartBuilder builder, String fileName, InputStream byteStream, Map<String, String> headers, Map<String, String> parameters) {
            super(builder);
            this.fileName = fileName;
            this.byteStream = byteStream;
            this.headers = headers;
            this.parameters = parameters;
        }

        @Override
        public Headers getHeaders() {
            // Headers come only from the given map; anything else set on the builder is not used
            // for this request.
            return Headers.of(headers);
        }

        @Override
        public RequestBody getMultiPartRequestBody() {
            // Adds one text part per form field, for example field "user" gets the header
            // form-data; name="user", then the stream as a part named "fileUpload" with the given
            // filename. If an exception interrupts this, it is printed and the body is built from
            // the parts added so far.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            try {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    Headers headers = Headers.of("Content-Disposition",
                            "form-data; name=\"" + entry.getKey() + "\"");
                    bodyBuilder.addPart(headers,
                            RequestBody.create(null, entry.getValue()));
                }

                // The stream is read only when the body is written, and the create body above
                // closes it once writing ends.
                RequestBody body =  DocumentsAgentInternal.create(byteStream);

                Headers headers = Headers.of("Content-Disposition",
                        "form-data; name=\"fileUpload\"; filename=\"" + fileName + "\"");

                bodyBuilder.addPart(MultipartBody.Part.create(headers, body));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bodyBuilder.build();
        }
    }
}
