/*
 * isAssignableFor decides from the URL, both header maps, the data type and the DOWNLOAD or UPLOAD
 * direction whether this provider applies. decode and encode transform whole byte arrays and may
 * throw any Exception.
 */
package com.evtania.app.support.appcompat;

import com.evtania.app.support.Params;

import java.util.List;
import java.util.Map;

/**
 * Provider for document streaming download/upload data decoding/encoding.
 */
public interface DocumentDataProvider {

    enum CallbackType {DOWNLOAD, UPLOAD}

    byte[] decode(byte[] data) throws Exception;

    byte[] encode(byte[] data) throws Exception;

    boolean isAssignableFor(String url, Map<String, String> requestHeaders,
        Map<String, List<String>> responseHeaders,
        Params.DataType dataType,
        CallbackType callbackType);
}
