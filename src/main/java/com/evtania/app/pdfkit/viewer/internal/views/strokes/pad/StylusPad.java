/*
 * Contract for stylus drawing surfaces: pen settings, finger-touch acceptance, a Draft snapshot of
 * the drawn area, and persistence to files or byte arrays, with callback-based save and load.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.pad;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;

import java.io.IOException;

public interface StylusPad {

    // 手写板视图分当前的几种类型
    enum StylusViewType {
        /**
         * Each surface kind is tied to a stroke-file suffix.
         */
        EBEN(".ebs"), DEFAULT(".psx");

        private final String suffix;

        StylusViewType(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }

        /**
         * Trims, lower-cases and adds a leading dot before matching, so " EBS " gives EBEN and
         * "psx" gives DEFAULT. Null, blank or unknown input gives null.
         */
        public static StylusViewType fromSuffix(final String ext) {
            if (null == ext || ext.trim().length() <= 0) return null;

            String normalize = ext.trim().toLowerCase();
            if (!normalize.startsWith(".")) {
                normalize = ("." + normalize);
            }
            if (normalize.equalsIgnoreCase(".ebs")) return EBEN;
            if (normalize.equalsIgnoreCase(".psx")) return DEFAULT;

            return null;
        }
    }

    // 笔迹类型
    enum PenType {
        DEFAULT(1), BRUSH(2);

        int value;

        PenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 2 maps to BRUSH; every other value, known or not, falls back to DEFAULT.
         */
        public static PenType fromValue(int value) {
            if (value == 2) return BRUSH;
            return DEFAULT;
        }
    }

    Draft getDraft();

    /**
     * Snapshot of the drawn content: its bounds, a bitmap of it and a margin value.
     */
    interface Draft {
        RectF getBound();

        Bitmap getBitmap();

        int getMargin();
    }

    boolean isTouchAccepted();

    void setTouchAccepted(boolean fingerAccepted);

    void setPenColor(int mPenColor);

    void setPenWidth(float mWidth);

    void setPenType(PenType penType);

    StylusViewType getStylusViewType();

    PenType getPenType();

    void saveToFile(String filepath) throws IOException;

    void loadFromFile(String filepath) throws IOException;

    boolean isEmpty();

    boolean isStylusDetected();

    void clear();

    void dispose();

    byte[] getSerialized();

    void readSerialized(byte[] serialized);

    void saveSerialized(String serializedPath, SaveCallback callback);

    void loadSerialized(String serializedPath, LoadCallback callback);

    /**
     * Save and load results arrive through these, and the success methods carry a StrokesItem for
     * the file involved.
     */
    interface SaveCallback {
        void onStylusDataSaved(StrokesItem strokesItem);

        void onStylusDataSaveFailed();
    }

    interface LoadCallback {
        void onStylusDataRestored(StrokesItem strokesItem);

        void onStylusDataRestoreFailed(Throwable err);
    }
}
