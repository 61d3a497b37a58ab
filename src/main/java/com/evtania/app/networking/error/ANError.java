/*
 * Checked exception that carries an HTTP status code and one of four fixed detail strings
 * alongside the usual message and cause. Listeners can branch on the kind of failure without
 * parsing the message text.
 */
package com.evtania.app.networking.error;

/**
 * 网络请求错误。
 * <p>errorDetail 取值：requestCancelledError（请求被取消）、connectionError（连接失败）、
 * responseFromServerError（服务器返回非 2xx）、parseError（响应无法解析）。
 */
public class ANError extends Exception {

    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    /**
     * Set only in the constructor; compare it with the constants above using equals, since it is a
     * String.
     */
    private final String errorDetail;

    public ANError(int errorCode, String errorDetail, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    /**
     * HTTP 状态码；没有响应时为 0
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
