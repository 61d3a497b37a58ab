/*
 * Downloads one document for a session, checks it, decrypts it when asked, and reports each stage
 * as an internal broadcast tagged with the session id. beforeTaskInternal reads the arguments,
 * makes up a name when none is given, and broadcasts DOWNLOAD_START only when the required values
 * are present. performTaskInternal then sets the networking library's timeouts from the session
 * and starts a tagged download. Progress, completion, checksum or decryption failure and network
 * errors each produce a broadcast. cancelTaskInternal marks the task canceled before it
 * force-cancels the tagged request, so an onError that arrives afterwards reports
 * DOWNLOAD_CANCELED rather than DOWNLOAD_FAILED.
 */
package com.evtania.app.view.loading;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evtania.app.R;
import com.evtania.app.networking.NetworkingLib;
import com.evtania.app.networking.common.Priority;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interfaces.DownloadListener;
import com.evtania.app.networking.interfaces.DownloadProgressListener;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.DocumentDataProvider;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.event.DocumentDownloadCompleteEvent;
import com.evtania.app.support.internal.event.DocumentDownloadFailedEvent;
import com.evtania.app.support.internal.event.DocumentDownloadProgressEvent;
import com.evtania.app.support.internal.event.DocumentDownloadStartEvent;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.DocumentDataProviderUtils;
import com.evtania.app.utils.MD5Utils;
import org.apache.commons.lang3.RandomStringUtils;
import com.evtania.app.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

public class FileDownloadingTaskActivity extends TaskLoadingActivity {

    private String downloadURL;
    private String fileName;
    /**
     * When false, the stored file is named by the MD5 of fileName rather than fileName itself.
     */
    private boolean keepOriginalName;
    private String fileSuffix;
    private String callbackType;
    private Parcelable callbackParams;
    //参考InternalEventType.TypeName, 如DOWNLOAD_COMPLETE
    private String completeEventName = InternalEventType.TypeName.DOWNLOAD_COMPLETE.name();
    /**
     * Passed with every broadcast, and also used to look up the session's SDK agent for timeouts.
     */
    private SerializableSessionId sessionId;
    private CustomFields headers;
    /**
     * Set fresh in each performTaskInternal and used by forceCancel to find the request; it is
     * null before the download starts.
     */
    private String operationTAG;
    /**
     * Set only in cancelTaskInternal and read in onError to choose between the canceled and failed
     * events.
     */
    private boolean mCanceled;


    @Override
    protected String getMessageOnRunning() {
        return getString(R.string.rhmo_downloading);
    }

    @Override
    protected boolean beforeTaskInternal(Bundle arguments) {
        // Null arguments return false at once, with no start broadcast.
        if(arguments != null) {
            downloadURL = arguments.getString("downloadURL");
            fileName = arguments.getString("fileName");
            keepOriginalName = arguments.getBoolean("keepOriginalName", false);
            // The default of "" also applies when a null is stored under the key, so later
            // concatenations never produce the text "null".
            fileSuffix = arguments.getString("fileSuffix", "");
            sessionId = arguments.getParcelable("sessionId");
            headers = arguments.getParcelable("headers");
            callbackParams = arguments.getParcelable("callbackParams");
            callbackType = arguments.getString("callbackType");
            // Later passed to TypeName.valueOf, so it must exactly match a constant name or that
            // call throws IllegalArgumentException.
            completeEventName= arguments.getString("callbackEventName",
                    InternalEventType.TypeName.DOWNLOAD_COMPLETE.name());
        } else {
            return false;
        }

        //若文件名为空，生成
        if(fileName == null || fileName.trim().length() == 0) {
            // For example, with suffix ".pdf" the name becomes 12 random letters and digits
            // followed by ".pdf".
            fileName = RandomStringUtils.random(12, true, true) + fileSuffix;
        }
        // headers and fileSuffix are optional, while the other four values must be present for the
        // task to be valid.
        boolean valid =
                sessionId != null
                        && callbackParams != null
                        && callbackType != null
                        && StringUtils.valid(downloadURL, fileName);
        //广播下载开始
        if(valid) {
            InternalIntents.broadcastSync(this,
                    InternalEventType.TypeName.DOWNLOAD_START,
                    new DocumentDownloadStartEvent(downloadURL),
                    sessionId);
        }
        return valid;
    }

