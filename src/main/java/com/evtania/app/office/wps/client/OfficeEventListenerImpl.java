/*
 * Serves the office app's open, save and close callbacks, either from local files or, for file
 * names starting with "scf@", from a document session kept in the local database. For such names
 * onOpenFile looks up the DocumentSession by the id embedded in the name, downloads the bytes over
 * HTTP, decodes them with a matching DocumentDataProvider when the session's data type is
 * ENCRYPTED_STREAM, and streams the result to the office app. onSaveFile later uses the same
 * documentSession field to read the edited bytes, encode them if needed and upload them on a
 * background task, and onCloseFile clears that field. Progress and outcomes are posted to the main
 * thread as internal broadcasts.
 */
package com.evtania.app.office.wps.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.AllowChangeCallBack;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;
import cn.wps.moffice.client.ViewType;

import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.office.wps.event.WPSDocumentOnOpenEvent;
import com.evtania.app.office.wps.event.WPSDocumentOnOpenFailedEvent;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.DocumentDataProvider;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.event.DocumentDownloadCompleteEvent;
import com.evtania.app.support.internal.event.DocumentDownloadErrorEvent;
import com.evtania.app.support.internal.event.DocumentDownloadFailedEvent;
import com.evtania.app.support.internal.event.DocumentDownloadProgressEvent;
import com.evtania.app.support.internal.event.DocumentDownloadStartEvent;
import com.evtania.app.support.internal.event.DocumentUploadFailedEvent;
import com.evtania.app.utils.ConfidentialUtils;
import com.evtania.app.utils.DocumentDataProviderUtils;
import com.evtania.app.vm.DocumentSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Binder stub whose callbacks run on binder threads, so the documentSession field is written by
 * onOpenFile and onCloseFile but read by onSaveFile and by runnables running later on the main
 * thread.
 */
public class OfficeEventListenerImpl extends OfficeEventListener.Stub {

    /**日志标签*/
    public static final String TAG = "ExampleSoft";

    /**所属的 MOfficeClientService 实例*/
    protected MOfficeClientService service;

    /**内部缓冲大小*/
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Session of the scf@ document opened most recently; null before the first such open, after a
     * lookup that found no single match, and after onCloseFile.
     */
    private DocumentSession documentSession;

    public OfficeEventListenerImpl(MOfficeClientService service) {
        this.service = service;
    }

    /**
     * Returns a session only when exactly one row matches the id; zero or several matches both
     * give null, as does a null service, and a new SQLitDbHelper is created on every call.
     */
    private DocumentSession queryDocumentSession(String openId) {
        if (service != null) {
            Context context = service.getApplicationContext();
            SQLitDbHelper sqLitDbHelper = new SQLitDbHelper(context);
            List<DocumentSession> documentSessions = sqLitDbHelper.getDocumentSessionDbHelper().queryByFileId(openId);
            if (documentSessions.size() == 1) {
                return documentSessions.get(0);
            }
        }
        return null;
    }

