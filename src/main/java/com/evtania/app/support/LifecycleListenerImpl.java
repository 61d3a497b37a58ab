package com.evtania.app.support;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.support.callback.DocumentsEvents;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.vm.PDFStampAddResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * No-op implementation of LifecycleListener: every event callback does nothing and every getter
 * returns an empty result, so a subclass overrides only the events it cares about.
 */
public class LifecycleListenerImpl implements LifecycleListener {

    /**
     * Holds no state, so one instance can be shared across documents.
     */
    public LifecycleListenerImpl() {
    }

    /**
     * 开始打开文档事件
     *
     * @param link 链接或原始文档路径
     */
    @Override
    public void onStartOpenDocument(String link, boolean isServerDocument) {

    }

    /**
     * 文档打开事件
     *
     * @param actualDocPageCount 当前文档的实际页面数
     * @param rawFileType        文档类型
     */
    @Override
    public void onDocumentOpened(int actualDocPageCount, Params.RawFileType rawFileType) {

    }

    /**
     * 文档打开事件。与onDocumentOpened类似，仅仅是多出link参数。
     *
     * @param link 链接或原始文档路径
     * @param actualDocPageCount 当前文档的实际页面数
     * @param rawFileType        文档类型
     */
    @Override
    public void onDocumentOpened(String link, int actualDocPageCount, Params.RawFileType rawFileType) {

    }


    /**
     * 文档加载或打开失败事件。
     *
     * @param throwable 故障详情
     */
    @Override
    public void onDocumentOpenFailed(final Throwable throwable) {

    }

    /**
     * 文档关闭事件
     *
     * @param filePath 文档路径
     */
    @Override
    public void onDocumentClosed(String filePath, boolean hasModifies) {

    }


    /**
     * 文档服务已连接
     *
     * @param path 当前文档路径
     */
    @Override
    public void onDocServiceAttached(String path) {

    }

    /**
     * WPS客户端服务已停止运行
     */
    @Override
    public void onWPSClientServiceStopped() {

    }

    /**
     * 文档服务已断开
     */
    @Override
    public void onDocServiceDetached(String path) {

    }

    /**
     * 保存文档事件
     *
     * @param path 文档本地路径
     */
    @Override
    public void onSaveDocument(String path) {

    }

    /**
     * 保存文档失败事件
     *
     * @param details 详情
     */
    @Override
    public void onSaveDocumentFailed(String details) {

    }


    /**
     * 添加批注事件
     *
     * @return 批注属性
     */
    @Override
    @Deprecated
    public Map<String, String> onBeforeAddAnnotation() {
        // Deprecated hook that delegates to getAnnotationProperties, so overriding the newer
        // method also changes what this returns.
        return getAnnotationProperties();
    }

    @Override
    @Deprecated
    public Map<String, String> customAnnotationProperty() {
        // Deprecated hook that delegates to getAnnotationPropertyNames; overriding that method is
        // enough to cover both.
        return getAnnotationPropertyNames();
    }

    @Override
    public Map <String, String> getAnnotationProperties() {
        // Returns a new empty map on each call, so entries a caller adds never show up in a later
        // call.
        return new HashMap <>();
    }

    /**
     * 删除批注事件
     *
     * @param customFields 批注属性
     * @return 处理结果
     */
    @Override
    @Deprecated
    public DocumentsEvents.OnAnnotationAction.Command onDeleteAnnotation(Map <String, String> customFields) {
        // Returns DEFAULT unless overridden; a subclass returns another Command to change the
        // outcome of the delete.
        return DocumentsEvents.OnAnnotationAction.Command.DEFAULT;
    }

    /**
     * 修改文档自定义属性事件
     *
     * @param customFields 自定义属性
     */
    @Override
    @Deprecated
    public void onSetCustomProperties(Map <String, String> customFields) {

    }


    /**
     * 自定义的工具条的按钮响应事件。
     *
     * @param menuName 按钮名称
     */
    @Override
    public void onCustomMenuItemClicked(String menuName) {

    }


    /**
     * 图片或签名添加到文档后的业务处理
     *
     * @param result 添加结果
     */
    @Override
    public void onAddStampToDocument(PDFStampAddResult result) {

    }

