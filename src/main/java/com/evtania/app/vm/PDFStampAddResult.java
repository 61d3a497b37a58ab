package com.evtania.app.vm;

import com.evtania.app.pdf.PDFStampData;

import java.io.File;

@SuppressWarnings(value = "unused")
public interface PDFStampAddResult {
    /**
     * Values that getMod returns: STAMP_MOD for a single-stamp result and BATCH_MOD for a batch
     * result.
     */
    int STAMP_MOD = 1;
    int BATCH_MOD = 2;

    /**
     * 图章数据
     *
     * @return 图章数据
     */
    PDFStampData getData();

    /**
     * 本次操作的用户
     *
     * @return 图章签章人
     */
    String getUser();

    /**
     * 获图章图像文件
     *
     * @return 盖章的图像文件
     */
    File getStampFile();

    /**
     * 模式
     *
     * @return 结果模式
     */
    int getMod();
}