    /**
     * 打开文件回调。保密文档（文件名以 scf@ 开头）从服务器下载（必要时解密）后写入 outputStream，
     * 其余文档直接读取本地文件。
     *
     * @param filePath 文件路径。
     * @param outputStream 数据输出流。
     *
     * @see cn.wps.moffice.client.OfficeOutputStream
     */
    @Override
    public int onOpenFile(String filePath, OfficeOutputStream outputStream) throws RemoteException {
        File file = new File(filePath);
        //根据文件名判断当前文档是否是保密文档
        String fileName = file.getName();
        if (fileName.startsWith("scf@")) {
            // The local file is deleted whatever the session lookup below returns.
            file.delete();
            String fileOpenId = fileName.substring(4);
            fileOpenId = fileOpenId.substring(0, fileOpenId.lastIndexOf("."));
            //根据 openId 查询数据库缓存数据
            documentSession = queryDocumentSession(fileOpenId);
            if (documentSession != null) {
                String downloadUrl;
                String dataType;
                downloadUrl = documentSession.getServerPath();
                dataType = documentSession.getDataType();
                // Only the ENCRYPTED_STREAM data type is decoded; any other value, null included,
                // passes the downloaded bytes through unchanged.
                boolean isEncryptedStream = Params.DataType.ENCRYPTED_STREAM.name().equals(dataType);
                try {
                    // The start event is posted before connecting, so listeners get it even when
                    // the connection then fails.
                    onSCFDownloadStart(downloadUrl);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    httpURLConnection.setRequestProperty("charset", "UTF-8");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Any 2xx code counts as success; every other code goes to the else branch,
                    // which reports the code and response message as a download failure and
                    // returns -1.
                    if (responseCode >= 200 && responseCode < 300) {
                        long downloadedSize = 0;
                        long contentLength = httpURLConnection.getContentLength();
                        // getContentLength gives -1 when the length is unknown; an error event is
                        // posted but reading still goes on, and progress events then carry that
                        // value as the total.
                        if (contentLength < 1) {
                            onSCFDownloadError("download error: contentLength = " + contentLength);
                        }
                        DocumentDataProvider documentDataProvider = null;
                        if (isEncryptedStream) {
                            // 加密流根据下载地址和响应头匹配 DocumentDataProvider
                            Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                            // The provider is chosen from the server path and the response headers
                            // with no custom fields; with no match the open fails with -1 before
                            // any of the body is read.
                            documentDataProvider = findDataProvider(documentSession.getServerPath(), null, headerFields);
                            if (documentDataProvider == null) {
                                onSCFDownloadFailed(-1, filePath, "没有匹配的 DocumentDataProvider", null);
                                outputStream.close();
                                return -1;
                            }
                        }
                        InputStream in = httpURLConnection.getInputStream();
                        byte[] buffer = new byte[8192];
                        int bytesRead = 0;
                        long last = System.currentTimeMillis();
                        // The whole body is buffered in memory, so nothing reaches outputStream
                        // until the download, and any decoding, has finished.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while ((bytesRead = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                            downloadedSize += bytesRead;
                            // Progress is throttled to one event per more than 20 ms; chunks
                            // arriving every 5 ms, for example, give roughly one event per five
                            // chunks.
                            if ((System.currentTimeMillis() - last) > 20) {
                                onSCFDownloadProgress(downloadedSize, contentLength);
                                last = System.currentTimeMillis();
                            }
                        }
                        httpURLConnection.disconnect();
                        byte[] document = bos.toByteArray();
                        if (isEncryptedStream) {
                            ByteArrayOutputStream decodedDocumentOutputStream = new ByteArrayOutputStream();
                            DocumentDataProviderUtils.decode(documentDataProvider,
                                    new ByteArrayInputStream(document), decodedDocumentOutputStream);
                            document = decodedDocumentOutputStream.toByteArray();
                        }
                        outputStream.write(document, 0, document.length);
                        outputStream.close();
                        // A final progress event follows the write so the last byte count is
                        // reported even if the throttle skipped it; the complete and opened events
                        // are posted after it in that order.
                        onSCFDownloadProgress(downloadedSize, contentLength);
                        onSCFDownloadComplete(documentSession.getFileType());
                        // The opened event carries a fixed in-memory label as its path, since the
                        // bytes were handed over from memory.
                        onSCFOpened("内存数据(in-memory byte[])");
                    } else {
                        String errorMessage = httpURLConnection.getResponseMessage();
                        httpURLConnection.disconnect();
                        onSCFDownloadFailed(responseCode, filePath, errorMessage, null);
                        outputStream.close();
                        return -1;
                    }
                } catch(Exception e) {
                    onSCFOpenFailed(filePath, e);
                    outputStream.close();
                    return -1;
                }
            } else {
                // With no matching session the local file is read and a failure event is still
                // posted, and the method then returns 0 whatever the read returned.
                defaultReadFileContent(file, outputStream);
                onSCFDownloadFailed(-1, filePath, "invalid protocol", null);
            }
        } else {
            return defaultReadFileContent(file, outputStream);
        }
        // Reached only after a successful scf@ download or the no-session fallback.
        return 0;
    }

    /**
     * Instantiates each registered provider class through its no-arg constructor and returns the
     * first whose isAssignableFor accepts this URL, query params and headers for an
     * encrypted-stream download. Any exception, from the query, from instantiation or from a
     * provider, ends the search with null, because ddp is only set right before the break.
     */
    private DocumentDataProvider findDataProvider(String downloadUrl, CustomFields customFields,
                                                  Map<String, List<String>> headerFields) {
        DocumentDataProvider ddp = null;
        try {
            Context applicationContext = service.getApplicationContext();
            List providerClasses =
                    DocumentsLibrary.getInstance().queryEncryptedDocumentProviders(applicationContext);
            if (providerClasses != null && !providerClasses.isEmpty()) {
                // The raw list is cast to Class elements; a non-Class element throws
                // ClassCastException, which the catch below turns into no match.
                for (Class providerClass : (List<Class>) providerClasses) {
                    DocumentDataProvider documentDataProvider = (DocumentDataProvider) providerClass.newInstance();
                    if (documentDataProvider
                            .isAssignableFor(downloadUrl,
                                    customFields != null ? customFields.toQueryParams() : null,
                                    headerFields,
                                    Params.DataType.ENCRYPTED_STREAM, DocumentDataProvider.CallbackType.DOWNLOAD)) {
                        ddp = documentDataProvider;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ddp;
    }

    /**
     * 保存文件回调。保密文档的数据会上传到服务器，其余文档写入 filePath。
     *
     * @param inputStream 数据输入流。
     * @param filePath 文件路径。
     *
     * @return 返回0表示操作成功，返回负数表示操作失败。
     *
     * @see cn.wps.moffice.client.OfficeInputStream
     */
    @Override
    public int onSaveFile(OfficeInputStream inputStream, String filePath) throws RemoteException {
        // A null stream fails at once with -1.
        if (inputStream == null) { return -1; }
        File saveFile = new File(filePath);
        String fileName = saveFile.getName();
        if (fileName.startsWith("scf@")) {
            // An scf@ name is uploaded only while an open has left a session in place; after
            // onCloseFile, or after an open whose lookup found nothing, the edited bytes are
            // written to filePath like an ordinary file.
            if (documentSession != null && service != null) {
                try {
                    // The file at filePath is replaced with the warning text from
                    // ConfidentialUtils, so the edited content is not written to local disk; an
                    // IOException here is only printed and the upload below still runs.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    saveFile.createNewFile();
                    PrintWriter out = new PrintWriter(saveFile);
                    ConfidentialUtils.createWarning(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty array means failure: no matching encoder, a read or encode error, or a
                // document with no bytes; in each case -1 is returned and nothing is uploaded.
                byte[] documentData = writeContentToMemory(inputStream, documentSession);
                if (documentData != null && documentData.length > 0) {
                    // The task gets the session reference as it is now, so a later onCloseFile
                    // that clears the field does not affect an upload already started.
                    UploadConfidentialDocumentTask uploadTask = new UploadConfidentialDocumentTask(
                            service.getApplicationContext(), documentSession);
                    // The upload runs on an AsyncTask, so 0 means the bytes were handed off, not
                    // that the server accepted them.
                    uploadTask.execute(documentData);
                    return 0;
                }
                return -1;
            } else {
                return defaultWriteFileContent(inputStream, filePath);
            }
        } else {
            return defaultWriteFileContent(inputStream, filePath);
        }
    }

    /**
     * Copies the file to outputStream in BUFFER_SIZE chunks and returns 0, or -1 on any
     * IOException such as a missing file; outputStream is closed in finally on every path,
     * fileInputStream only on success.
     */
    private int defaultReadFileContent(File saveFile,
                                       OfficeOutputStream outputStream) throws RemoteException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        int result = 0;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(saveFile);
            // read with a non-empty buffer blocks until it has at least one byte or returns -1, so
            // testing > 0 ends the loop exactly at end of file.
            while ((len = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            fileInputStream.close();
        } catch (IOException e) {
            result = -1;
        } finally {
            outputStream.close();
        }

        return result;
    }

    /**
     * Copies the office stream into filePath, creating or truncating it. OfficeInputStream.read
     * fills buffer and puts the byte count in length[0]; a negative return or a count of zero or
     * less ends the copy. Returns -1 on any exception, and the input stream is closed in finally
     * in every case.
     */
    private int defaultWriteFileContent(OfficeInputStream inputStream,
                                        String filePath) throws RemoteException {
        int result = 0;
        FileOutputStream fileOutputStream = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            fileOutputStream = new FileOutputStream(filePath);
            int[] length = new int[1];
            while (inputStream.read(buffer, length) >= 0) {
                if (length[0] <= 0) break;
                fileOutputStream.write(buffer, 0, length[0]);
            }

            fileOutputStream.close();
        } catch (Exception e) {
            result = -1;
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * Reads the whole edited document into memory and, for ENCRYPTED_STREAM sessions, replaces it
     * with the encoded form. It returns an empty array rather than null on every failure, and when
     * no encoder matches it posts an upload-failed event and returns before the stream is read.
     */
    private byte[] writeContentToMemory(OfficeInputStream inputStream,
                                          DocumentSession documentSession) throws RemoteException {

        byte[] documentBytes = new byte[0];
        // 数据类型
        String dataType = documentSession.getDataType();
        DocumentDataProvider encodeDataProvider = null;
        boolean isEncryptedStream = Params.DataType.ENCRYPTED_STREAM.name().equals(dataType);
        if (isEncryptedStream) {
            // The encoder is matched on the server path alone, with null headers because no
            // response exists at save time, and with the same DOWNLOAD callback type used for
            // decoding.
            encodeDataProvider = findDataProvider(documentSession.getServerPath(), null, null);
            if (encodeDataProvider == null) {
                onSCFUploadFailed(documentSession.getUploadUrl(),"上传文档失败，没有匹配的 DocumentDataProvider");
                return documentBytes;
            }
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int[] length = new int[1];
            // Same read protocol as defaultWriteFileContent: a negative return or a zero count in
            // length[0] ends the loop.
            while ((inputStream.read(buffer, length) >= 0)) {
                if (length[0] <= 0) break;
                bos.write(buffer, 0, length[0]);
            }
            documentBytes = bos.toByteArray();
            bos.close();
            if (isEncryptedStream) {
                ByteArrayInputStream documentInputStream = new ByteArrayInputStream(documentBytes);
                ByteArrayOutputStream documentOutputStream = new ByteArrayOutputStream();
                DocumentDataProviderUtils.encode(encodeDataProvider, documentInputStream, documentOutputStream);
                documentBytes = documentOutputStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            documentBytes = new byte[0];
        } finally {
            inputStream.close();
        }
        return documentBytes;
    }

    /**
     * 关闭文件回调，释放与当前打开文档相关的会话。
     */
    @Override
    public int onCloseFile() throws RemoteException {
        Log.d(TAG, "服务接口关闭文档");
        // With the session cleared, a later save of an scf@ name falls back to writing filePath,
        // and open events still waiting on the main thread report an UNKNOWN file type.
        documentSession = null;
        return 0;
    }

    @Override
    public void onMenuAtion(String module, String itemId) throws RemoteException {

    }

    @Override
    public String getMenuText(String module, String itemId) throws RemoteException {
        return null;
    }

    /**
     * 根据会话配置判断是否允许该操作。
     */
    @Override
    public boolean isActionAllowed(String client, ActionType action) throws RemoteException {
        // An action is allowed unless the preferences store true under "Disallow_" plus the enum
        // name; a stored Disallow_X of true blocks action X, and a missing key allows it.
        return !getPreference("Disallow_" + action.name(), false);
    }

    @Override
    public boolean isValidPackage(String packageName, String key) throws RemoteException {
        return false;
    }

    @Override
    public void setAllowChangeCallBack(AllowChangeCallBack callBack) throws RemoteException {

    }

    /**
     * 控制界面元素禁用。
     */
    @Override
    public boolean isViewForbidden(String client, ViewType viewType) throws RemoteException {
        // A view is disabled only when "Disabled_" plus the ViewType name is stored as true; a
        // missing key leaves it enabled.
        return getPreference("Disabled_" + viewType.name(), false);
    }

    /**
     * 控制界面元素隐藏。
     */
    @Override
    public boolean isViewInVisible(String client, ViewType viewType) throws RemoteException {
        // A view is hidden only when "Hidden_" plus the ViewType name is stored as true; a missing
        // key leaves it visible.
        return getPreference("Hidden_" + viewType.name(), false);
    }

    /**
     * 读取会话偏好设置中的布尔值。
     */
    private boolean getPreference(String key, boolean def) {
        // The action and view checks all read this one private preferences file, and their client
        // argument is never used, so one setting applies to every caller.
        return service.getSharedPreferences("rh_mosdk_session_preferences", Context.MODE_PRIVATE).getBoolean(key, def);
    }

    @Override
    public int invoke(String action, String args) throws RemoteException {
        return 0;
    }

    /**
     * Each event helper posts to the main looper, so events arrive asynchronously but in the order
     * they were posted, each broadcast carries a new RuntimeSessionId, and nothing is sent when
     * service is null.
     */
    private void onSCFDownloadStart(final String downloadURL) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();

                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.DOWNLOAD_START,
                            new DocumentDownloadStartEvent(downloadURL), sessionId);
                }
            });
        }
    }

    /**
     * Called from the download loop and once more after the write; both values are captured as
     * finals at call time, so an event already posted keeps its counts.
     */
    private void onSCFDownloadProgress(final long bytesDownloaded, final long contentLength) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.DOWNLOAD_PROGRESS,
                            new DocumentDownloadProgressEvent(bytesDownloaded, contentLength), sessionId);
                }
            });
        }
    }
    /**
     * The complete event carries only the session's file type; its first two arguments are null.
     */
    private void onSCFDownloadComplete(final String fileType) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.DOWNLOAD_COMPLETE,
                            new DocumentDownloadCompleteEvent(null, null, fileType, true), sessionId);
                }
            });
        }
    }

    private void onSCFDownloadError(final String errorMessage) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.DOWNLOAD_ERROR,
                            new DocumentDownloadErrorEvent(errorMessage), sessionId);
                }
            });
        }
    }

    /**
     * statusCode is the HTTP response code, or -1 for failures with no usable response, such as no
     * matching provider or no session.
     */
    private void onSCFDownloadFailed(final int statusCode, final String filePath,
                                     final String errorMessage, final Throwable throwable) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.WPS_SCF_MODE_DOWNLOAD_FAILED,
                            new DocumentDownloadFailedEvent(statusCode, filePath, errorMessage, throwable), sessionId);
                }
            });
        }
    }

    /**
     * Reports the session's upload URL with a fixed in-memory label as the source and -1 as the
     * status; the only caller is the no-encoder case in writeContentToMemory, where no request is
     * made.
     */
    private void onSCFUploadFailed(final String uploadURL, final String errorMessage) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    DocumentUploadFailedEvent uploadFailedEvent =
                            new DocumentUploadFailedEvent("内存数据(in-memory byte[])", uploadURL, -1, errorMessage, null);
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.UPLOAD_FAILED,
                            uploadFailedEvent, sessionId);
                }
            });
        }
    }


    /**
     * The raw file type is read from documentSession when the runnable runs, not when it is
     * posted.
     */
    private void onSCFOpened(final String filePath) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Params.RawFileType rawFileType = getDocumentRawFileType();
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.WPS_SCF_MODE_OPENED,
                            new WPSDocumentOnOpenEvent(filePath, rawFileType, null), sessionId);
                }
            });
        }
    }

    /**
     * Uploads on a background thread with the context held weakly; if the context has been
     * collected, nothing is uploaded. Only bytes[0] is used, so execute must be given exactly the
     * one document array.
     */
    private static class UploadConfidentialDocumentTask extends AsyncTask<byte[], Void, Void> {
        private WeakReference<Context> contextRef;

        private DocumentSession session;

        UploadConfidentialDocumentTask(Context context, DocumentSession session) {
            this.contextRef = new WeakReference<>(context);
            this.session = session;
        }
        @Override
        protected Void doInBackground(byte[]... bytes) {
            Context applicationContext = contextRef.get();
            if (applicationContext != null) {
                String dataType = session.getDataType();
                String fileId = session.getFileId();
                String fileName = session.getFileName();
                String uploadUrl = session.getUploadUrl();
                ByteArrayInputStream in = new ByteArrayInputStream(bytes[0]);
                DocumentsCompatAgent documentSDKInstance = DocumentsLibrary.getInstance().getSDKInstance(applicationContext);
                if (documentSDKInstance != null) {
                    // Whatever this call returns is not examined here.
                    documentSDKInstance.uploadSCFDocument(uploadUrl, fileName, fileId, dataType, in, documentSDKInstance.getSessionId());
                }
            }
            return null;
        }
        /**
         * The context and session references are dropped after the task completes or is cancelled.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            this.contextRef.clear();
            this.session = null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.contextRef.clear();
            this.session = null;
        }
    }

    /**
     * Like onSCFOpened, takes the raw file type from the session current when the runnable runs.
     */
    private void onSCFOpenFailed(final String filePath, final Throwable throwable) {
        if (this.service != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Params.RawFileType rawFileType = getDocumentRawFileType();
                    RuntimeSessionId sessionId = new RuntimeSessionId();
                    InternalIntents.broadcastSync(service.getApplicationContext(), InternalEventType.TypeName.WPS_SCF_MODE_OPEN_FAILED,
                            new WPSDocumentOnOpenFailedEvent(filePath, rawFileType, throwable), sessionId);
                }
            });
        }
    }

    /**
     * The field is read once into a local, so the null check and the getter see the same object
     * even if onCloseFile clears the field in between.
     */
    private Params.RawFileType getDocumentRawFileType() {
        DocumentSession session = documentSession;
        return session != null ? session.getRawFileType() : Params.RawFileType.UNKNOWN;
    }
}
