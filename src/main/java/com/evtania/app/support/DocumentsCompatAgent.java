/*
 * Holds the per-agent settings that AbstractWPSDocumentsAgent reads back through overridden
 * getters: a weakly held Context, header and custom-field sets, params, an origin marker, a
 * network logging level and three timeouts. Setup runs through init, which does its work only
 * while the agent is not yet initialized; handleOnPermissionsGranted forces it to run again. Each
 * withParameters overload stores a prepared parameter set and returns an executor whose methods
 * forward straight back to this agent. The chainable with/set methods return this. Internal
 * LICENSE_INVALID messages become error reports, and clearData wipes preferences and broadcasts a
 * clear-data event.
 */
package com.evtania.app.support;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtania.app.networking.interceptors.HttpLoggingInterceptor;
import com.evtania.app.res.AppCompatResource;
import com.evtania.app.res.AppCompatResourceImpl;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.callback.ExcelServiceExecutor;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.support.callback.PDFAssistiveTouchMenuEventListener;
import com.evtania.app.support.callback.PDFCustomNavigationTabEventListener;
import com.evtania.app.support.callback.PresentationServiceExecutor;
import com.evtania.app.support.callback.WPSExcelParametersCallback;
import com.evtania.app.support.callback.WPSPresentationParametersCallback;
import com.evtania.app.support.callback.WPSWordParametersCallback;
import com.evtania.app.support.callback.WordServiceExecutor;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.event.ClearAppDataEvent;
import com.evtania.app.support.internal.license.InvalidLicenseEvent;
import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.vm.AppSerialNumbers;

import java.lang.ref.WeakReference;

/**
 * 控制类
 *
 */
public final class DocumentsCompatAgent extends AbstractWPSDocumentsAgent {

    /**
     * Held weakly so the agent does not keep the Context alive; getContext can therefore return
     * null, which is why init(Product), handleOnPermissionsGranted and clearData check it.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Both sets stay null until withHttpHeaders or withCustomFields sets them, and onDestroy
     * resets them to null.
     */
    private CustomFields mHttpHeaders = null;
    private CustomFields mCustomFields = null;
    private Params mParams = null;
    /**
     * Records where the session came from; stays NATIVE unless setOriginal changes it.
     */
    private Original mOriginal = Original.NATIVE;

    /**
     * BRIEF by default, which getLoggingLevel turns into header-only logging.
     */
    private NetworkLoggingLevel mNetworkLoggingLevel = NetworkLoggingLevel.BRIEF;
    /**
     * All three timeouts start at the superclass default, and their setters never let them drop
     * below it.
     */
    private int mNetworkingConnectTimeout = DEFAULT_NETWORKING_TIMEOUT;
    private int mNetworkingReadTimeout = DEFAULT_NETWORKING_TIMEOUT;
    private int mNetworkingWriteTimeout = DEFAULT_NETWORKING_TIMEOUT;

    private DocumentsLibrary library;

    /**
     * Deprecated; creation is handed to the DocumentsLibrary singleton because the constructor
     * below is package-private.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static DocumentsCompatAgent newInstance(Context context){
        return DocumentsLibrary.getInstance().newSDKInstance(context);
    }

    /**
     * Chains to the two-argument form with Product.OFFICE_ENT, which in turn calls init with an
     * empty wpsSerialCode.
     */
    @Override
    public DocumentsCompatAgent initialize(String pdfSerialNumber) {
        return initialize(Product.OFFICE_ENT, pdfSerialNumber);
    }

    @Override
    public DocumentsCompatAgent initialize(Product product, String pdfSerialCode) {
        return init(product, pdfSerialCode, "");
    }

    /**
     * Logs a deprecation error, then reorders the arguments: the pdf code moves to the second
     * position and the wps code to the third, as init expects.
     */
    @Override
    @Deprecated
    public DocumentsCompatAgent initialize(Product product, String wpsSerialCode, String pdfSerialCode) {
        error("方法 initialize(Product product, String wpsSerialCode, String serialNumber) 已经不再使用，" +
                "\n请使用替代方法 init(Product product, String serialNumber, String wpsSerialCode)");
        return init(product, pdfSerialCode, wpsSerialCode);
    }

    /**
     * Does nothing once the agent reports itself initialized, so a second call with other serial
     * codes is ignored. Otherwise it records the product, packages its name with both codes into
     * AppSerialNumbers and starts the internal setup.
     */
    public DocumentsCompatAgent init(Product product, String pdfSerialCode, String wpsSerialCode){
        if (!isInitialized()){
            this.mProduct = product;
            AppSerialNumbers serialNumbers = new AppSerialNumbers(product.name(), pdfSerialCode, wpsSerialCode);
            doInitializeInternal(serialNumbers);
        }
        return this;
    }

