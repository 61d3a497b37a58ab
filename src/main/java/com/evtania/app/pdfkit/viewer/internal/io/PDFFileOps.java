package com.evtania.app.pdfkit.viewer.internal.io;

import android.graphics.PointF;
import android.os.AsyncTask;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampSlice;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;

/**
 * PDF 文档操作：打开、重新加载、关闭、保存以及印章处理等功能。
 */
public interface PDFFileOps {
    /**
     * Interface field, so it is implicitly public static final and usable unqualified in every
     * implementing class.
     */
    String TAG = "示例应用";

    enum Status {
        OPENED, CLOSED, READY, FAILED, RELOADING
    }

    /**
     * 取回 {@link MuPDFCore} 实例对象。
     *
     * @return PDF文档实例。
     */
    MuPDFCore getCore();

    void open(String fileName, String filePath);

    void open(String fileName, String filePath, String password);

    /**
     * 重新加载 PDF 文档内容
     */
    void reload();

    void close();

    void setFileParams(String fileName, String filePath, String password);

    String getFilePath();

    String getFileName();

    /**
     * 获取打开PDF文档时的最后异常。
     *
     * @return 打开PDF文档时的最后异常。
     */
    Throwable getLastError();

    boolean hasChanges();

    Status getStatus();

    void saveChanges();

    /**
     * 保存盖章参数。
     */
    AsyncTask<byte[], Void, Boolean> updateStampProperties(int pageNum, String stampId, byte[] extTLVData);

    /**
     * 在 start 到 end（含）的每一页添加印章。
     */
    AsyncTask<Void, Integer, Void> addStampsToPageRegion(int start, int end, PointF position, int width, int height, byte[] signature, byte[] properties);

    /**
     * 向 PDF 页面添加骑缝章。
     *
     * @param strokesItem 骑缝章笔画轨迹。
     * @param stampSlice  印章切片。{@link StampSlice}
     * @param stampData   每个切片附带保存的印章数据。
     */
    AsyncTask<Void, Integer, Void> addStampsToPageSides(StrokesItem strokesItem, StampSlice stampSlice, PDFStampData stampData);

    /**
     * 删除 PDF 文档中指定页码上的印章。
     *
     * @param pageNum           印章所在页码。
     * @param stampId           待删除印章的 ID
     * @see AsyncTask
     */
    AsyncTask<String, Void, Boolean> deleteStamp(int pageNum, String stampId);

    /**
     * Looks up custom data by stamp ids. The overload below looks it up by page position. Both
     * hand results to the callback and type the task result as CustomData[].
     */
    AsyncTask<PointF, Void, CustomData[]> getCustomData(int pageNo, String[] ids, CustomData.Callback callback);

    AsyncTask<PointF, Void, CustomData[]> getCustomData(int pageNo, PointF position, CustomData.Callback callback);

    /**
     * 获取回调对象。
     *
     * @return 回调对象。
     */
    Callback getCallback();

    /**
     * Page, view position and scale captured for a reload, so the view can return to the same
     * place.
     */
    interface FileReloadParams {
        /**
         * 重新加载参数`可视区域的可移动位置。`
         *
         * @return 移动位置。
         */
        PointF getViewPosition();

        /**
         * 重新加载参数`当前页码。`
         *
         * @return 页码。
         */
        int getPage();

        /**
         * 重新加载参数`当前缩放比例。`
         *
         * @return 缩放比例。
         */
        float getScale();
    }

    /**
     * 文档操作的回调接口。
     */
    interface Callback {

        /**
         * 回调接口， PDF 文档认证失败，需要重新提交密码。
         */
        void onAuthenticateFailed();

        /**
         * 回调接口， PDF 文档正在重新加载。
         */
        void onFileReload();

        /**
         * 回调接口， PDF 文档已经打开。
         */
        void onFileOpened();

        /**
         * 回调接口， PDF 文档打开失败。
         */
        void onFileOpenFailed();

        /**
         * 回调接口， PDF 文档已经重新加载。
         */
        void onFileReloaded();

        /**
         * 回调接口， PDF 文档已经关闭。
         */
        void onFileClosed();

        /**
         * 回调接口， PDF 文档内容准备完成。
         */
        void onContentReady();

        /**
         * 回调接口， PDF 文档已经保存。
         */
        void onFileSaved();

        void onStampToPageRegionComplete();

        void onStampUpdated();

        /**
         * Reports how many pages are already stamped, out of the total, with the id of the last
         * stamp added.
         */
        void onStampToPageRegionProgress(int progress, int total, String stampId);

        void onStampSliceAddFailed(String msg);

        void onStampSliceAdded(int pageNo, String stampId);

        void onStampSliceAddComplete();

        /**
         * Deletion outcome is passed as a StampDeleteResult, not as separate arguments.
         */
        void onStampDeleted(StampDeleteResult result);
    }

}
