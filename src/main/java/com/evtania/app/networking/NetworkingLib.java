/*
 * Static hub shared by every ANRequest. It holds the configured OkHttp client, the logging level
 * and the connection-quality listener, and it keeps the set of in-flight requests used for
 * tag-based cancellation. A request registers itself with addRequest and is handed to execute
 * wrapped in PriorityTask. It then asks clientFor for its client, reports download timings to
 * onBandwidthSample and removes itself when it finishes.
 */
package com.evtania.app.networking;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evtania.app.networking.common.ANRequest;
import com.evtania.app.networking.common.ConnectionQuality;
import com.evtania.app.networking.interceptors.HttpLoggingInterceptor;
import com.evtania.app.networking.interfaces.ConnectionQualityChangeListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 文档组件的网络库：基于 OkHttp 的下载、上传和表单请求。
 * <p>请求按优先级（IMMEDIATE &gt; HIGH &gt; MEDIUM &gt; LOW，同级先来先做）在后台线程执行，
 * 回调在主线程发出。可按 tag 取消，并按下载速度估计网络质量。
 */
public final class NetworkingLib {

    private static final int THREAD_COUNT = 3;

    private static Context sContext;
    private static OkHttpClient sOkHttpClient;
    private static OkHttpClient sDefaultClient;
    private static BitmapFactory.Options sBitmapDecodeOptions;
    /**
     * These volatile fields are read from pool threads without taking the class lock.
     */
    private static volatile HttpLoggingInterceptor.Level sLoggingLevel = HttpLoggingInterceptor.Level.NONE;
    private static volatile ConnectionQualityChangeListener sConnectionQualityChangeListener;
    private static volatile ConnectionQuality sConnectionQuality = ConnectionQuality.UNKNOWN;

    /**
     * A concurrent set, so pool threads can add and remove requests while forceCancel iterates.
     */
    private static final Set<ANRequest> sCurrentRequests =
            Collections.newSetFromMap(new ConcurrentHashMap<ANRequest, Boolean>());

    private static ThreadPoolExecutor sExecutor;

    private NetworkingLib() {
    }

    public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
        // Keeps only the application context, so no activity is retained.
        sContext = context != null ? context.getApplicationContext() : null;
        sOkHttpClient = okHttpClient;
    }

    public static void setBitmapDecodeOptions(BitmapFactory.Options options) {
        sBitmapDecodeOptions = options;
    }

    public static void enableLogging() {
        enableLogging(HttpLoggingInterceptor.Level.BASIC);
    }

    public static void enableLogging(HttpLoggingInterceptor.Level level) {
        // A null level is treated as NONE, which turns logging off.
        sLoggingLevel = level == null ? HttpLoggingInterceptor.Level.NONE : level;
    }

    public static void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        sConnectionQualityChangeListener = listener;
    }

    /**
     * 取消所有 tag 相同（equals）的请求，包括正在传输的
     */
    public static void forceCancel(Object tag) {
        // A null tag never matches anything, including requests that were built without a tag.
        if (tag == null) {
            return;
        }
        // Iterates over a copy, so requests that finish and remove themselves meanwhile do not
        // disturb the loop.
        for (ANRequest request : sCurrentRequests.toArray(new ANRequest[0])) {
            if (tag.equals(request.getTag())) {
                request.cancel(true);
            }
        }
    }

    /**
     * 释放配置（客户端、监听器、网络质量）。已开始的请求继续完成。
     */
    public static synchronized void shutDown() {
        // The executor, the default client and the in-flight set are left untouched. Requests
        // queued afterwards still run and use the default client unless their builder supplied
        // one.
        sContext = null;
        sOkHttpClient = null;
        sBitmapDecodeOptions = null;
        sConnectionQualityChangeListener = null;
        sConnectionQuality = ConnectionQuality.UNKNOWN;
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /**
     * 请求使用的客户端：请求自带的、initialize 给定的或默认的，日志级别非 NONE 时加上日志拦截器
     */
    public static synchronized OkHttpClient clientFor(OkHttpClient requestClient) {
        OkHttpClient client = requestClient;
        if (client == null) {
            client = sOkHttpClient;
        }
        if (client == null) {
            // The default client is created once, under this method's lock, and is kept even after
            // shutDown.
            if (sDefaultClient == null) {
                sDefaultClient = new OkHttpClient();
            }
            client = sDefaultClient;
        }
        // The level is read once so that a concurrent change cannot separate the check from its
        // use. With logging on, every call derives a new client carrying a fresh interceptor from
        // the base client.
        HttpLoggingInterceptor.Level level = sLoggingLevel;
        if (level != HttpLoggingInterceptor.Level.NONE) {
            client = client.newBuilder().addInterceptor(new HttpLoggingInterceptor(level)).build();
        }
        return client;
    }

    public static void addRequest(ANRequest request) {
        sCurrentRequests.add(request);
    }

    public static void removeRequest(ANRequest request) {
        sCurrentRequests.remove(request);
    }

    public static void execute(ANRequest request, Runnable task) {
        // The wrapper is required because PriorityBlockingQueue orders its elements with
        // compareTo. While fewer than three threads exist, ThreadPoolExecutor hands a task
        // straight to a new thread, so priority ordering applies only once all threads are busy.
        executor().execute(new PriorityTask(request, task));
    }

    /**
     * 以一次下载的字节数与用时估计带宽（kbps），网络质量变化时在主线程通知监听器
     */
    public static void onBandwidthSample(long bytes, long millis) {
        // Samples under 20 KiB (20 480 bytes), or with no elapsed time, are ignored.
        if (bytes < 20 * 1024 || millis <= 0) {
            return;
        }
        // bytes*8/millis gives bits per millisecond, which equals kilobits per second. For
        // example, 102 400 bytes in 1 000 ms gives 819 kbps, which falls in GOOD.
        final int kbps = (int) (bytes * 8 / millis);
        final ConnectionQuality quality;
        if (kbps < 150) {
            quality = ConnectionQuality.POOR;
        } else if (kbps < 550) {
            quality = ConnectionQuality.MODERATE;
        } else if (kbps < 2000) {
            quality = ConnectionQuality.GOOD;
        } else {
            quality = ConnectionQuality.EXCELLENT;
        }
        if (quality == sConnectionQuality) {
            return;
        }
        sConnectionQuality = quality;
        final ConnectionQualityChangeListener listener = sConnectionQualityChangeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onChange(quality, kbps);
                }
            });
        }
    }

    private static synchronized ThreadPoolExecutor executor() {
        if (sExecutor == null) {
            final AtomicInteger count = new AtomicInteger();
            // Core and maximum are both 3 with an unbounded queue, so at most three threads run
            // and extra tasks wait in priority order. The threads are daemon threads, so they do
            // not keep the JVM running.
            sExecutor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NetworkingLib-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }

    private static final class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final ANRequest request;
        private final Runnable task;

        PriorityTask(ANRequest request, Runnable task) {
            this.request = request;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            // PriorityBlockingQueue hands out the smallest element first, so the larger priority
            // ordinal compares as smaller and runs first. Equal priorities fall back to sequence
            // numbers, so the request built earlier goes first.
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            if (byPriority != 0) {
                return byPriority;
            }
            return request.getSequenceNumber() - other.request.getSequenceNumber();
        }
    }
}