    /**
     * Reads both serial codes from the string resources named SDKPDFSerialNumber and
     * SDKWPSSerialNumber and passes them to init; with no live Context it returns without
     * initializing.
     */
    public DocumentsCompatAgent init(Product product) {
        Context context = getContext();
        if (context != null) {
            AppCompatResource resource = AppCompatResourceImpl.of(getContext());
            init(product,
                    context.getString(resource.string("SDKPDFSerialNumber")),
                    context.getString(resource.string("SDKWPSSerialNumber"))
            );
        }
        return this;
    }

    /**
     * Clears the initialized state first so setup runs again even after a successful init. It then
     * reinitializes with getSerialNumber applied to the Context, or logs and stops if the Context
     * is gone.
     */
    public void handleOnPermissionsGranted() {
        if (isInitialized()){
            clearInitialized();
        }
        if (getContext() == null) {
            Log.e("DocsApp", "invalid context: null");
            return;
        }
        doInitializeInternal(getSerialNumber(getContext()));
    }

    @Override
    protected void destroy(){
        doDestroyInternal();
    }

    /**
     * Package-private, so agents are created only inside this package. A null context or library
     * throws IllegalArgumentException, although the message names only the Context.
     */
    DocumentsCompatAgent(Context context, DocumentsLibrary library) {
        if (context == null || library == null){
            throw new IllegalArgumentException("无效的参数: Context = null");
        }
        this.contextRef = new WeakReference<>(context);
        this.library = library;
    }

    @Override
    protected DocumentsLibrary getLibrary() {
        return library;
    }

    @Override
    public Context getContext(){
        return contextRef.get();
    }

    @Override
    protected CustomFields getHttpHeaders() {
        return mHttpHeaders;
    }

    @Override
    protected void setHttpHeaders(CustomFields httpHeaders) {
        this.mHttpHeaders = httpHeaders;
    }

    @Override
    protected CustomFields getCustomFields() {
        return mCustomFields;
    }

    @Override
    protected void setCustomFields(CustomFields customFields) {
        this.mCustomFields = customFields;
    }

    @Override
    protected Params getParams() {
        return mParams;
    }

    @Override
    protected void setParams(Params mParams) {
        this.mParams = mParams;
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    /**
     * Drops the header and custom-field sets before the superclass teardown runs.
     */
    @Override
    public void onDestroy() {
        mCustomFields = null;
        mHttpHeaders = null;
        super.onDestroy();
    }

    @Override
    protected void afterDestroy() {
        super.afterDestroy();
    }

    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// 暴露的链式方法 //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public DocumentsCompatAgent withHttpHeaders(CustomFields customFields){
        // Stores the caller's object itself, so later edits to it are seen by the agent.
        setHttpHeaders(customFields);
        return this;
    }

    /**
     * Replaces any previous custom-field set; passing null clears it.
     */
    public DocumentsCompatAgent withCustomFields(CustomFields customFields){
        setCustomFields(customFields);
        return this;
    }

