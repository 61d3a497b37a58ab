/*
 * Builds a new OkHttpClient with connect, read and write timeouts given in seconds. When
 * trustAllHTTPSURL is true, it also installs a TLS socket factory built on a trust manager whose
 * checks have empty bodies, plus a hostname verifier that returns true for every host. When the
 * flag is false, OkHttp's default TLS handling is left in place. Each call returns a separate
 * client.
 */
package com.evtania.app.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 网络库使用的 OkHttpClient
 */
public final class OkHttpClients {

    /**
     * Static-only holder; it is never instantiated.
     */
    private OkHttpClients() {
    }

    /**
     * @param connectTimeout   连接超时（秒）
     * @param readTimeout      读超时（秒）
     * @param writeTimeout     写超时（秒）
     * @param trustAllHTTPSURL 是否信任所有 https 地址（由宿主通过 setTrustAllHTTPSURL 显式开启）
     */
    public static OkHttpClient newClient(int connectTimeout, int readTimeout, int writeTimeout, boolean trustAllHTTPSURL) {
        // Each call starts from the builder of a brand-new OkHttpClient, so the clients made here
        // are independent of each other. All three timeouts are in seconds, and OkHttp treats 0 as
        // no timeout.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS);
        if (trustAllHTTPSURL) {
            try {
                X509TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } catch (Exception e) {
                // getInstance and init run before the builder is changed, so if either throws, the
                // failure is only printed. The method still returns a client with the given
                // timeouts and default TLS.
                e.printStackTrace();
            }
        }
        return builder.build();
    }
}
