/*
 * Stylus drawing surface backed by the vendor PennableLayout, which is created only when
 * checkNatives finds an ARM ABI on a device whose manufacturer or product string matches the
 * vendor. On any other device the layout stays null, so the guarded methods do nothing or return
 * null. The byte-array methods round-trip content through a temp file in the signatures cache
 * directory. saveSerialized and loadSerialized run on the main thread and report through
 * callbacks. A finger tap can instead trigger an annotation-save broadcast when the host editor's
 * settings ask for it.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes.pad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ebensz.eink.InkEditor;
import com.ebensz.eink.api.PennableLayout;
import com.ebensz.eink.renderer.InkRenderer;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusLoadCallback;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusSaveCallback;
import com.evtania.app.support.SysAbi;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.utils.FilesIO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EbenStylusPad extends FrameLayout implements StylusPad {

    /**
     * Read by onTouchEvent: while this is false, a finger down may be turned into a save
     * broadcast.
     */
    private boolean mFingerAccepted = false;
    private PennableLayout pennableLayout;

    public EbenStylusPad(Context context) {
        super(context);
        init();
    }

    public static boolean checkNatives() {
        final String abiNative = SysAbi.sysABINative();
        // Matches "arm64-v8a" and any ABI starting with "armeabi", such as "armeabi-v7a"; x86 ABIs
        // fail. Both the ABI check and the brand check must pass.
        boolean isArm = abiNative.equals("arm64-v8a") || abiNative.startsWith("armeabi");
        // Eben 品牌
        boolean isEben = Build.MANUFACTURER.contains("ERENEBEN")
                || Build.PRODUCT.contains("EBEN");

        return isArm && isEben;
    }

    protected void init() {
        if (checkNatives()) {
            pennableLayout = new PennableLayout(getContext());
            addView(pennableLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Checked separately because init leaves the layout null on unsupported devices.
        if (null != pennableLayout) {
            pennableLayout.setSelectionMode(false);
            pennableLayout.setSideKeyEnable(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the tool type of the pointer that caused this action, so a finger in a multi-touch
        // gesture is detected too.
        boolean fingerTouch = event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER;
        boolean saveOnTouch = false;
        // Outside the editor activity saveOnTouch stays false, so this default session id is never
        // broadcast.
        SerializableSessionId sessionId = new RuntimeSessionId();
        if (getContext() instanceof PDFEditorMainActivity) {
            saveOnTouch = ((PDFEditorMainActivity) getContext())
                    .getSettings()
                    .isSaveAnnotationOnViewTouch();
            sessionId = ((PDFEditorMainActivity) getContext()).getSessionId();
        }

        // All four conditions must hold: a finger, finger input not accepted, the first down of a
        // gesture, and save-on-touch enabled. The event is then consumed and not passed to the
        // superclass handler.
        if (fingerTouch && !mFingerAccepted && event.getAction() == MotionEvent.ACTION_DOWN && saveOnTouch) {
            PDFViewDrawSaveEvent drawSaveEvent = new PDFViewDrawSaveEvent(getClass().getName(), PDFViewDrawSaveEvent.STYLUS_SAVE_HOOK);

            PDFInternalIntents.broadcastSync(getContext(),
                    PDFSDKInternalEvent.ANNOTATION_DRAW_SAVE, drawSaveEvent, sessionId);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isTouchAccepted() {
        return mFingerAccepted;
    }

    @Override
    public void setTouchAccepted(boolean fingerAccepted) {
        mFingerAccepted = fingerAccepted;
        if (null != pennableLayout) pennableLayout.setScrawlAccept(2);
    }

    @Override
    public Draft getDraft() {
        // The bound is captured once here, while getBitmap exports it afresh on every call.
        // Without a layout the bound is null.
        final Rect bound = getDirtyArea();

        return new Draft() {
            @Override
            public RectF getBound() {
                return new RectF(bound);
            }

            @Override
            public Bitmap getBitmap() {
                return exportBitmap(bound);
            }

            @Override
            public int getMargin() {
                return 0;
            }
        };
    }

    @Override
    public void setPenColor(int color) {
        if (null != pennableLayout) pennableLayout.setStrokeColor(color);
    }

    @Override
    public void setPenWidth(float mWidth) {
        if (null != pennableLayout) pennableLayout.setStrokeWidth(mWidth);
    }

    @Override
    public void setPenType(PenType penType) {
        // vendor specific
    }

    @Override
    public StylusViewType getStylusViewType() {
        return StylusViewType.EBEN;
    }

    @Override
    public PenType getPenType() {
        return PenType.DEFAULT;
    }

    @Override
    public void saveToFile(String filepath) throws IOException {
        if (null != pennableLayout) {
            pennableLayout.save(filepath, "PDFSDKEbenStylusData");
        }
    }

    @Override
    public void loadFromFile(String filepath) throws IOException {
        if (null != pennableLayout) {
            pennableLayout.load(filepath);
        }
    }

    public Rect getDirtyArea() {
        if (null != pennableLayout) {
            // Used as the drawn area for getDraft; the result is null when the layout is absent.
            return pennableLayout.computeBounds(null);
        }
        return null;
    }

    public void insertBitmap(Bitmap bitmap) {
        if (null != pennableLayout && null != bitmap && !bitmap.isRecycled()) {
            // The bitmap is placed at the top-left origin; null or recycled bitmaps are ignored.
            pennableLayout.insert(0, 0, bitmap);
        }
    }

    public Bitmap exportBitmap(Rect area) {
        // A null or empty area returns null without touching the renderer. A missing editor or
        // renderer also yields null.
        if (null != pennableLayout && null != area && !area.isEmpty()) {
            Bitmap export = null;

            InkEditor inkEditor = pennableLayout.getInkEditor();
            if (null != inkEditor) {
                InkRenderer inkRenderer = inkEditor.getInkRenderer();
                if (null != inkRenderer) {
                    export = inkRenderer.exportBitmap(area);
                }
            }
            return export;
        }
        return null;
    }


    @Override
    public boolean isEmpty() {
        // Reports empty only when a layout exists and its node data array has length zero. With no
        // layout it returns false.
        return null != pennableLayout &&
                pennableLayout.getCanvasGraphicsNodeData().length == 0;
    }

    @Override
    public boolean isStylusDetected() {
        return true;
    }

    @Override
    public void clear() {
        if (null != pennableLayout) {
            pennableLayout.clear();
        }
    }

    @Override
    public void dispose() {
        if (null != pennableLayout) pennableLayout.dispose();
    }

    @Override
    public byte[] getSerialized() {
        if (null != pennableLayout) {
            AppStorages storages = AppStorages.of(getContext());
            // The temp file is named from the current time in milliseconds and stays in the cache
            // directory after reading. Returns null if the save fails or the file cannot be
            // opened.
            File tempStrokes = new File(storages.getSignaturesCacheDir(), System.currentTimeMillis() + ".tmp");
            if (pennableLayout.save(tempStrokes.getAbsolutePath(), "PDFSDKStylusData")) {
                try {
                    return FilesIO.readBytes(new FileInputStream(tempStrokes));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void readSerialized(byte[] serialized) {
        if (null != pennableLayout) {
            AppStorages storages = AppStorages.of(getContext());

            // Bytes go to a temp file first because load takes a path. Load runs only when at
            // least one byte was copied, and an IOException leaves the content unchanged.
            File tempStrokes = new File(storages.getSignaturesCacheDir(), System.currentTimeMillis() + ".tmp");
            try {
                InputStream src = new ByteArrayInputStream(serialized);
                OutputStream dst = new FileOutputStream(tempStrokes);
                long copiedBytes = FilesIO.copyLarge(src, dst);
                if (copiedBytes > 0L) {
                    pennableLayout.load(tempStrokes.getAbsolutePath());
                }
            } catch (IOException ignore) {

            }
        }
    }

    @Override
    public void saveSerialized(final String serializedPath, SaveCallback callback) {
        if (null == pennableLayout) return;

        // A null callback is replaced by a default StylusSaveCallback, so the result is always
        // delivered.
        final SaveCallback finalCallback = callback == null ?
                new StylusSaveCallback() : callback;

        // Posted to the main looper, so the save happens after this method returns even when
        // called on the main thread. On success the callback receives a StrokesItem inferred from
        // the path.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pennableLayout.save(serializedPath, "PDFSDKStylusData")) {
                    finalCallback.onStylusDataSaved(StrokesItem.infer(new File(serializedPath)));
                } else {
                    finalCallback.onStylusDataSaveFailed();
                }
            }
        });
    }

    @Override
    public void loadSerialized(final String serializedPath, LoadCallback callback) {
        // Returns without calling the callback when no layout exists.
        if (null == pennableLayout) return;

        final LoadCallback finalCallback = callback == null ?
                new StylusLoadCallback() : callback;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pennableLayout.load(serializedPath)) {
                    finalCallback.onStylusDataRestored(StrokesItem.infer(new File(serializedPath)));
                } else {
                    // Failure is reported with a new IOException that carries no message.
                    finalCallback.onStylusDataRestoreFailed(new IOException());
                }
            }
        });
    }
}
