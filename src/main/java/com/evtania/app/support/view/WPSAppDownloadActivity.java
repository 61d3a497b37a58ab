/*
 * Downloads an APK from a caller-supplied http address into the app's external download folder, or
 * its cache folder, and then hands the file to the install service. Overridden hooks of the
 * loading-activity base split the work. beforeTaskInternal reads and checks the arguments.
 * performTaskInternal builds the request, starts it and reports progress. The completion callback
 * then installs on the UI thread and listens for local broadcasts. The address, params, headers
 * and fields survive recreation through the saved-state bundle. Failures, cancellation and a
 * pending install are announced through InternalIntents broadcasts, each with a new
 * RuntimeSessionId.
 */
package com.evtania.app.support.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtania.app.R;
import com.evtania.app.networking.NetworkingLib;
import com.evtania.app.networking.common.ANRequest;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interfaces.DownloadListener;
import com.evtania.app.networking.interfaces.DownloadProgressListener;
import com.evtania.app.office.RHAppInstallService;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.view.loading.TaskLoadingActivity;

import java.io.File;

import okhttp3.Headers;

/**
 * 本活动从指定的 url 下载 WPSOffice 应用。
 * <P> 下载文件保存到应用自己的下载目录中，下载完成后开始安装。
 */
public class WPSAppDownloadActivity extends TaskLoadingActivity {
    private static final String TAG = "示例应用";
    /**
     * Timestamp that names the downloaded file, so a value of 123 gives moffice_123.apk. It is
     * reset in beforeTaskInternal, and performTaskInternal and performInstallApk use that same
     * value to find the same file.
     */
    private long invokeTime;
    private Params params;
    private CustomFields headers;
    private CustomFields fields;
    private String address;
    /**
     * Null until performTaskInternal builds it. It is kept so that cancelTaskInternal can cancel a
     * running download.
     */
    private ANRequest anRequest;
    /**
     * Set only once installation starts. cancelTaskInternal unregisters it when it is non-null.
     */
    private BroadcastReceiver mSDKMessageReceiver;

    public WPSAppDownloadActivity() {
        super();
        invokeTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // invokeTime is not saved. A recreated activity gets a new value from its constructor and
        // so derives a different file name.
        outState.putString("address", address);
        outState.putParcelable("params", params);
        outState.putParcelable("fields", fields);
        outState.putParcelable("headers", headers);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        address = savedInstanceState.getString("address");
        params = savedInstanceState.getParcelable("params");
        fields = savedInstanceState.getParcelable("fields");
        headers = savedInstanceState.getParcelable("headers");
    }

    @Override
    protected String getMessageOnRunning() {
        return getString(R.string.rhmo_wps_app_downloading);
    }

    @Override
    protected String getWarningMessageOnCancel() {
        return null;
    }

    @Override
    protected boolean beforeTaskInternal(Bundle arguments) {
        this.params = arguments.getParcelable("params");
        this.headers = arguments.getParcelable("headers");
        this.fields = arguments.getParcelable("fields");
        this.address = arguments.getString("address");

        //强制以当前时间为基础，作为文件的信息基准点
        invokeTime = System.currentTimeMillis();

        boolean ready = address != null && address.trim().length() > 0 && address.startsWith("http");

        // A rejected address gets its failure broadcast here, and returning false reports the
        // problem to the base.
        if (!ready) {
            //地址无效，通知下载失败
            InternalIntents.broadcast(this,
                    InternalEventType.TypeName.WPS_APP_DOWNLOAD_FAILED, null, new RuntimeSessionId());
        }

        return ready;
    }

    /**
     * 获取文件的保存路径
     */
    private File getDownloadFolder() {
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so the cache
        // directory takes over.
        return folder != null ? folder : getCacheDir();
    }

    /**
     * 根据调用时间生成文件名
     */
    private String getDownloadFileName() {
        return "moffice_" + invokeTime + ".apk";
    }

    private File getDownloadFile() {
        return new File(getDownloadFolder(), getDownloadFileName());
    }

