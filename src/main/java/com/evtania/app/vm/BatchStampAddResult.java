/*
 * Holds the result of a batch stamping and reports BATCH_MOD, so callers can tell it apart from a
 * single-stamp DefaultStampAddResult. user, data and stampFile are fixed at construction. The page
 * list and the stamp-id list start empty, and callers fill them through their getters.
 */
package com.evtania.app.vm;

import com.evtania.app.pdf.PDFStampData;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class BatchStampAddResult implements PDFStampAddResult {
    private final String user;

    private final File stampFile;

    /**
     * The reference is final but the contents can change. Nothing here keeps its size in step with
     * stampIdsBatch.
     */
    private final ArrayList<Integer> pagesBatch = new ArrayList<>();

    private final ArrayList<String> stampIdsBatch = new ArrayList<>();

    private final PDFStampData data;

    public BatchStampAddResult(String user, PDFStampData data, File stampFile) {
        this.user = user;
        this.data = data;
        this.stampFile = stampFile;
    }

    @Override
    public PDFStampData getData() {
        return data;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public File getStampFile() {
        return stampFile;
    }

    @Override
    public final int getMod() {
        // Always returns 2 (BATCH_MOD). The method is final, so a subclass cannot report another
        // mode.
        return BATCH_MOD;
    }

    /**
     * Returns the live list, not a copy, so items a caller adds stay in this result.
     */
    public ArrayList<Integer> getPagesBatch() {
        return pagesBatch;
    }

    public ArrayList<String> getStampIdsBatch() {
        return stampIdsBatch;
    }

    @Override
    public String toString() {
        return "{ " +
                "user='" + user + '\'' +
                ", stampFile=" + stampFile +
                ", pagesBatch=" + pagesBatch +
                ", stampIdsBatch=" + stampIdsBatch +
                ", data=" + data +
                " }";
    }
}
