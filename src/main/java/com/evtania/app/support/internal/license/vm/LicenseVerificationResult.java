/*
 * Lists the possible outcomes of a license check, each with a lowercase wire text and a numeric
 * code. fromValue turns server text into a constant and falls back to ERROR. toShortString gives
 * the user-facing Chinese message. valid() decides from the code alone which outcomes count as
 * passing.
 */
package com.evtania.app.support.internal.license.vm;

public enum LicenseVerificationResult {

    CREATED("created", 9),

    OK("ok", 10),

    EXPIRED("expired", 11),

    INVALID_SOURCE("invalid source", 12),

    LOCKED("locked", 13),

    NOT_FOUND("not found", 14),

    LOW_VALUE("low value", 15),

    ERROR("error", 16),

    NETWORK_ERROR("network error", 17),

    IGNORED("ignore", 18),

    /**
     * Shares code 12 with INVALID_SOURCE, so getCode and valid() cannot tell the two apart;
     * fromValue still separates them by text.
     */
    INVALID_SERVER("invalid server", 12);

    private final String value;
    private final int code;

    LicenseVerificationResult(String value, int code) {
        this.value = value;
        this.code = code;
    }


    /**
     * Compares case-insensitively but without trimming, so OK maps to OK while " ok" falls through
     * to ERROR. Null, blank and unmatched text, including the literal error, all give ERROR.
     */
    public static LicenseVerificationResult fromValue(String result){
        if(result == null || result.trim().length() == 0){
            return ERROR;
        }
        String lowerResult = result.toLowerCase();

        if(lowerResult.equals("invalid source")){
            return INVALID_SOURCE;
        }
        if(lowerResult.equals("not found")){
            return NOT_FOUND;
        }
        if(lowerResult.equals("low value")){
            return LOW_VALUE;
        }
        if(lowerResult.equals("expired")){
            return EXPIRED;
        }
        if(lowerResult.equals("created")){
            return CREATED;
        }
        if(lowerResult.equals("locked")){
            return LOCKED;
        }
        if(lowerResult.equals("ok")){
            return OK;
        }
        if(lowerResult.equals("ignore")){
            return IGNORED;
        }
        if(lowerResult.equals("network error")){
            return NETWORK_ERROR;
        }

        if (lowerResult.equals("invalid server")) {
            return INVALID_SERVER;
        }

        return ERROR;
    }


    public static String toShortString(LicenseVerificationResult r){
        if(r == null){
            return "未知的错误";
        }
        // OK and IGNORED share one message, and a null argument gets the same unknown-error text
        // as the default branch.
        switch (r){
            case OK:
            case IGNORED:
                return "应用已验证";
            case CREATED:
                return "应用已激活";
            case NETWORK_ERROR:
                return "无网络或网络不畅通导致激活失败";
            case ERROR:
                return "无效的序列号";
            case LOCKED:
                return "序列号已经锁定";
            case EXPIRED:
                return "序列号已经过期";
            case LOW_VALUE:
                return "序列号授权数余量不足";
            case NOT_FOUND:
                return "序列号不存在";
            case INVALID_SOURCE:
                return "无效的来源";
            case INVALID_SERVER:
                return "无效的授权服务器";
            default:
                return "未知的错误";
        }
    }

    public String getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }

    /**
     * True for codes 9, 10, 17 and 18, that is CREATED, OK, NETWORK_ERROR and IGNORED, so a
     * network failure still counts as valid. Because the check compares numbers, any constant
     * given one of these codes would also pass.
     */
    public boolean valid(){
        return this.code == 9
            || this.code == 10
            || this.code == 17
            || this.code == 18;
    }
}
