/*
 * Carries a single file upload: one file, its target address, headers and form fields, all stored
 * by reference exactly as passed in. Everything else in UploadInfo is fixed. There are no extra
 * files, the field name is "fileUpload", and the upload is never intercepted and never has
 * multiple attachments.
 */
package com.evtania.app.support.internal.uploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SimpleUploadInfo implements UploadInfo {

    private Map<String, String> mHeaders;
    private Map<String, String> mFields;
    private String mUploadAddress;
    private File mFile;

    public SimpleUploadInfo(File file, String uploadAddress, Map<String, String> headers,
                            Map<String, String> fields) {
        mFile = file;
        mUploadAddress = uploadAddress;
        mHeaders = headers;
        mFields = fields;
    }

    /**
     * Copies the four values from another UploadInfo by reference. A null source leaves every
     * field null.
     */
    public SimpleUploadInfo(UploadInfo uploadInfo) {
        if (uploadInfo != null) {
            mFile = uploadInfo.getFile();
            mUploadAddress = uploadInfo.getUploadAddress();
            mHeaders = uploadInfo.getHttpHeaders();
            mFields = uploadInfo.getFormFields();
        }
    }

    @Override
    public Map<String, String> getHttpHeaders() {
        return mHeaders;
    }

    @Override
    public Map<String, String> getFormFields() {
        return mFields;
    }

    @Override
    public String getUploadAddress() {
        return mUploadAddress;
    }

    @Override
    public File getFile() {
        return mFile;
    }

    /**
     * Returns a new empty map on every call, so adding entries to it has no effect on this object.
     */
    @Override
    public Map<String, File> getFiles() {
        return new HashMap<>();
    }

    @Override
    public String getFileUploadFiledName() {
        return "fileUpload";
    }

    @Override
    public boolean isIntercepted() {
        return false;
    }

    @Override
    public boolean isMultipleAttachments() {
        return false;
    }
}
