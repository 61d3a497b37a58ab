/*
 * Holds everything one request needs, taken from a builder, and runs it through NetworkingLib. A
 * get or start method stores a ResponseHandler and enqueues the request. On a pool thread, perform
 * builds the OkHttp request, publishes the Call so it can be cancelled, executes it and passes a
 * successful response to the handler, which reads the body and posts the result. Every outcome
 * goes through deliverSuccess or deliverError, which share mDelivered so only the first reaches
 * the listener. Progress and analytics callbacks are posted separately and are not limited by that
 * flag.
 */
package com.evtania.app.networking.common;

import android.os.Handler;
import android.os.Looper;

import com.evtania.app.networking.NetworkingLib;
import com.evtania.app.networking.error.ANError;
import com.evtania.app.networking.interfaces.AnalyticsListener;
import com.evtania.app.networking.interfaces.DownloadListener;
import com.evtania.app.networking.interfaces.DownloadProgressListener;
import com.evtania.app.networking.interfaces.JSONObjectRequestListener;
import com.evtania.app.networking.interfaces.StringRequestListener;
import com.evtania.app.networking.interfaces.UploadProgressListener;
import com.evtania.app.networking.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 一次网络请求：下载到文件、multipart 上传或表单 POST。
 * <p>请求在 {@link NetworkingLib} 的线程池中按优先级执行，所有回调都在主线程上发出，
 * 每个请求只回调一次结果（成功或错误）。取消的请求以 errorDetail 为 requestCancelledError 的错误回调。
 */
public class ANRequest {

    /**
     * One counter for all requests, so sequence numbers follow construction order across every
     * request type.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    /**
     * Progress is posted at most about once per 100 ms for each transfer, plus the final report.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    /**
     * DOWNLOAD is sent as a GET; MULTIPART and POST send a body wrapped for byte counting.
     */
    private enum Type {
        DOWNLOAD,
        MULTIPART,
        POST
    }

    private final Type mType;
    private final String mUrl;
    private final Object mTag;
    private final Priority mPriority;
    /**
     * These maps are the builder's own objects, not copies, so changing a builder after build()
     * also changes what this request sends.
     */
    private final Map<String, String> mHeaders;
    private final Map<String, String> mQueryParameters;
    private final Map<String, String> mMultipartParameters;
    private final Map<String, File> mMultipartFiles;
    private final Map<String, String> mUrlEncodedFormBodyParameters;
    private final String mDirPath;
    private final String mFileName;
    private final OkHttpClient mOkHttpClient;
    private final boolean mNoCache;
    /**
     * Assigned when the request object is created, not when it is enqueued.
     */
    private final int mSequence = SEQUENCE.incrementAndGet();

    private AnalyticsListener mAnalyticsListener;
    private UploadProgressListener mUploadProgressListener;
    private DownloadProgressListener mDownloadProgressListener;

    /**
     * Written by cancel on any thread; read by the pool thread and by callbacks posted to the main
     * thread.
     */
    private volatile boolean mCancelled;
    /**
     * Set by perform just before execution so that cancel(true) can abort a transfer in progress;
     * it is null while the request is still queued.
     */
    private volatile Call mCall;
    /**
     * Flips once from false to true, and whichever delivery wins the flip is the only result the
     * listener sees.
     */
    private final AtomicBoolean mDelivered = new AtomicBoolean(false);
    /**
     * Bound to the main looper at construction, so a request built on any thread still calls back
     * on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ANRequest(MultiPartBuilder builder) {
        this(builder, Type.MULTIPART);
    }

    private ANRequest(BaseBuilder builder, Type type) {
        this.mType = type;
        this.mUrl = builder.mUrl;
        this.mTag = builder.mTag;
        // The builders start at MEDIUM, but setPriority(null) would leave null here. That null is
        // replaced so compareTo always has an ordinal.
        this.mPriority = builder.mPriority == null ? Priority.MEDIUM : builder.mPriority;
        this.mHeaders = builder.mHeaders;
        this.mQueryParameters = builder.mQueryParameters;
        this.mMultipartParameters = builder.mMultipartParameters;
        this.mMultipartFiles = builder.mMultipartFiles;
        this.mUrlEncodedFormBodyParameters = builder.mUrlEncodedFormBodyParameters;
        this.mDirPath = builder.mDirPath;
        this.mFileName = builder.mFileName;
        this.mOkHttpClient = builder.mOkHttpClient;
        this.mNoCache = builder.mNoCache;
    }

    public Object getTag() {
        return mTag;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public int getSequenceNumber() {
        return mSequence;
    }

    /**
     * 带查询参数的完整地址；地址无效时返回原值
     */
    public String getUrl() {
        HttpUrl httpUrl = HttpUrl.parse(mUrl == null ? "" : mUrl);
        if (httpUrl == null) {
            return mUrl;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : mQueryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return urlBuilder.build().toString();
    }

    public ANRequest setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.mAnalyticsListener = analyticsListener;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.mUploadProgressListener = uploadProgressListener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.mDownloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * 请求头。子类可覆盖。
     */
    public Headers getHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            // Entries with a null name or value are skipped. Other invalid characters make
            // Headers.Builder throw IllegalArgumentException, which perform catches.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * multipart 请求体：先表单字段，后文件。子类可覆盖。
     */
    public RequestBody getMultiPartRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mMultipartParameters.entrySet()) {
            // A null field value is sent as an empty string, and parts go out in insertion order.
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (Map.Entry<String, File> entry : mMultipartFiles.entrySet()) {
            File file = entry.getValue();
            RequestBody fileBody = RequestBody.create(MediaType.parse(Utils.getMimeType(file.getName())), file);
            builder.addFormDataPart(entry.getKey(), file.getName(), fileBody);
        }
        return builder.build();
    }

