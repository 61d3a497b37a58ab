/*
 * Single-method contract that starts an upload from Params, two CustomFields sets and a background
 * auto-import flag.
 */
package com.evtania.app.support.appcompat;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

public interface Uploader {

    void sendUpload(Params params, CustomFields customFields, CustomFields finalCustomFields, boolean autoImportBackground);
}
