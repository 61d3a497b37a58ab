/*
 * Describes one TIFF decode request in one of two modes: PAGE_SIZE carries only the file, and
 * PAGE_IMAGE adds a page index and a preferred bitmap size. Instances come only from the static
 * factories, and the check methods test the fields each mode needs.
 */
package com.evtania.app.graphics.viewer;

import com.evtania.app.utils.ScreenMetrics;

import java.io.File;

public class TiffDecodeParams {
    private File file;
    private TifDecodeType decodeType;
    private int decodeIndex;
    private int preferredWidth;
    private int preferredHeight;

    private TiffDecodeParams() {

    }

    public static TiffDecodeParams pageSize(File file) {

        TiffDecodeParams param = new TiffDecodeParams();

        param.file = file;
        param.decodeType = TifDecodeType.PAGE_SIZE;

        return param;
    }

    public static TiffDecodeParams pageIndex(File file, int pageIndex) {

        // The preferred size defaults to the screen's width and height.
        return pageIndex(file, pageIndex, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
    }

    public static TiffDecodeParams pageIndex(File file, int pageIndex, int preferWidth, int preferHeight) {

        TiffDecodeParams param = new TiffDecodeParams();

        param.file = file;
        param.decodeIndex = pageIndex;
        param.preferredWidth = preferWidth;
        param.preferredHeight = preferHeight;
        param.decodeType = TifDecodeType.PAGE_IMAGE;

        return param;
    }

    public File getFile() {
        return file;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public TifDecodeType getDecodeType() {
        return decodeType;
    }

    public int getDecodeIndex() {
        return decodeIndex;
    }

    /**
     * The size mode needs only an existing file.
     */
    public boolean checkParamsForSize() {

        return (null != file) && file.exists();
    }

    public boolean checkParamsForIndex(){
        // Both preferred dimensions must be at least 96 px; for example, 1080x1920 passes and
        // 80x1920 fails. Params built by pageSize leave the index and size at 0, so they fail this
        // check.
        return (null != file) && file.exists() && decodeIndex>=0 && preferredWidth>=96 && preferredHeight>=96;
    }
}