    @Override
    protected void performTaskInternal() {
        File target = getDownloadFile();
        // A file with the same name is removed first so the download starts from an empty target.
        if (target.exists()) {
            //强制删除上一次的旧文件
            target.delete();
        }

        // The library receives the folder and the file name separately and writes the file there.
        ANRequest.DownloadBuilder download = NetworkingLib
                .download(address, target.getParent(), target.getName());

        //添加 http 请求头
        if (headers != null && headers.size() != 0) {
            // Null or empty header sets are skipped, and the others are converted with
            // toQueryParams.
            download.addHeaders(headers.toQueryParams());
        }
        //添加 http 请求字段
        if (fields != null && fields.size() != 0) {
            download.addQueryParameter(fields.toQueryParams());
        }

        anRequest = download.build();
        anRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Byte counts go straight to the base's progress display.
                notifyTaskProgress(bytesDownloaded, totalBytes);
            }
        });

        anRequest.startDownload(new DownloadListener() {
            // runOnUiThread makes performInstallApk run on the UI thread, whichever thread
            // delivers this callback.
            @Override
            public void onDownloadComplete(Headers headers) {
                //下载完成，开始安装应用
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        performInstallApk();
                    }
                });
            }

            @Override
            public void onError(ANError anError) {
                // The download-failed broadcast goes out for every error, including cancellation.
                InternalIntents.broadcast(WPSAppDownloadActivity.this,
                        InternalEventType.TypeName.WPS_APP_DOWNLOAD_FAILED, null, new RuntimeSessionId());

                final String reason = anError.getErrorDetail();
                // An error whose detail is "requestCancelledError" is only logged. Any other error
                // cancels the task with the download-failed message.
                if ("requestCancelledError".equals(reason)) {
                    Log.d(TAG, "任务失败或已取消!");
                } else {
                    cancelTask(getString(R.string.rhmo_wps_app_download_failed));
                }
            }
        });
    }

    @Override
    protected void cancelTaskInternal() {
        // The error message is set before the request is cancelled and the receiver is removed.
        setErrorMessage(getString(R.string.rhmo_wps_app_download_failed));
        if (anRequest != null) {
            anRequest.cancel(true);
        }

        if (mSDKMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKMessageReceiver);
        }

        // The Handler is bound to the calling thread's looper. One second later it reports the
        // cancellation to the base and broadcasts the install-failed event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyTaskCanceled();

                emitInstallFailedEvent();
            }
        }, 1000);
    }

    @Override
    protected void closeInternal() {
        // Closing is handled as a cancellation with a fixed reason string.
        cancelTask("用户取消");
    }

    private void performInstallApk() {
        // The receiver is registered before installApp is called, so an installing event sent
        // during installation can be received.
        registerInstallCallback();

        File target = getDownloadFile();
        if (target.exists()) {
            setMessage(getString(R.string.rhmo_wps_app_installing));
            RHAppInstallService.installApp(this, target);
        } else {
            // If the downloaded file is gone, the task ends as canceled with the install-failed
            // message, and the failure is broadcast.
            notifyTaskCanceled(getString(R.string.rhmo_wps_app_install_failed));

            emitInstallFailedEvent();
        }
    }

    /**
     * 监听 MOffice 安装的通知消息
     */
    private void registerInstallCallback() {
        mSDKMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {
                    final InternalEventType event = intent.getParcelableExtra("PostEvent");
                    if (event != null) {
                        final InternalEventType.TypeName eventTypeName = event.getTypeName();

                        final SerializableSessionId sessionId = intent.getParcelableExtra("SessionId");
                        // Only events that carry a RuntimeSessionId are acted on. Of those, only
                        // WPS_APP_INSTALLING does anything, and other types fall through.
                        if (eventTypeName != null && sessionId != null && sessionId instanceof RuntimeSessionId) {

                            switch (eventTypeName) {
                                case WPS_APP_INSTALLING:
                                    //应用安装中
                                    cancelOnInstallPending();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        };

        // Only local broadcasts with the action "event.mo.internal" reach the receiver.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mSDKMessageReceiver, new IntentFilter("event.mo.internal"));
    }

    private void cancelOnInstallPending() {
        // Once installation is under way, the task counts as complete, and other listeners are
        // told the install is pending.
        notifyTaskComplete();

        InternalIntents.broadcast(this, InternalEventType.TypeName.WPS_APP_INSTALL_PENDING,
                null, new RuntimeSessionId());
    }

    private void emitInstallFailedEvent() {
        InternalIntents.broadcast(this,
                InternalEventType.TypeName.WPS_APP_INSTALL_FAILED,
                null, new RuntimeSessionId());
    }

}