    public void getAsString(final StringRequestListener listener) {
        enqueue(new ResponseHandler() {
            @Override
            public void onResponse(Response response, long startMillis, long bytesSent) throws IOException {
                // The whole body is read into memory on the pool thread, before perform closes the
                // response.
                final String body = response.body() != null ? response.body().string() : "";
                reportAnalytics(startMillis, bytesSent, body.length(), response);
                deliverSuccess(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new ResponseHandler() {
            @Override
            public void onResponse(Response response, long startMillis, long bytesSent) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                reportAnalytics(startMillis, bytesSent, body.length(), response);
                final JSONObject json;
                try {
                    // The body must be a JSON object; an array or plain text is reported as
                    // PARSE_ERROR carrying the HTTP status code.
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    deliverError(new ANError(response.code(), ANError.PARSE_ERROR, e.getMessage(), e));
                    return;
                }
                deliverSuccess(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void startDownload(final DownloadListener listener) {
        enqueue(new ResponseHandler() {
            @Override
            public void onResponse(final Response response, long startMillis, long bytesSent) throws IOException {
                // Missing directories are created, and an existing file of the same name is
                // overwritten.
                File dir = new File(mDirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File target = new File(dir, mFileName);
                long received = writeToFile(response.body(), target);
                // A negative count comes from the cancel check in writeToFile; the partial file is
                // deleted and no success is posted.
                if (received < 0) {
                    // 下载途中被取消，取消时已回调
                    target.delete();
                    return;
                }
                reportAnalytics(startMillis, bytesSent, received, response);
                // The sample covers the whole request time, including connection setup, not just
                // the body transfer.
                NetworkingLib.onBandwidthSample(received, System.currentTimeMillis() - startMillis);
                // The headers are captured now because perform closes the response once this
                // method returns.
                final Headers headers = response.headers();
                deliverSuccess(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(headers);
                    }
                });
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * 取消请求并以 requestCancelledError 回调。force 为 true 时中断正在进行的传输，
     * 否则正在进行的传输继续完成，但结果不再回调。
     */
    public void cancel(boolean force) {
        // The flag is set first so that perform, writeToFile and queued progress callbacks all see
        // the cancellation.
        mCancelled = true;
        Call call = mCall;
        if (force && call != null) {
            call.cancel();
        }
        // Does nothing if a result was already delivered. If no get or start method has run yet,
        // mHandler is null, so the single delivery is used up with no callback and every later
        // result is dropped.
        deliverError(cancelledError());
    }

    private ANError cancelledError() {
        // Status code 0 marks that no server response is involved.
        return new ANError(0, ANError.REQUEST_CANCELLED_ERROR, "request cancelled", null);
    }

    /**
     * onResponse runs on the pool thread while the response is still open. onError is only ever
     * called through deliverError, on the main thread.
     */
    private interface ResponseHandler {
        void onResponse(Response response, long startMillis, long bytesSent) throws IOException;

        void onError(ANError error);
    }

    private ResponseHandler mHandler;

    private void enqueue(ResponseHandler handler) {
        // mHandler must be stored before the task is queued, because deliverError reads it from
        // other threads.
        mHandler = handler;
        // Registered before queuing so that forceCancel can reach the request while it still waits
        // for a thread.
        NetworkingLib.addRequest(this);
        NetworkingLib.execute(this, new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    private void perform() {
        try {
            // Cancelled while still queued: cancel() has already delivered the error, so nothing
            // more is sent.
            if (mCancelled) {
                return;
            }
            final Request request;
            final CountingRequestBody countingBody;
            try {
                // An invalid URL or header makes the builder throw IllegalArgumentException, which
                // becomes a CONNECTION_ERROR below.
                Request.Builder builder = new Request.Builder().url(getUrl()).headers(getHeaders());
                if (mNoCache) {
                    builder.cacheControl(new CacheControl.Builder().noCache().noStore().build());
                }
                // Only MULTIPART and POST get a CountingRequestBody; DOWNLOAD becomes a GET and
                // reports 0 bytes sent.
                switch (mType) {
                    case MULTIPART:
                        countingBody = new CountingRequestBody(getMultiPartRequestBody());
                        builder.post(countingBody);
                        break;
                    case POST:
                        FormBody.Builder form = new FormBody.Builder();
                        for (Map.Entry<String, String> entry : mUrlEncodedFormBodyParameters.entrySet()) {
                            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                        }
                        countingBody = new CountingRequestBody(form.build());
                        builder.post(countingBody);
                        break;
                    default:
                        countingBody = null;
                        builder.get();
                        break;
                }
                request = builder.build();
            } catch (IllegalArgumentException e) {
                deliverError(new ANError(0, ANError.CONNECTION_ERROR, "无效的请求: " + mUrl, e));
                return;
            }

            OkHttpClient client = NetworkingLib.clientFor(mOkHttpClient);
            long startMillis = System.currentTimeMillis();
            Call call = client.newCall(request);
            // The Call is published first and the flag is checked afterwards. A cancel that ran
            // just before and found mCall null therefore still stops this call.
            mCall = call;
            if (mCancelled) {
                call.cancel();
            }
            Response response = null;
            try {
                response = call.execute();
                // Read after execute returns, when the body has been fully written; a retried body
                // restarts the count.
                long bytesSent = countingBody != null ? countingBody.written : 0;
                // Any status outside 200–299 becomes RESPONSE_FROM_SERVER_ERROR. Its message is
                // the error body, or the status message when the body is empty.
                if (!response.isSuccessful()) {
                    String errorBody = response.body() != null ? response.body().string() : null;
                    deliverError(new ANError(response.code(), ANError.RESPONSE_FROM_SERVER_ERROR,
                            errorBody != null && errorBody.length() > 0 ? errorBody : response.message(), null));
                    return;
                }
                // IOExceptions thrown inside the handler, such as a failing file write, are caught
                // below and reported as connection errors.
                mHandler.onResponse(response, startMillis, bytesSent);
            } catch (IOException e) {
                // After a cancel, the error has already been delivered, so mDelivered makes this
                // call do nothing.
                deliverError(mCancelled ? cancelledError() : new ANError(0, ANError.CONNECTION_ERROR, e.getMessage(), e));
            } finally {
                // Because the response is closed here, handlers must finish reading the body
                // inside onResponse.
                if (response != null) {
                    response.close();
                }
            }
        } finally {
            // Runs on every path, so the request leaves the in-flight set after success, error or
            // cancellation.
            NetworkingLib.removeRequest(this);
        }
    }

    /**
     * @return 写入的字节数；被取消时返回 -1
     */
    private long writeToFile(ResponseBody body, File target) throws IOException {
        // With no body, an empty file is still created and 0 is returned, so the download counts
        // as complete.
        if (body == null) {
            new FileOutputStream(target).close();
            return 0;
        }
        // contentLength is -1 when the server sends no length.
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        long downloaded = 0;
        long lastReport = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read, so a cancel stops the copy within one buffer of at most
                // 8192 bytes. The finally block still closes both streams, and the caller deletes
                // the partial file.
                if (mCancelled) {
                    return -1;
                }
                out.write(buffer, 0, read);
                downloaded += read;
                long now = System.currentTimeMillis();
                // lastReport starts at 0, so the first chunk is always reported.
                if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                    lastReport = now;
                    postDownloadProgress(downloaded, total);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        // With an unknown length, the final report uses the byte count as the total; for example,
        // 20 000 bytes with no length gives onProgress(20000, 20000).
        postDownloadProgress(downloaded, total < 0 ? downloaded : total);
        return downloaded;
    }

    private void postDownloadProgress(final long downloaded, final long total) {
        final DownloadProgressListener listener = mDownloadProgressListener;
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs on the main thread, so progress queued before a
                // cancel is dropped.
                if (!mCancelled) {
                    listener.onProgress(downloaded, total);
                }
            }
        });
    }

    private void postUploadProgress(final long uploaded, final long total) {
        final UploadProgressListener listener = mUploadProgressListener;
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    listener.onProgress(uploaded, total);
                }
            }
        });
    }

    private void reportAnalytics(final long startMillis, final long bytesSent, final long bytesReceived, Response response) {
        final AnalyticsListener listener = mAnalyticsListener;
        if (listener == null) {
            return;
        }
        final long timeTaken = System.currentTimeMillis() - startMillis;
        // True only when the answer came wholly from the cache. A conditional request that reached
        // the network has a networkResponse and counts as not cached.
        final boolean fromCache = response.cacheResponse() != null && response.networkResponse() == null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(timeTaken, bytesSent, bytesReceived, fromCache);
            }
        });
    }

    private void deliverSuccess(final Runnable callback) {
        // Checking mCancelled before the flip keeps a late success after a non-forced cancel away
        // from the listener. The flip itself ensures that no error follows a success.
        if (mCancelled || !mDelivered.compareAndSet(false, true)) {
            return;
        }
        mMainHandler.post(callback);
    }

    private void deliverError(final ANError error) {
        final ResponseHandler handler = mHandler;
        // The flip happens before the null check, so even an error that cannot be delivered uses
        // up the request's single result.
        if (!mDelivered.compareAndSet(false, true)) {
            return;
        }
        if (handler == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onError(error);
            }
        });
    }

