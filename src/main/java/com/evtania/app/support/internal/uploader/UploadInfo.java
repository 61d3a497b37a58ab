/*
 * Describes one upload request: its target address, headers, form fields, a single file or a map
 * of named files, the file field name, and two flags.
 */
package com.evtania.app.support.internal.uploader;

import java.io.File;
import java.util.Map;

/**
 * 根据给定的上传地址、文件、HTTP请求头、文件域字段以及POST数据等信息组装成一个文件上传参数信息对象，
 * 开发者实现拦截接口{@link UploadInterceptor} 可以自定义这些请求信息。
 */
public interface UploadInfo {

    Map<String, String> getHttpHeaders();

    Map<String, String> getFormFields();

    String getUploadAddress();

    File getFile();

    Map<String, File> getFiles();

    String getFileUploadFiledName();

    boolean isIntercepted();

    boolean isMultipleAttachments();
}