    /**
     * Calls prepare() right away and keeps its result in mPreparedWordParameters, so the
     * parameters are fixed when this method runs, not when a document opens. The returned executor
     * captures this agent, and each method forwards to the agent method with the same name; the
     * Params overload passes null as the second argument.
     */
    @SuppressWarnings("unused")
    public WordServiceExecutor withParameters(WPSWordParametersCallback parametersCallback) {
        this.mPreparedWordParameters = parametersCallback.prepare();
        final DocumentsCompatAgent agent = this;
        return new WordServiceExecutor() {
            @Override
            public void createNewWordDocument(@Nullable String documentTitle, @Nullable String uploadAddress, @Nullable CustomFields customFields) {
                agent.createNewWordDocument(documentTitle, uploadAddress, customFields);
            }
            @Override
            public void openServerWordDocument(@NonNull Params parameters) {
                agent.openServerWordDocument(parameters, null);
            }
            @Override
            public void openServerWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, String uploadAddress, @Nullable CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
                agent.openServerWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }
            @Override
            public void openLocalWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, String uploadAddress, @Nullable CustomFields customFields, @NonNull Params.OfficeVersion officeVersion) {
                agent.openLocalWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }
            @Override
            public void openServerWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, String uploadAddress, @Nullable CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
                agent.openServerWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, uniqueIdentifier);
            }
            @Override
            public void openLocalWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, String uploadAddress, @Nullable CustomFields customFields, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
                agent.openLocalWordDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion, uniqueIdentifier);
            }

            @Override
            public void openServerWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, FTPUploadingConfig uploadingConfig, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
                agent.openServerWordDocument(documentTitle, fileAddress, uploadingConfig, officeVersion, uniqueIdentifier);
            }

            @Override
            public void openLocalWordDocument(@Nullable String documentTitle, @Nullable String fileAddress, FTPUploadingConfig uploadingConfig, @NonNull Params.OfficeVersion officeVersion, String uniqueIdentifier) {
                agent.openLocalWordDocument(documentTitle, fileAddress, uploadingConfig, officeVersion, uniqueIdentifier);
            }
            @Override
            public void openLocalWordDocument(String documentTitle, @Nullable String fileAddress, @NonNull Params.OfficeVersion officeVersion) {
                agent.openLocalWordDocument(documentTitle, fileAddress, officeVersion);
            }
        };
    }

    /**
     * Follows the same pattern for spreadsheets: prepare() runs now and its result goes into
     * mPreparedExcelParameters before the forwarding executor is returned.
     */
    @SuppressWarnings("unused")
    public ExcelServiceExecutor withParameters(WPSExcelParametersCallback parametersCallback){
        this.mPreparedExcelParameters = parametersCallback.prepare();
        final DocumentsCompatAgent agent = this;
        return new ExcelServiceExecutor() {
            @Override
            public void createNewExcelDocument(String documentTitle, String uploadAddress, CustomFields customFields) {
                agent.createNewExcelDocument(documentTitle, uploadAddress, customFields);
            }

            @Override
            public void openServerExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
                agent.openServerExcelDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }

            @Override
            public void openLocalExcelDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
                agent.openLocalExcelDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }

            @Override
            public void openLocalExcelDocument(String documentTitle, String fileAddress, Params.OfficeVersion officeVersion) {
                // Passes null for the upload address and custom fields.
                agent.openLocalExcelDocument(documentTitle, fileAddress, null, null, officeVersion);
            }
        };
    }

    /**
     * Follows the same pattern for presentations; the executor's Presentation methods map onto the
     * agent's PowerPoint methods.
     */
    @SuppressWarnings("unused")
    public PresentationServiceExecutor withParameters(WPSPresentationParametersCallback parametersCallback){
        this.mPreparedPresentationParameters = parametersCallback.prepare();
        final DocumentsCompatAgent agent = this;
        return new PresentationServiceExecutor() {

            @Override
            public void createNewPresentationDocument(String documentTitle, String uploadAddress, CustomFields customFields) {
                agent.createNewPowerPointDocument(documentTitle, uploadAddress, customFields);
            }

            @Override
            public void openServerPresentationDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
                agent.openServerPowerPointDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }

            @Override
            public void openLocalPresentationDocument(String documentTitle, String fileAddress, String uploadAddress, CustomFields customFields, Params.OfficeVersion officeVersion) {
                agent.openLocalPowerPointDocument(documentTitle, fileAddress, uploadAddress, customFields, officeVersion);
            }

            @Override
            public void openLocalPresentationDocument(String documentTitle, String fileAddress, Params.OfficeVersion officeVersion) {
                agent.openLocalPowerPointDocument(documentTitle, fileAddress, null, null, officeVersion);
            }
        };
    }

    /**
     * Adds rather than replaces, unlike the deprecated LifecycleListenerImpl overload, which
     * clears the list first.
     */
    @SuppressWarnings("unused")
    public DocumentsCompatAgent setLifecycleListener(LifecycleListener listener){
        return addLifecycleListener(listener);
    }

    /**
     * Ignores null and any listener already present by equals, so each listener appears in the
     * list at most once.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public DocumentsCompatAgent addLifecycleListener(LifecycleListener listener){
        if (listener != null && !lifecycleListeners.contains(listener)){
            lifecycleListeners.add(listener);
        }
        return this;
    }

    /**
     * A null or unregistered listener leaves the list unchanged.
     */
    @Override
    public DocumentsCompatAgent removeLifecycleListener(LifecycleListener listener){
        if (listener != null && lifecycleListeners.contains(listener)){
            lifecycleListeners.remove(listener);
        }
        return this;
    }

    /**
     * Holds a single listener, so a new call replaces the previous one and null unsets it.
     */
    @Override
    public DocumentsCompatAgent setPDFAssistiveTouchMenuEventListener(PDFAssistiveTouchMenuEventListener listener) {
        mPDFAssistiveTouchMenuEventListener = listener;
        return this;
    }

    @Override
    public DocumentsCompatAgent setPDFCustomNavigationTabEventListener(PDFCustomNavigationTabEventListener listener) {
        mPDFCustomNavigationTabEventListener = listener;
        return this;
    }

    /**
     * As a non-static inner class, it can only be instantiated through an existing agent instance.
     */
    @SuppressWarnings({"unused"})
    @Deprecated
    public class LifecycleListenerImpl extends com.evtania.app.support.LifecycleListenerImpl{}

    /**
     * Clears every registered listener before adding this one, making it the sole listener.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public DocumentsCompatAgent setLifecycleListener(LifecycleListenerImpl lifecycleListener){
        this.lifecycleListeners.clear();
        return this.addLifecycleListener(lifecycleListener);
    }

    protected void showNotification(String msg) {
    }

    /**
     * The superclass handles every message first. After that, a LICENSE_INVALID message carrying
     * an InvalidLicenseEvent is reported through error with the short form of its verification
     * result. Other types and other payloads get only the superclass handling.
     */
    @Override
    protected void handleInternalMessage(InternalEventType.TypeName typeName, Parcelable message, SerializableSessionId sessionId) {
        super.handleInternalMessage(typeName, message, sessionId);
        if (typeName.equals(InternalEventType.TypeName.LICENSE_INVALID)) {
            if (message != null && (message instanceof InvalidLicenseEvent)) {
                InvalidLicenseEvent licenseInvalidMessage = (InvalidLicenseEvent) message;
                error(LicenseVerificationResult.toShortString(licenseInvalidMessage.getVerificationResult()));
            }
        }
    }

    /**
     * Preferences are cleared even when the Context is gone. The CLEAR_APP_DATA broadcast, sent
     * synchronously with the Context's class name and a fresh session id, needs a live Context and
     * is skipped otherwise.
     */
    @Override
    public void clearData() {
        clearWPSPreferences();
        final Context context = getContext();
        if (context != null) {
            InternalIntents.broadcastSync(context,
                    InternalEventType.TypeName.CLEAR_APP_DATA,
                    new ClearAppDataEvent(context.getClass().getName()),
                    new RuntimeSessionId());
        }
    }

    public Original getOriginal() {
        return mOriginal;
    }

    @SuppressWarnings("SameParameterValue")
    public void setOriginal(Original original) {
        this.mOriginal = original;
    }

    /**
     * Null maps to NONE, which turns logging off rather than restoring the BRIEF default.
     */
    @SuppressWarnings("WeakerAccess")
    public void setNetworkLoggingLevel(NetworkLoggingLevel loggingLevel) {
        this.mNetworkLoggingLevel = loggingLevel == null ? NetworkLoggingLevel.NONE : loggingLevel;
    }

    /**
     * Maps the public levels onto the interceptor's: BRIEF logs headers, DETAILED logs bodies, and
     * NONE or anything else logs nothing.
     */
    @Override
    protected HttpLoggingInterceptor.Level getLoggingLevel() {
        switch (mNetworkLoggingLevel) {
            case BRIEF:
                return HttpLoggingInterceptor.Level.HEADERS;
            case DETAILED:
                return HttpLoggingInterceptor.Level.BODY;
            case NONE:
            default:
                return HttpLoggingInterceptor.Level.NONE;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public int getNetworkingConnectTimeout() {
        return mNetworkingConnectTimeout;
    }

    /**
     * Math.max raises any value below DEFAULT_NETWORKING_TIMEOUT to that default, so this setter
     * can lengthen the timeout but never shorten it below the default.
     */
    public void setNetworkingConnectTimeout(int connectTimeout) {
        this.mNetworkingConnectTimeout = Math.max(connectTimeout, AbstractWPSDocumentsAgent.DEFAULT_NETWORKING_TIMEOUT);
    }

    @SuppressWarnings("unused")
    @Override
    public int getNetworkingReadTimeout() {
        return mNetworkingReadTimeout;
    }

    /**
     * Clamped from below to the default in the same way as the connect timeout.
     */
    public void setNetworkingReadTimeout(int readTimeout) {
        this.mNetworkingReadTimeout = Math.max(readTimeout, AbstractWPSDocumentsAgent.DEFAULT_NETWORKING_TIMEOUT);
    }

    @SuppressWarnings("unused")
    @Override
    public int getNetworkingWriteTimeout() {
        return mNetworkingWriteTimeout;
    }

    /**
     * Also raised to at least the default.
     */
    public void setNetworkingWriteTimeout(int writeTimeout) {
        this.mNetworkingWriteTimeout = Math.max(writeTimeout, AbstractWPSDocumentsAgent.DEFAULT_NETWORKING_TIMEOUT);
    }

    public enum NetworkLoggingLevel {
        DETAILED,
        BRIEF,
        NONE
    }

    // 来源
    public enum Original {
        CORDOVA,
        WEBAPP,
        DEEP_LINK,
        NATIVE;

        /**
         * A null or blank name gives NATIVE; otherwise the name is trimmed and upper-cased, so '
         * webapp ' gives WEBAPP. Only WEBAPP and CORDOVA are matched, so any other text,
         * 'DEEP_LINK' included, falls back to NATIVE.
         */
        public static Original typeOf(String posName) {
            if (posName == null || posName.trim().length() == 0) {
                return NATIVE;
            }
            String posNameUpperCase = posName.trim().toUpperCase();
            if (posNameUpperCase.equals("WEBAPP")) {
                return WEBAPP;
            }
            if (posNameUpperCase.equals("CORDOVA")) {
                return CORDOVA;
            }
            return NATIVE;
        }
    }
}
