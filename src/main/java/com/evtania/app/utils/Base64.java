/*
 * Thin wrapper over android.util.Base64 with DEFAULT flags that passes null straight through.
 */
package com.evtania.app.utils;

/**
 * Base64 解码
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * 解码标准 Base64 文本，忽略其中的空白字符；null 返回 null
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Malformed input makes the platform decoder throw IllegalArgumentException, and that
        // exception propagates to the caller.
        return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
    }
}