    /**
     * 统计已发送字节并报告上传进度
     */
    private class CountingRequestBody extends RequestBody {
        private final RequestBody delegate;
        private volatile long written;

        CountingRequestBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // Reset on every writeTo, because OkHttp may write the body more than once when it
            // retries.
            written = 0;
            Sink countingSink = new ForwardingSink(sink) {
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the underlying sink has accepted them.
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    // The last chunk is reported when the count reaches the total. With an unknown
                    // length (-1) the two never match, so only the time throttle applies.
                    if (now - lastReport >= PROGRESS_INTERVAL_MILLIS || written == total) {
                        lastReport = now;
                        postUploadProgress(written, total);
                    }
                }
            };
            // The buffered sink collects the delegate's small writes, and the flush pushes the
            // remainder through countingSink before writeTo returns.
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    /**
     * Fields are package-private so ANRequest's constructor can read them directly; LinkedHashMap
     * keeps headers, parameters and files in insertion order.
     */
    static abstract class BaseBuilder {
        final String mUrl;
        Object mTag;
        Priority mPriority = Priority.MEDIUM;
        final Map<String, String> mHeaders = new LinkedHashMap<>();
        final Map<String, String> mQueryParameters = new LinkedHashMap<>();
        final Map<String, String> mMultipartParameters = new LinkedHashMap<>();
        final Map<String, File> mMultipartFiles = new LinkedHashMap<>();
        final Map<String, String> mUrlEncodedFormBodyParameters = new LinkedHashMap<>();
        String mDirPath;
        String mFileName;
        OkHttpClient mOkHttpClient;
        boolean mNoCache;

