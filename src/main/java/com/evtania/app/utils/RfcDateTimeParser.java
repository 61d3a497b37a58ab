/*
 * Turns a date-time string into a Date by trying a fixed list of patterns in order and returning
 * the first one that parses. A trailing Z is first rewritten as an explicit +00:00 offset. Values
 * without an offset are read as UTC, and null comes back when nothing matches.
 */
package com.evtania.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * RFC 3339 / RFC 822 日期时间解析
 */
public final class RfcDateTimeParser {

    /**
     * Order matters. parse accepts a match on a prefix of the input, so a shorter pattern tried
     * first would stop early and drop the fraction or offset.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private RfcDateTimeParser() {
    }

    /**
     * 无法解析时返回 null；不带时区的时间按 UTC 计
     */
    public static Date parseDateString(String dateString) {
        if (!StringUtils.validString(dateString)) {
            return null;
        }
        String value = dateString.trim();
        // This lets the XXX patterns read the UTC designator, e.g. a value ending in ":05Z"
        // becomes one ending in ":05+00:00".
        if (value.endsWith("Z") || value.endsWith("z")) {
            value = value.substring(0, value.length() - 1) + "+00:00";
        }
        for (String pattern : PATTERNS) {
            // A fresh formatter for every attempt means no mutable SimpleDateFormat state is
            // shared between calls or threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException | IllegalArgumentException ignore) {
            }
        }
        return null;
    }
}
