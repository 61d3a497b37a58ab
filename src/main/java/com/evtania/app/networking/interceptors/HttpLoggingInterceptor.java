/*
 * OkHttp interceptor that writes each call to Logcat under one tag, with the amount of detail
 * fixed once by Level. It logs the request line, forwards the call down the chain and times it,
 * then logs the status, URL and elapsed milliseconds. A failed call is logged and its IOException
 * is rethrown unchanged.
 */
package com.evtania.app.networking.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把请求与响应写入日志
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "NetworkingLib";
    private static final long MAX_BODY_LOG = 8 * 1024;

    public enum Level {
        /**
         * 不记录
         */
        NONE,
        /**
         * 请求行与响应行
         */
        BASIC,
        /**
         * 另加请求头与响应头
         */
        HEADERS,
        /**
         * 另加文本类响应内容（最多 8KB）
         */
        BODY
    }

    private final Level level;

    public HttpLoggingInterceptor(Level level) {
        // A null level falls back to NONE, so intercept never has to null-check it.
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // BODY includes everything HEADERS logs, so both levels turn on header logging.
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (logHeaders) {
            Log.d(TAG, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Nanoseconds become milliseconds by integer division, e.g. 2,500,000 ns gives 2 ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        // Takes the URL from response.request(), which after redirects can differ from the request
        // that was sent.
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            Log.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY && response.body() != null && isText(response.body().contentType())) {
            // peekBody copies at most MAX_BODY_LOG bytes without consuming the real body, so the
            // caller can still read it.
            Log.d(TAG, response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }
}
