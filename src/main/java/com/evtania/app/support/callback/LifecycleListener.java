/*
 * Callbacks the document component makes into its host. They cover opening and closing documents,
 * service attach and detach, saving, annotation and stamp properties, downloads and uploads.
 * Several events have overloads that add a link or a Throwable, and deprecated methods remain
 * beside the newer ones, so an implementer must provide every method.
 */
package com.evtania.app.support.callback;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.support.Params;
import com.evtania.app.vm.PDFStampAddResult;

import java.io.File;
import java.util.Map;

/**
 * 文档组件回调宿主的生命周期事件
 */
public interface LifecycleListener {

    void onStartOpenDocument(String link, boolean isServerDocument);

    /**
     * The next overload reports the same event and also passes the link that was opened.
     */
    void onDocumentOpened(int actualDocPageCount, Params.RawFileType rawFileType);

    void onDocumentOpened(String link, int actualDocPageCount, Params.RawFileType rawFileType);

    void onDocumentOpenFailed(Throwable throwable);

    void onDocumentClosed(String filePath, boolean hasModifies);

    void onDocServiceAttached(String path);

    void onWPSClientServiceStopped();

    void onDocServiceDetached(String path);

    void onSaveDocument(String path);

    void onSaveDocumentFailed(String details);

    @Deprecated
    Map<String, String> onBeforeAddAnnotation();

    @Deprecated
    Map<String, String> customAnnotationProperty();

    /**
     * The host returns annotation properties as a string map, the same shape the deprecated
     * onBeforeAddAnnotation and customAnnotationProperty return.
     */
    Map<String, String> getAnnotationProperties();

    @Deprecated
    DocumentsEvents.OnAnnotationAction.Command onDeleteAnnotation(Map<String, String> customFields);

    @Deprecated
    void onSetCustomProperties(Map<String, String> customFields);

    void onCustomMenuItemClicked(String menuName);

    void onAddStampToDocument(PDFStampAddResult result);

    @Deprecated
    void onAddStampToDocument(String format, int sourceFormType, File srcFilePath, File destination);

    Map<String, String> getAnnotationPropertyNames();

    /**
     * dataID and dataPage identify the removed stamp, and customProperties carries its stamp data.
     */
    void onDeleteStamp(String dataID, PDFStampData customProperties, int dataPage);

    void onDownloadStart(String url);

    /**
     * Both values are byte counts, so the host can derive a fraction; for example, 512 of 2048
     * bytes is 25 percent.
     */
    void onDownloadProgress(long totalBytes, long bytesDownloaded);

    @Deprecated
    void onDownloadProgress(long totalBytes, long bytesDownloaded, int downLength, String fileType);

    void onDownloadComplete(String filePath);

    void onDownloadError(String details);

    /**
     * The next overload adds a Throwable, which keeps the underlying cause when one exists.
     */
    void onDownloadFailed(int error, String details);

    void onDownloadFailed(int error, String details, Throwable throwable);

    void onDownloadCanceled();

    /**
     * timestamp arrives as a String, not a number.
     */
    void onStartUpload(String timestamp, String path, String title, String uploadUrl);

    void onUploadProgress(long totalBytes, long bytesUploaded);

    void onUploadSucceed(String path, String serverResponse);

    /**
     * The next overload differs only by the Throwable that carries the cause.
     */
    void onUploadFailed(String path, String message, int error);

    void onUploadFailed(String path, String message, int error, Throwable throwable);

    void onUploadCanceled(String path, String uploadUrl, String reason);

    @Deprecated
    void onSaveAsDocument(String newRelativeNewPath);
}
