/*
 * Null-tolerant string checks and conversions. Bad input turns into a fallback value (null, -1, 0
 * or the input itself) instead of throwing.
 */
package com.evtania.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * 非 null 且去掉空白后非空
     */
    public static boolean validString(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * 所有参数都是有效字符串时返回 true
     */
    public static boolean valid(String... values) {
        // An empty argument list skips the loop and returns true; only a null array is rejected.
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (!validString(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * URL 解码（UTF-8）。null 返回 null，无法解码时原样返回。
     */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // A '+' decodes to a space. A malformed escape such as a lone '%' throws
            // IllegalArgumentException, and the input is then returned unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * 空串或字面量 "null" 返回 null，否则返回去掉首尾空白的值
     */
    public static String nullOrString(String s) {
        // The "null" test ignores case and surrounding blanks, so " NULL " also yields null.
        if (!validString(s) || "null".equalsIgnoreCase(s.trim())) {
            return null;
        }
        return s.trim();
    }

    /**
     * 解析为 long，无效时返回 -1
     */
    public static long longOrNegative(String s) {
        try {
            // Null input fails on trim and is caught as well. A real "-1" cannot be told apart
            // from a failure.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 解析为 int，无效时返回 0
     */
    public static int intOrZero(String s) {
        try {
            // Values outside int range, e.g. 2147483648, throw and give 0, as do null, blank and
            // decimal input.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