    @Override
    protected void performTaskInternal() {
        setMessage(getString(R.string.rhmo_downloading));

        // A millisecond timestamp, so the tag identifies this request in the networking queue for
        // forceCancel.
        operationTAG = "Task_" + System.currentTimeMillis();

        final String storeDir = AppStorages.of(this).getDownloadFolderPath();

        // For example, with keepOriginalName false, fileName "report" and suffix ".pdf", the file
        // is md5("report") + ".pdf" in the download folder.
        final String baseName = keepOriginalName ? fileName : MD5Utils.md5(fileName);
        final String downloadFileName = baseName + fileSuffix;

        final File target = new File(storeDir, downloadFileName);
        // A leftover file with the same name is removed before downloading, and the result of
        // delete is not checked.
        if(target.exists()) {
            target.delete();
        }

        //重新定义网络库，传递超时配置信息
        DocumentsCompatAgent sdkAgent = DocumentsLibrary.getInstance().getSDKInstance(sessionId);
        // With no agent for this session the library is not re-initialized and keeps its earlier
        // client.
        if(sdkAgent != null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(sdkAgent.getNetworkingConnectTimeout(), TimeUnit.SECONDS)
                    .readTimeout(sdkAgent.getNetworkingReadTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(sdkAgent.getNetworkingWriteTimeout(), TimeUnit.SECONDS).build();
            NetworkingLib.initialize(getApplicationContext(), client);
        }

        NetworkingLib.download(downloadURL, storeDir, downloadFileName)
                .setTag(operationTAG) //请求的Tag，用于在任务队里中查找该请求
                .addHeaders(headers != null ? headers.toQueryParams() : null)
                .setPriority(Priority.MEDIUM) //任务队列中请求的优先级
                .doNotCacheResponse()
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Goes through the overridden notifyTaskProgress, so each update also
                        // becomes a DOWNLOAD_PROGRESS broadcast.
                        notifyTaskProgress(bytesDownloaded, totalBytes);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete(Headers headers) {
                        // This variable may be replaced below by the decrypted file, and whichever
                        // file it holds at the end goes into the complete event.
                        File localFile = new File(storeDir, downloadFileName);

                        //文件下载完毕且通用传参参数校验通过，绑定文件下载地址
                        boolean encrypted = false;
                        // Only Params callbacks receive the local path and the encryption flag;
                        // any other Parcelable leaves encrypted false, so no decryption runs.
                        if(callbackParams != null
                                && callbackParams instanceof Params) {
                            ((Params) callbackParams)
                                    .setDocumentLocalAddress(localFile.getAbsolutePath());
                            encrypted = ((Params)callbackParams).isEncryptedFile();
                        }

                        //下载完后校验MD5值
                        String msgDigest = headers.get("Content-Checksum");
                        if (TextUtils.isEmpty(msgDigest)) {
                            msgDigest = headers.get("Content-Hash");
                            if (TextUtils.isEmpty(msgDigest)) {
                                msgDigest = headers.get("Hash");
                            }
                        }
                        Log.v("文档组件", "Downloaded file checksum: " + msgDigest);
                        if(!TextUtils.isEmpty(msgDigest)) {
                            // On a mismatch, a code 206 failure event is sent with the target
                            // path, and the complete broadcast and notifyTaskComplete are skipped
                            // by the return.
                            if(!MD5Utils.checkMD5(msgDigest, localFile)) {
                                InternalIntents.broadcastSync(FileDownloadingTaskActivity.this,
                                        InternalEventType.TypeName.DOWNLOAD_FAILED,
                                        new DocumentDownloadFailedEvent(206, target.getAbsolutePath(), "文件完整性校验失败", null),
                                        sessionId);
                                //延迟2s后取消任务
                                CANCEL_DELAY_MILLIS = 2 * 1000L;
                                cancelTask(getString(R.string.rhmo_download_checksum_failed));
                                return;
                            }
                        }

                        //若文件需要解密
                        if(encrypted) {
                            // The response headers as a multimap, given to each provider so it can
                            // decide whether it accepts the file.
                            Map<String, List<String>> headerFields = headers.toMultimap();

                            Exception decryptError = null;
                            // Stays true unless a provider is found and decoding finishes, so
                            // having no matching provider is reported the same way as an
                            // exception.
                            boolean decryptFailed = true;
                            try {
                                //加密文档模块
                                List<Class<? extends DocumentDataProvider>>
                                        decodeImplementationList = DocumentsLibrary.getInstance()
                                        .queryEncryptedDocumentProviders(FileDownloadingTaskActivity.this);
                                DocumentDataProvider provider = null;
                                if(decodeImplementationList != null && !decodeImplementationList.isEmpty()) {
                                    // Providers are tried in list order and the first whose
                                    // instance accepts is used; newInstance needs an accessible
                                    // no-argument constructor, and a failure there lands in the
                                    // catch.
                                    for(Class<? extends DocumentDataProvider> clazz : decodeImplementationList) {
                                        DocumentDataProvider instance = clazz.newInstance();
                                        if(instance.isAssignableFor(downloadURL,
                                                FileDownloadingTaskActivity.this.headers != null
                                                        ? FileDownloadingTaskActivity.this.headers.toQueryParams() : null,
                                                headerFields,
                                                Params.DataType.ENCRYPTED_FILE,
                                                DocumentDataProvider.CallbackType.DOWNLOAD)) {
                                            provider = instance;
                                            break;
                                        }
                                    }
                                }

                                if(provider != null) {
                                    File locationFileEncoded = localFile;
                                    //解密后文件的路径
                                    localFile = new File(
                                            locationFileEncoded.getParent(),
                                            baseName + "_decrypted" + FileDownloadingTaskActivity.this.fileSuffix);
                                    if(localFile.exists()) {
                                        localFile.delete();
                                    }

                                    final FileInputStream inputStream = new FileInputStream(locationFileEncoded);
                                    final FileOutputStream outputStream = new FileOutputStream(localFile);
                                    //调用文档解码器
                                    DocumentDataProviderUtils.decode(provider, inputStream, outputStream);
                                    outputStream.flush();

                                    decryptFailed = false;
                                }
                            } catch (Exception e) {
                                // Any exception from lookup, instantiation or decoding is kept and
                                // attached to the failure event.
                                decryptError = e;
                            }
                            if(decryptFailed) {
                                // Decryption failure uses code 207, which keeps it apart from the
                                // checksum failure above.
                                InternalIntents.broadcastSync(FileDownloadingTaskActivity.this,
                                        InternalEventType.TypeName.DOWNLOAD_FAILED,
                                        new DocumentDownloadFailedEvent(207, target.getAbsolutePath(), "文件解密失败", decryptError),
                                        sessionId);
                                //延迟2s后取消任务
                                CANCEL_DELAY_MILLIS = 2 * 1000L;
                                cancelTask("文件解密失败");
                                return;
                            } else {
                                Log.v("文档组件", "文档已解密");
                            }
                        }

                        //广播文件下载结束，回调给业务流程
                        InternalIntents.broadcastSync(FileDownloadingTaskActivity.this,
                                InternalEventType.TypeName.valueOf(completeEventName),
                                new DocumentDownloadCompleteEvent(localFile, callbackParams, callbackType),
                                sessionId);
                        //通知任务完成
                        notifyTaskComplete();
                    }

                    @Override
                    public void onError(ANError anError) {
                        InternalEventType.TypeName eventTypeName = InternalEventType.TypeName.DOWNLOAD_FAILED;
                        DocumentDownloadFailedEvent errorEvent;
                        // After a user cancel, the event is DOWNLOAD_CANCELED with code -1
                        // whatever error the library reports.
                        if(mCanceled) {
                            eventTypeName = InternalEventType.TypeName.DOWNLOAD_CANCELED;
                            errorEvent = new DocumentDownloadFailedEvent(-1, target.getAbsolutePath(), "request cancelled", null);
                        } else {
                            errorEvent = new DocumentDownloadFailedEvent(anError.getErrorCode(), target.getAbsolutePath(), anError.getMessage(), anError.getCause());
                        }

                        //广播下载失败事件消息
                        InternalIntents.broadcastSync(FileDownloadingTaskActivity.this,
                                eventTypeName,
                                errorEvent,
                                sessionId);


                        //当前下载失败且业务未取消导致的失败，取消文档打开或加载
                        boolean requestCancelledError = "requestCancelledError".equals(anError.getErrorDetail());
                        // A library error with detail "requestCancelledError" is only logged, and
                        // any other error cancels the task with the download-failed message.
                        if(requestCancelledError) {
                            Log.w("文档组件", "任务失败或已取消!");
                        } else {
                            cancelTask(getString(R.string.rhmo_download_failed));
                        }
                    }
                });
    }

    @Override
    protected void notifyTaskProgress(long downloaded, long total) {
        // Runs the base handling first, then broadcasts the same byte counts for the session.
        super.notifyTaskProgress(downloaded, total);
        InternalIntents.broadcastSync(FileDownloadingTaskActivity.this,
                InternalEventType.TypeName.DOWNLOAD_PROGRESS,
                new DocumentDownloadProgressEvent(downloaded, total),
                sessionId);
    }

    @Override
    protected void cancelTaskInternal() {
        // The flag must be set before forceCancel so that onError for the cancelled request sees
        // it.
        mCanceled = true;
        NetworkingLib.forceCancel(operationTAG);
        notifyTaskCanceled();
    }

    @Override
    protected void closeInternal() {
        // Closing the screen is handled exactly like cancelling: the request is stopped and
        // cancellation is reported.
        cancelTaskInternal();
    }


    @Override
    protected String getWarningMessageOnCancel() {
        return "取消下载以后文档将不会被打开";
    }
}
