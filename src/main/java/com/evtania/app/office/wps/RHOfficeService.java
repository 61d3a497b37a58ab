/*
 * Bound service that connects to the WPS pro app's OfficeService over a binder, opens or creates
 * Word, presentation and spreadsheet documents in it on a worker thread, and relays WPS file
 * broadcasts to a single Callback. A client binds (onBind starts connecting and registers the
 * receiver) and then calls openDocument. If the connection isn't ready, openDocument starts
 * bindOfficeService on a background thread and returns ERR_CONNECTION_PENDING, so the caller must
 * retry. mCurrentState, mWPSService and mIsBound are shared by the binder thread, the connection
 * callbacks, the binding thread and LoadDocThread. For confidential off-disk documents, save and
 * open callbacks are suppressed and the local file is deleted after the open attempt.
 */
package com.evtania.app.office.wps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

import com.evtania.app.office.wps.params.WPSDocumentParameters;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.Params;
import com.evtania.app.support.WPSOfficeAgent;
import com.evtania.app.support.appcompat.SerializableSessionId;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此服务绑定WPS应用。
 */
public class RHOfficeService
        extends Service {

    /**
     * ERR_NO_CONNECTION is only the starting value of mCurrentState, so -1 returned from
     * openDocument always means ERR_PERSONAL_EDITION.
     */
    public static final int CONNECTED = 0;//连接WPS服务
    public static final int OK = 1;
    public static final int ERR_NO_CONNECTION = -1;//WPS服务连接异常：未连接
    public static final int ERR_PERSONAL_EDITION = -1;//WPS为个人版
    public static final int ERR_DISCONNECTED = -2;//WPS服务连接异常：连接断开
    public static final int ERR_CONNECTION_PENDING = -3;//WPS服务连接异常：连接未ready

    /**
     * One binder is returned to every client; clients in the same process cast it to
     * RHOfficeServiceBinder to reach this instance.
     */
    private final IBinder mBinder = new RHOfficeServiceBinder(this);
    private OfficeService mWPSService;
    /**
     * Set to CONNECTED or ERR_DISCONNECTED by bindOfficeService and by the connection callbacks.
     */
    private int mCurrentState = ERR_NO_CONNECTION;
    private ServiceConnection mWPSServiceConnection;
    private Callback mCallback;
    private Params mParams;
    /**
     * Set to true when the WPS service disconnects and cleared when it connects again.
     */
    private AtomicBoolean mConnectionFailedState = new AtomicBoolean();
    /**
     * Keeps registerWPSAppBroadcasts from registering the receiver twice, since both onCreate and
     * onBind call it.
     */
    private AtomicBoolean mBroadState = new AtomicBoolean();
    private boolean mIsBound;
    /**
     * Taken from the first SDK agent's edition in resolveOfficeServiceError; while true,
     * openDocument refuses at once.
     */
    private boolean mIsPersonal;

    /**
     * Save, close and connection events arrive on the receiver's thread, while the open event is
     * delivered from LoadDocThread.
     */
    public interface Callback {

        /**
         * 打开时
         *
         * @param path
         * @param fileType
         */
        void onReceiveOpenEventFromWPSApp(String path, Params.RawFileType fileType, Throwable err);

        /**
         * 保存时
         *
         * @param path
         * @param isSaveAs
         * @param isFromRecovery
         */
        void onReceiveSaveEventFromWPSApp(String path, boolean isSaveAs, boolean isFromRecovery);

        /**
         * 关闭时
         *
         * @param path
         */
        void onReceiveCloseEventFromWPSApp(String path);

        /**
         * 连接打开时
         *
         * @param path
         */
        void onReceiveConnectionOpenedEventFromWPSApp(String path);

        /**
         * 连接断开时
         *
         * @param path
         */
        void onReceiveConnectionClosedEventFromWPSApp(String path);
    }

    //文件监听器
    private BroadcastReceiver mFileEvtReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            //处理文件事件
            String action = intent.getAction();
            if (action != null) {
                Bundle bundle = intent.getExtras();
                if ("cn.wps.moffice.broadcast.AfterSaved".equals(action)) {
                    boolean isSaveAs = false;
                    String currentPath = null;
                    boolean isFromRecovery = false;
                    if (bundle != null) {
                        isSaveAs = bundle.getBoolean("SaveAs", false);
                        currentPath = bundle.getString("CurrentPath");
                        // For example, a path containing ".../file/.recovery/a.docx" is flagged as
                        // a recovery save.
                        if (null != currentPath)
                            isFromRecovery = currentPath.contains("/file/.recovery/");
                    }
                    // Save events are dropped for confidential off-disk documents, while close
                    // events below are still delivered.
                    if (null != mCallback && !isConfidentialDocument()) {
                        mCallback.onReceiveSaveEventFromWPSApp(currentPath, isSaveAs, isFromRecovery);
                    }

                } else if ("cn.wps.moffice.broadcast.AfterClosed".equals(action)) {
                    String currentPath = null;
                    if (bundle != null) {
                        currentPath = bundle.getString("CurrentPath");
                    }
                    if (null != mCallback) {
                        mCallback.onReceiveCloseEventFromWPSApp(currentPath);
                    }

                } else if ("com.kingsoft.writer.home.key.down".equals(action)) {
                    Log.e("OfficeKit", "Kingsoft Writer says the device home key pressed");

                } else if ("cn.wps.moffice.agent.connected".equals(action)) {
                    String currentPath = null;
                    // An agent broadcast without extras produces no callback at all.
                    if (bundle != null) {
                        boolean isConnected = bundle.getBoolean("AgentState", false);
                        currentPath = bundle.getString("CurrentPath");
                        // Falls back to the path of the document last passed to openDocument when
                        // WPS sends no path.
                        if (null == currentPath && null != mParams) {
                            currentPath = mParams.getDocumentLocalAddress();
                        }
                        if (null != mCallback) {
                            if (isConnected) {
                                Log.d("OfficeKit", "Agent connected by wps app.");
                                mCallback.onReceiveConnectionOpenedEventFromWPSApp(currentPath);

                            } else {
                                Log.e("OfficeKit", "Agent connection failed.");
                                mCallback.onReceiveConnectionClosedEventFromWPSApp(currentPath);
                            }
                        }
                    }
                }
            }
        }
    };

    private void registerWPSAppBroadcasts() {
        if (mBroadState.get()) return;
        IntentFilter filter = new IntentFilter("cn.wps.moffice.broadcast.AfterSaved");
        filter.addAction("cn.wps.moffice.broadcast.AfterClosed");
        filter.addAction("com.kingsoft.writer.home.key.down");
        filter.addAction("cn.wps.moffice.agent.connected");
        registerReceiver(mFileEvtReceiver, filter);
        mBroadState.set(true);
    }

    /**
     * Has no guard, so it relies on onCreate having registered the receiver.
     */
    private void unregisterWPSAppBroadcasts() {
        unregisterReceiver(mFileEvtReceiver);
        mBroadState.set(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Connecting starts as soon as a client binds, so the WPS service may be ready by the
        // first openDocument.
        resolveOfficeServiceError();
        registerWPSAppBroadcasts();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WPS binding is released before the receiver is unregistered and the service goes
        // away.
        unbindOfficeService();
        unregisterWPSAppBroadcasts();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerWPSAppBroadcasts();
    }

    /**
     * Shares the service monitor with bindOfficeService; errors from unbindService are swallowed,
     * and the state is reset in every case.
     */
    private synchronized void unbindOfficeService() {
        try {
            if (mIsBound && null != mWPSServiceConnection) unbindService(mWPSServiceConnection);
        } catch (Throwable t) {
            // do nothing
        }
        mIsBound = false;
        mWPSService = null;
    }

    /**
     * Runs on the thread started by resolveOfficeServiceError and holds the service monitor
     * throughout: it wakes WPS, waits, then binds with retries, which can take more than ten
     * seconds.
     */
    private void bindOfficeService() {
        synchronized (this) {
            // A new connection object is created per attempt; its callbacks update the shared
            // fields whenever WPS connects or drops.
            mWPSServiceConnection = new ServiceConnection() {

                public void onServiceConnected(ComponentName name, IBinder service) {
                    mWPSService = OfficeService.Stub.asInterface(service);
                    mCurrentState = CONNECTED;
                    if (mConnectionFailedState.get())
                        mConnectionFailedState.set(false);
                }

                public void onServiceDisconnected(ComponentName name) {
                    mWPSService = null;
                    mCurrentState = ERR_DISCONNECTED;
                    if (!mConnectionFailedState.get())
                        mConnectionFailedState.set(true);
                }
            };

            // Any earlier binding is released before the new attempt; the call re-enters the
            // monitor already held.
            unbindOfficeService();
            try {
                Intent startIntent = new Intent();
                // Starts WPS pro silently in the background; a failure is only logged and binding
                // still proceeds.
                startIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.second_dev.StartAppActivity");
                startIntent.setAction("cn.wps.moffice.second_dev.StartApp");
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);//后台静默启动
            } catch (Throwable e) {
                Log.e("OfficeKit", "后台启动WPS失败！", e);
            }

            //等待WPS服务启动广播 wait and notify
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if ("cn.wps.moffice.service.startup".equals(intent.getAction())) {
                        synchronized (this) {
                            notifyAll();
                        }
                    }
                }

            };

            registerReceiver(broadcastReceiver, new IntentFilter("cn.wps.moffice.service.startup"));

            Intent intent = new Intent();
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.MOfficeWakeActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Gives WPS up to 500 ms to start before the service is started and bound.
            synchronized (this) {
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            unregisterReceiver(broadcastReceiver);
            // bindService
            Intent serviceIntent = new Intent("cn.wps.moffice.service.OfficeService");
            serviceIntent.setPackage("com.kingsoft.moffice_pro");
            serviceIntent.putExtra("DisplayView", true);
            // Starting the service explicitly, as well as binding, lets it run apart from this
            // binding.
            startService(serviceIntent);
            int tries = 0;
            boolean isWPSOfficeServiceBinded = false;
            // Up to 10 attempts, 1 second apart while bindService returns false; an interrupt
            // stops the retries early.
            while (tries < 10) {
                isWPSOfficeServiceBinded = bindService(serviceIntent, mWPSServiceConnection, Context.BIND_AUTO_CREATE);
                if (!isWPSOfficeServiceBinded) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                } else {
                    break;
                }

                ++tries;
            } // end while
            // A true result only means the bind was accepted; mWPSService stays null until
            // onServiceConnected, which is why openDocument checks both.
            mIsBound = isWPSOfficeServiceBinded;
            mCurrentState = isWPSOfficeServiceBinded ? CONNECTED : ERR_DISCONNECTED;

        }

    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns OK once the load thread starts; the real outcome arrives through
     * onReceiveOpenEventFromWPSApp. It replaces mParams and mCallback, so only the latest
     * document's confidential flag and callback apply.
     */
    public int openDocument(Params params, WPSDocumentParameters documentParameters, Intent intent,
                            SerializableSessionId sessionId, Callback callback) {
        if (mIsPersonal) {
            return ERR_PERSONAL_EDITION;
        }
        if (mCurrentState == CONNECTED && null != mWPSService) {
            //On WPS Service connected
        } else {
            // Binding happens on a new thread, so this call doesn't wait for it and the check
            // below may still fail.
            resolveOfficeServiceError();
            if (mCurrentState != CONNECTED || null == mWPSService)
                return ERR_CONNECTION_PENDING;

        }
        this.mParams = params;
        mCallback = callback;
        new LoadDocThread(this, params, documentParameters, intent).start();
        return OK;
    }

    /**
     * With no SDK agents, mIsPersonal keeps its previous value; a personal edition never triggers
     * binding.
     */
    public void resolveOfficeServiceError() {
        DocumentsCompatAgent[] agents = DocumentsLibrary.getInstance().getSDKInstances();
        if (null != agents && agents.length > 0) {
            mIsPersonal = WPSOfficeAgent.WPSAppEdition.PERSONAL == agents[0].getWPSAppEdition();
            if (mIsPersonal) return;
        }

        //未绑定且WPS服务为空时，在后台线程中绑定WPS服务
        if (!mIsBound && null == mWPSService) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bindOfficeService();
                }
            }).start();
        }
    }

    public OfficeService getWPSOfficeService() {
        return mWPSService;
    }

    /**
     * Copies path, type and source out of params at construction, so the load uses those values
     * whatever later calls do to mParams.
     */
    class LoadDocThread
            extends Thread {

        final Context context;
        final String path;
        final WPSDocumentParameters parameters;
        final Intent intent;
        final Params.RawFileType type;
        final Params.SourceType source;

        LoadDocThread(Context context, Params params, WPSDocumentParameters documentParameters, Intent intent) {
            super();
            this.context = context;
            this.path = params.getDocumentLocalAddress();
            this.parameters = documentParameters;
            this.intent = intent;
            this.type = params.getRawFileType();
            this.source = params.getSourceType();
        }

        public void run() {
            Throwable err = null;
            try {
                // The service can drop between openDocument's check and this point; the caller
                // then gets ServiceNotReadyException through the open callback.
                if (mWPSService == null) {
                    // if not connected, re-request connection
                    resolveOfficeServiceError();
                    // then, post onOpen Event
                    postOnWPSDocumentOpened(path, type, new ServiceNotReadyException());
                    return;
                }

                // A NEW source creates a document at path; any other source opens the existing
                // file there.
                final boolean isNewDocument = (Params.SourceType.NEW == this.source);
                switch (this.type) {
                    case WORD:
                    case WORD_X: {
                        Document document = isNewDocument ?
                                mWPSService.newDocument(path, intent) : mWPSService.openWordDocument(path, "", intent);
                        onDocumentOpened(document);
                        break;
                    }

                    case POWER_POINT:
                    case POWER_POINT_X: {
                        Presentation presentation = isNewDocument ?
                                mWPSService.newPresentation(path, intent) : mWPSService.openPresentation(path, "", intent);
                        onPresentationOpened(presentation);
                        break;
                    }

                    case EXCEL:
                    case EXCEL_X: {
                        Workbook workbook = isNewDocument ?
                                mWPSService.newWorkbook(path, intent) : mWPSService.getWorkbooks().openBookEx(path, "", intent);
                        onWorkBookOpened(workbook);
                        break;
                    }

                    // Other file types open nothing and are reported with a null error.
                    default: {
                        break;
                    }

                }// end switch
            } catch (RemoteException e) {
                err = e;
            }
            // Reached after the switch or a RemoteException; a null err means the open succeeded.
            postOnWPSDocumentOpened(path, type, err);

        }// end run() block

        /**
         * Only Word parameters with open-in-view "EditMode2" switch on ink-finger mode, and pen
         * mode too if requested; a RemoteException here is printed and not passed to the callback.
         */
        private void onDocumentOpened(Document document) {
            if (null == parameters) return;
            if (parameters instanceof WPSWordParameters) {
                WPSWordParameters wordParams = (WPSWordParameters) parameters;
                if ("EditMode2".equals(wordParams.getOpenInView())) {
                    try {
                        document.toggleInkFinger();
                        if (wordParams.isUsePenMode()) {
                            document.toggleToPen();
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void onPresentationOpened(Presentation presentation) {
        }

        private void onWorkBookOpened(Workbook workbook) {
        }
    }

    /**
     * For a confidential off-disk document the open callback is skipped and the local file at path
     * is deleted, whether the open succeeded or failed.
     */
    private void postOnWPSDocumentOpened(String path, Params.RawFileType type, Throwable err) {
        if (isConfidentialDocument()) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        } else {
            if (null != mCallback) {
                mCallback.onReceiveOpenEventFromWPSApp(path, type, err);
            }
        }
    }

    /**
     * Reads the Params from the latest openDocument; false before any document is opened.
     */
    private boolean isConfidentialDocument() {
        return null != mParams && mParams.isConfidentialDocumentAndOffDisk();
    }

}