    /**
     * 图片或签名转为图片业务处理
     *
     * @param format      png | jpg
     * @param srcFilePath 签名存储路径
     * @param destination 目标路径
     */
    @Override
    @Deprecated
    public void onAddStampToDocument(String format, int sourceFormType, File srcFilePath, File destination) {

    }

    @Override
    public Map <String, String> getAnnotationPropertyNames() {
        // Returns a new empty map on each call, the same as getAnnotationProperties.
        return new HashMap <>();
    }

    /**
     * <p>
     * PDF文档删除图片或签章后业务处理
     * </p><br/><br/>
     * <p/>
     * PDF document delete the image or signature after business processing
     *
     * @param customProperties 自定义的PDF参数
     * @param dataID           所添加的图片数据ID
     * @param dataPage         所添加图片数据的页码
     */
    @Override
    public void onDeleteStamp(String dataID, PDFStampData customProperties, int dataPage) {

    }


    /**
     * 开始下载文档事件
     *
     * @param url 下载地址
     */
    @Override
    public void onDownloadStart(String url) {

    }

    /**
     * 下载文档进度事件
     *
     * @param totalBytes      网络流总大小
     * @param bytesDownloaded 已下载的字节数
     */
    @Override
    public void onDownloadProgress(long totalBytes, long bytesDownloaded) {

    }

    /**
     * Deprecated four-argument variant, kept separate from the two-argument onDownloadProgress;
     * overriding one does not route events to the other.
     */
    @Override
    @Deprecated
    public void onDownloadProgress(long totalBytes, long bytesDownloaded, int downLength, String fileType) {

    }


    /**
     * 下载文档完成事件
     *
     * @param filePath 下载后的文档路径
     */
    @Override
    public void onDownloadComplete(String filePath) {

    }

    /**
     * 下载文档出错事件
     *
     * @param details 错误详情
     */
    @Override
    public void onDownloadError(String details) {

    }

    /**
     * 下载文档失败事件
     *
     * @param error   错误码
     * @param details 错误详情
     */
    @Override
    public void onDownloadFailed(int error, String details) {

    }

    /**
     * 下载文档失败事件
     *
     * @param error     错误码
     * @param details   错误详情
     * @param throwable 详情
     */
    @Override
    public void onDownloadFailed(int error, String details, Throwable throwable) {

    }

    /**
     * 下载文档取消事件
     */
    @Override
    public void onDownloadCanceled() {

    }

    /**
     * 文档上传开始事件
     *
     * @param timestamp 开始上传的时间(毫秒)
     * @param path      文档原路径或创建空白文档时生成的相对路径
     * @param title     文档名称
     * @param uploadUrl 上传地址
     */
    @Override
    public void onStartUpload(String timestamp, String path, String title, String uploadUrl) {

    }

    /**
     * 文档上传进度更新事件
     *
     * @param totalBytes    文档总大小
     * @param bytesUploaded 上传的字节数
     */
    @Override
    public void onUploadProgress(long totalBytes, long bytesUploaded) {

    }

    /**
     * 文档上传结束事件。
     *
     * @param path           文档原路径或创建空白文档时生成的相对路径
     * @param serverResponse 服务器的响应内容
     */
    @Override
    public void onUploadSucceed(String path, String serverResponse) {

    }

    /**
     * 文档上传失败事件
     *
     * @param path    文档原路径或创建空白文档时生成的相对路径
     * @param message 错误信息
     * @param error   错误码
     */
    @Override
    public void onUploadFailed(String path, String message, int error) {

    }

    /**
     * 文档上传失败事件
     *
     * @param path      文档原路径或创建空白文档时生成的相对路径
     * @param message   错误信息
     * @param error     错误码
     * @param throwable 详情
     */
    @Override
    public void onUploadFailed(String path, String message, int error, Throwable throwable) {

    }

    /**
     * 用户取消上传
     *
     * @param path      文档原路径或创建空白文档时生成的相对路径
     * @param uploadUrl 上传地址
     * @param reason    取消原因
     */
    @Override
    public void onUploadCanceled(String path, String uploadUrl, String reason) {

    }

    /**
     * 另存为新文档
     *
     * @param newRelativeNewPath 原文件从根目录到当前文档的relative path
     */
    @Override
    @Deprecated
    public void onSaveAsDocument(String newRelativeNewPath) {

    }
}
