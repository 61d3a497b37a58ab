/*
 * Carries one report from a TIFF decode: a page count, a decoded page, or an error. Each
 * constructor sets only the fields for its kind, so the other fields keep their defaults of null
 * or 0.
 */
package com.evtania.app.graphics.viewer;

public class TiffDecodeProgress {

    private ProgressType mProgressType;
    private DecodedTiffImage mDecodedTiffImage;
    private int mPageSize;
    private Throwable mThrowable;

    public enum ProgressType {
        PAGE_SIZE_DECODED,
        PAGE_IMAGE_DECODED,
        DECODE_ERROR
    }

    /**
     * Used only by failed, which then fills in the error fields.
     */
    private TiffDecodeProgress() {

    }

    public TiffDecodeProgress(DecodedTiffImage decodedTiffImage) {
        this.mDecodedTiffImage = decodedTiffImage;
        this.mProgressType = ProgressType.PAGE_IMAGE_DECODED;
    }

    public TiffDecodeProgress(int pageSize) {
        this.mPageSize = pageSize;
        this.mProgressType = ProgressType.PAGE_SIZE_DECODED;
    }

    public static TiffDecodeProgress failed(Throwable throwable) {

        TiffDecodeProgress progress = new TiffDecodeProgress();
        progress.mProgressType = TiffDecodeProgress.ProgressType.DECODE_ERROR;
        progress.mThrowable = throwable;

        return progress;
    }

    public DecodedTiffImage getDecodedTiffImage() {
        return mDecodedTiffImage;
    }

    public ProgressType getProgressType() {
        return mProgressType;
    }

    /**
     * 0 unless this is a PAGE_SIZE_DECODED report.
     */
    public int getPageSize() {
        return mPageSize;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
