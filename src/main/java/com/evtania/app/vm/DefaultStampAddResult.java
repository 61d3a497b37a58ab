/*
 * Records one stamp placed on one document page and reports STAMP_MOD. Every value is set once in
 * the constructor and only read afterwards: the page, the document coordinates, the stamp id, the
 * stamp image file and a page snapshot file. Callers check getMod() to choose between this class
 * and BatchStampAddResult before casting to reach the page-specific getters.
 */
package com.evtania.app.vm;

import com.evtania.app.pdf.PDFStampData;

import java.io.File;

@SuppressWarnings("unused")
public class DefaultStampAddResult implements PDFStampAddResult {
    private final String user;

    private final int page;

    private final String stampId;

    private final File stampFile;

    private final File pageSnapshot;

    private final PDFStampData data;

    private final float docX;

    private final float docY;

    /**
     * The argument order is user, page, docX, docY, stampId, stampFile, pageSnapshot, data. The
     * two floats sit next to each other, so swapping them still compiles without any warning.
     */
    public DefaultStampAddResult(String user, int page,
                                 float docX, float docY,
                                 String stampId,
                                 File stampFile,
                                 File pageSnapshot,
                                 PDFStampData data) {
        this.user = user;
        this.page = page;
        this.stampId = stampId;
        this.data = data;

        this.docX = docX;
        this.docY = docY;

        this.stampFile = stampFile;
        this.pageSnapshot = pageSnapshot;
    }

    /**
     * 图章数据
     *
     * @return 图章数据
     */
    @Override
    public PDFStampData getData() {
        return data;
    }

    /**
     * 本次操作的用户
     *
     * @return 图章签章人
     */
    @Override
    public String getUser() {
        return user;
    }

    /**
     * 获图章图像文件
     *
     * @return 盖章的图像文件
     */
    @Override
    public File getStampFile() {
        return stampFile;
    }

    /**
     * 模式
     *
     * @return 结果模式
     */
    @Override
    public final int getMod() {
        // Always returns 1. The method is final, so a subclass cannot change the mode that callers
        // branch on.
        return STAMP_MOD;
    }

    public int getPage() {
        return page;
    }

    public String getStampId() {
        return stampId;
    }

    /**
     * This is a separate file from getStampFile: this one is the page snapshot, that one the stamp
     * image.
     */
    public File getPageSnapshot() {
        return pageSnapshot;
    }

    public float getDocX() {
        return docX;
    }

    public float getDocY() {
        return docY;
    }

    @Override
    public String toString() {
        return "{ " +
                "user='" + user + '\'' +
                ", page=" + page +
                ", docX=" + docX +
                ", docY=" + docY +
                ", stampId='" + stampId + '\'' +
                ", stampFile=" + stampFile +
                ", pageSnapshot=" + pageSnapshot +
                ", data=" + data +
                " }";
    }
}