        BaseBuilder(String url) {
            this.mUrl = url;
        }

        /**
         * A null map is ignored, and a repeated key keeps the last value given.
         */
        static <V> void putAll(Map<String, V> target, Map<String, V> source) {
            if (source != null) {
                target.putAll(source);
            }
        }
    }

    /**
     * Builds a GET whose response body is saved as fileName inside dirPath.
     */
    public static class DownloadBuilder extends BaseBuilder {

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.mDirPath = dirPath;
            this.mFileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            mPriority = priority;
            return this;
        }

        public DownloadBuilder addHeaders(Map<String, String> headers) {
            putAll(mHeaders, headers);
            return this;
        }

        public DownloadBuilder addQueryParameter(Map<String, String> queryParameters) {
            putAll(mQueryParameters, queryParameters);
            return this;
        }

        public DownloadBuilder doNotCacheResponse() {
            mNoCache = true;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this, Type.DOWNLOAD);
        }
    }

    /**
     * T keeps a subclass's own type through chained setters; the unchecked cast holds only when
     * subclasses pass themselves as T.
     */
    @SuppressWarnings("unchecked")
    public static class MultiPartBuilder<T extends MultiPartBuilder> extends BaseBuilder {

        public MultiPartBuilder(String url) {
            super(url);
        }

        public T setTag(Object tag) {
            mTag = tag;
            return (T) this;
        }

        public T setPriority(Priority priority) {
            mPriority = priority;
            return (T) this;
        }

        public T addHeaders(Map<String, String> headers) {
            putAll(mHeaders, headers);
            return (T) this;
        }

        public T addMultipartParameter(Map<String, String> parameters) {
            putAll(mMultipartParameters, parameters);
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            mMultipartFiles.put(key, file);
            return (T) this;
        }

        public T addMultipartFile(Map<String, File> files) {
            putAll(mMultipartFiles, files);
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    /**
     * This builder has no setTag, so its requests carry a null tag and forceCancel never finds
     * them.
     */
    public static class PostRequestBuilder extends BaseBuilder {

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder setPriority(Priority priority) {
            mPriority = priority;
            return this;
        }

        public PostRequestBuilder addUrlEncodeFormBodyParameter(Map<String, String> parameters) {
            putAll(mUrlEncodedFormBodyParameters, parameters);
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            mNoCache = true;
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            mOkHttpClient = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this, Type.POST);
        }
    }
}
