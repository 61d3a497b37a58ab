/*
 * Static-only helper class; the private constructor blocks instantiation.
 */
package com.evtania.app.networking.utils;

import android.webkit.MimeTypeMap;

public final class Utils {

    private Utils() {
    }

    /**
     * 按文件扩展名推断 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String path) {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // Needs a dot with at least one character after it. "a.PDF" looks up "pdf", while "a."
            // or "noext" skip the lookup and get the fallback.
            if (dot >= 0 && dot < path.length() - 1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
