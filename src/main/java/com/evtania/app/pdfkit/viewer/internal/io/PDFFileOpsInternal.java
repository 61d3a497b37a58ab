/*
 * Manages one PDF document through a MuPDFCore: it opens the file, prompting for a password if
 * needed, and saves, reloads and closes it. It also starts the stamp and custom-data tasks, each
 * of which receives this object. Status moves through READY, RELOADING, OPENED, FAILED and CLOSED
 * as these operations run, and the last open failure is kept for getLastError. Reload and save run
 * as AsyncTasks that hold only a weak reference, so they stop if the instance is gone. Client
 * callbacks are wrapped so each event reaches the client on the main thread; without one, events
 * are logged.
 */
package com.evtania.app.pdfkit.viewer.internal.io;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.vm.CustomData;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.AddStampToPageRegionTask;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.AddStampToPageSidesTask;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.DeleteStampImageTask;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.ExtractCustomDataTask;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.ExtractCustomDataTask2;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.UpdateStampPropertiesTask;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampDeleteResult;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampSlice;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.support.callback.ResultCallback;
import com.evtania.app.utils.UIHelper;

import java.lang.ref.WeakReference;

public class PDFFileOpsInternal implements PDFFileOps {

    /**
     * Starts as READY. Reload sets RELOADING just before reopening, and open reads that value to
     * decide whether to also fire onFileReloaded before switching to OPENED.
     */
    private PDFFileOps.Status mStatus = PDFFileOps.Status.READY;

    /**
     * Held weakly so this object does not keep an Activity alive. Close clears it, after which
     * open reports an invalid context.
     */
    private WeakReference<Context> mContextRef;

    private PDFFileOps.Callback mCallback;

    /**
     * Set by the open failures other than a wrong password: a missing context, a core construction
     * error, or a prompt error. It is never reset on success, so it can describe an older failure.
     */
    private Throwable mLastThrowable;

    /**
     * Stored after a successful open so reload can reopen the same file with the same password.
     * Null until then.
     */
    private String mFileName;
    private String mFilePath;
    private String mPassword;

    /**
     * Null before open, after the password prompt reports an error, and after close or the silent
     * close done by reload.
     */
    private MuPDFCore mCore;

    /**
     * cb may be null; getCallback then substitutes a callback that only logs.
     */
    public PDFFileOpsInternal(Context context, PDFFileOps.Callback cb) {
        this.mContextRef = new WeakReference<>(context);
        this.mCallback = cb;
    }

    @Override
    public MuPDFCore getCore() {
        return mCore;
    }

    @Override
    public void open(final String fileName, final String filePath, final String password) {
        // Fetched once so every outcome of this call goes through the same wrapper, which posts to
        // the main thread when a client callback exists.
        final PDFFileOps.Callback callback = getCallback();

        // Fails fast when the Context has been collected or close has cleared the reference.
        // mStatus is left unchanged on this path.
        if (null == this.mContextRef ||  null == this.mContextRef.get()) {
            mLastThrowable = new IllegalArgumentException("invalid context");
            callback.onFileOpenFailed();
            return;
        }
        try {
            // Any exception from opening the file is recorded and reported through the callback
            // instead of propagating to the caller.
            this.mCore = new MuPDFCore(this.mContextRef.get(), filePath);
        } catch (Exception e) {
            mLastThrowable = e;
            callback.onFileOpenFailed();
            return;
        }

        // Encrypted documents are authenticated on the main thread because the password dialog
        // needs the UI. Open itself returns before this finishes.
        if (this.mCore.needsPassword()) {
            final PDFFileOpsInternal ops = this;
            runOnUiThread(new Runnable() {

                // Only a successful authentication stores the password for later reloads. A wrong
                // password marks FAILED but leaves mCore assigned.
                private void postPasswordSet(String pass) {
                    if (ops.mCore.authenticatePassword(pass)) {
                        ops.setFileParams(fileName, filePath, pass);
                        callback.onFileOpened();
                        // Checked before mStatus becomes OPENED. After a reload the client
                        // therefore gets onFileOpened followed by onFileReloaded, while a first
                        // open gives only onFileOpened.
                        if (mStatus == Status.RELOADING) {
                            callback.onFileReloaded();
                        }
                        ops.mStatus = Status.OPENED;
                    } else {
                        ops.mStatus = Status.FAILED;
                        callback.onAuthenticateFailed();
                    }
                }

                @Override
                public void run() {
                    // A null password means ask the user. A supplied one, such as the stored one
                    // during a reload, is tried once without any dialog.
                    String thePassword = password;
                    if (null == thePassword) {
                        UIHelper.inputPasswordWithRetry(ops.mContextRef.get(), new ResultCallback<String>() {
                            @Override
                            public void callback(String input) {
                                postPasswordSet(input);
                            }

                            @Override
                            public void error(Throwable throwable) {
                                // When the prompt reports an error the core is dropped, so
                                // hasChanges returns false and the save and reload tasks stop
                                // early.
                                mCore = null;
                                ops.mStatus = Status.FAILED;
                                ops.mLastThrowable = throwable;
                                callback.onFileOpenFailed();
                            }
                        });
                    } else {
                        postPasswordSet(thePassword);
                    }
                }
            });
        } else {
            // Unencrypted files finish opening synchronously on the calling thread, and no
            // password is stored.
            this.setFileParams(fileName, filePath, null);
            callback.onFileOpened();
            if (mStatus == Status.RELOADING) {
                callback.onFileReloaded();
            }
            this.mStatus = Status.OPENED;
        }
    }

    @Override
    public void open(String fileName, String filePath) {
        // With a null password, an encrypted file triggers the interactive prompt.
        this.open(fileName, filePath, null);
    }

    @Override
    public void reload() {
        // Runs save-if-dirty, close and reopen on a background thread; see InternalReloadFileTask.
        new InternalReloadFileTask(this).execute();
    }

    private void postReload() {
        // Reopens with the values kept by setFileParams. A document unlocked through the prompt
        // reuses that password, so the dialog is not shown again.
        this.open(this.mFileName, this.mFilePath, this.mPassword);
    }

    @Override
    public void setFileParams(String fileName, String filePath, String password) {
        this.mFileName = fileName;
        this.mFilePath = filePath;
        this.mPassword = password;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public boolean hasChanges() {
        // Returns false instead of throwing when no document is open.
        return (null != mCore && mCore.hasChanges());
    }

    @Override
    public void saveChanges() {
        // Saves in the background only if the core reports changes, so onFileSaved fires only
        // after an actual save.
        new SaveFileTask(this).execute();
    }

    @Override
    public AsyncTask<Void, Integer, Void> addStampsToPageRegion(
            int start,
            int end,
            PointF position,
            int width,
            int height,
            byte[] signature,
            byte[] properties) {

        // Each task below receives this object and is started at once. The returned AsyncTask lets
        // the caller cancel it or wait for its result.
        return new AddStampToPageRegionTask(this,
                start,
                end,
                position,
                width,
                height,
                signature,
                properties).execute();
    }

    @Override
    public AsyncTask<Void, Integer, Void> addStampsToPageSides(StrokesItem strokesItem,
            StampSlice stampSlice,
            PDFStampData stampData) {

        return new AddStampToPageSidesTask(this, strokesItem, stampSlice, stampData).execute();

    }

    @Override
    public AsyncTask<PointF, Void, CustomData[]> getCustomData(
            int pageIndex,
            PointF pdfCoord,
            CustomData.Callback callback) {

        // The PDF coordinate is passed as the execute argument, whereas the id-based variant below
        // takes its ids through the constructor.
        return new ExtractCustomDataTask(this, pageIndex, callback).execute(pdfCoord);
    }

    @Override
    public AsyncTask<PointF, Void, CustomData[]> getCustomData(
            int pageIndex,
            String[] ids,
            CustomData.Callback callback) {

        return new ExtractCustomDataTask2(this, pageIndex, ids, callback).execute();
    }

    @Override
    public AsyncTask<String, Void, Boolean> deleteStamp(int pageIndex, String stampId) {
        // The stamp id travels as the execute argument and the page index through the constructor.
        // updateStampProperties below uses the same split, with the new properties as the
        // argument.
        return new DeleteStampImageTask(this, pageIndex).execute(stampId);
    }

    @Override
    public AsyncTask<byte[], Void, Boolean> updateStampProperties(int pageIndex, String stampId, byte[] newProperties) {
        return new UpdateStampPropertiesTask(this, pageIndex, stampId).execute(newProperties);
    }

    @Override
    public void close() {
        // Destroys the native core and then marks the status CLOSED. The context reference is also
        // cleared, so this instance cannot be reopened, and onFileClosed is posted through the
        // main Looper because no Activity remains.
        if (null != this.mCore) {
            this.mCore.onDestroy();
            this.mCore = null;
        }
        this.mStatus = Status.CLOSED;
        if (null != this.mContextRef) {
            this.mContextRef.clear();
        }
        this.getCallback().onFileClosed();
    }

    /**
     * Releases the core like close but keeps status, context and callback. Reload can then reopen
     * through the same instance without the client seeing onFileClosed.
     */
    private void silentClose() {
        if (null != this.mCore) {
            this.mCore.onDestroy();
            this.mCore = null;
        }
    }

    @Override
    public Throwable getLastError() {
        return mLastThrowable;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    // Without a client callback, events are only logged.
    @Override
    public PDFFileOps.Callback getCallback() {
        // A new wrapper is built on every call. The only state either variant holds is the wrapped
        // client callback, so repeated calls behave identically.
        return null == mCallback ? (new CallbackImpl()) :
                (new PDFFileOpsInternal.InternalCallback(mCallback));
    }

    /**
     * Forwards each event to the client callback on the main thread, so background tasks may call
     * it directly. With an Activity context, a call already on the UI thread runs immediately;
     * otherwise it is queued and delivered later.
     */
    private class InternalCallback implements PDFFileOps.Callback {

        private final PDFFileOps.Callback mCall;

        private InternalCallback(PDFFileOps.Callback call) {
            this.mCall = call;
        }

        @Override
        public void onFileOpened() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileOpened();
                }
            });
        }

        @Override
        public void onFileReload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileReload();
                }
            });
        }

        @Override
        public void onFileReloaded() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileReloaded();
                }
            });
        }

        public void onContentReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onContentReady();
                }
            });
        }

        @Override
        public void onFileOpenFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileOpenFailed();
                }
            });
        }

        @Override
        public void onFileClosed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileClosed();
                }
            });
        }

        @Override
        public void onFileSaved() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onFileSaved();
                }
            });
        }

        @Override
        public void onAuthenticateFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onAuthenticateFailed();
                }
            });
        }

        @Override
        public void onStampDeleted(final StampDeleteResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampDeleted(result);
                }
            });
        }

        @Override
        public void onStampUpdated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampUpdated();
                }
            });
        }

        @Override
        public void onStampToPageRegionProgress(final int index, final int total, final String stampId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampToPageRegionProgress(index, total, stampId);
                }
            });
        }

        @Override
        public void onStampToPageRegionComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampToPageRegionComplete();
                }
            });
        }

        @Override
        public void onStampSliceAdded(final int pageIndex, final String stampName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampSliceAdded(pageIndex, stampName);
                }
            });
        }

        @Override
        public void onStampSliceAddComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampSliceAddComplete();
                }
            });
        }

        @Override
        public void onStampSliceAddFailed(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCall.onStampSliceAddFailed(message);
                }
            });
        }
    }

    /**
     * Used when no client callback was supplied. It writes one debug log line per event on
     * whatever thread raised it.
     */
    private class CallbackImpl implements Callback {
        @Override
        public void onFileOpened() {
            Log.d("示例厂商", "打开文档成功");
        }

        @Override
        public void onFileReload() {
            Log.d("示例厂商", "文档更新开始");
        }

        @Override
        public void onFileReloaded() {
            Log.d("示例厂商", "更新文档成功");
        }

        public void onContentReady() {
            Log.d("示例厂商", "页面就绪");
        }

        @Override
        public void onFileOpenFailed() {
            Log.d("示例厂商", "打开文档失败");
        }

        @Override
        public void onFileClosed() {
            Log.d("示例厂商", "文档已关闭");
        }

        @Override
        public void onAuthenticateFailed() {
            Log.d("示例厂商", "文档密码错误");
        }

        @Override
        public void onFileSaved() {
            Log.d("示例厂商", "文档已保存");
        }

        @Override
        public void onStampDeleted(final StampDeleteResult result) {
            Log.d("示例厂商", "批注已从文档中删除");
        }

        @Override
        public void onStampUpdated() {
            Log.d("示例厂商", "批注已更新");
        }

        @Override
        public void onStampToPageRegionProgress(final int index, final int total, final String stampId) {
            // index is zero-based and printed plus one, so index 0 of total 5 is logged as 1/5.
            Log.d("示例厂商", "正在第" + (index + 1) +
                    "/" + total + "页添加批注");
        }

        @Override
        public void onStampToPageRegionComplete() {
            Log.d("示例厂商", "批注已保存");
        }

        @Override
        public void onStampSliceAdded(final int pageIndex, final String stampName) {
            // pageIndex is zero-based and printed plus one, so page index 2 is logged as page 3.
            Log.d("示例厂商", "正在第" + (pageIndex + 1) +
                    "页添加批注");
        }

        @Override
        public void onStampSliceAddComplete() {
            Log.d("示例厂商", "批注已保存");
        }

        @Override
        public void onStampSliceAddFailed(final String message) {
            Log.d("示例厂商", "批注保存失败");
        }
    }

    /**
     * Null actions are ignored. A live Activity context runs the action immediately if it is
     * already on the UI thread and queues it otherwise. Any other context, or a cleared one,
     * always queues it on the main Looper.
     */
    private void runOnUiThread(Runnable action) {
        if (null != action) {
            if (null != mContextRef
                    && null != mContextRef.get()
                    && mContextRef.get() instanceof Activity) {

                ((Activity) mContextRef.get()).runOnUiThread(action);
            } else {
                (new Handler(Looper.getMainLooper())).post(action);
            }
        }
    }

    /**
     * Holds the ops weakly so a pending reload does not keep a discarded instance alive, and skips
     * the reload if that instance has been collected.
     */
    private static class InternalReloadFileTask extends AsyncTask<Void, Void, Void> {

        final WeakReference<PDFFileOps> ops;

        InternalReloadFileTask(PDFFileOps o) {
            this.ops = new WeakReference<>(o);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.ops.clear();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // The do/while(false) gives a single exit: break skips the whole reload when the
            // instance is gone or no document is open.
            do {
                if (null == this.ops.get()) {
                    break;
                }
                PDFFileOps ops = this.ops.get();
                if (null == ops.getCore()) {
                    break;
                }

                // onFileReload is announced and the status is set to RELOADING before closing, so
                // the open at the end knows to emit onFileReloaded. That open runs on this
                // background thread, so for unencrypted files its callbacks are raised here and
                // posted to the main thread by the wrapper.
                ops.getCallback().onFileReload();
                ((PDFFileOpsInternal) ops).mStatus = PDFFileOps.Status.RELOADING;
                // Unsaved edits are written first, because the silent close discards the core and
                // the reopen builds a new core from the file path.
                if (ops.getCore().hasChanges()) {
                    ops.getCore().save();
                    ops.getCallback().onFileSaved();
                }
                ((PDFFileOpsInternal) ops).silentClose();
                ((PDFFileOpsInternal) ops).postReload();
            } while (false);

            return null;
        }
    }


    /**
     * Uses the same weak-reference pattern as the reload task but only saves. The document stays
     * open and the status is not changed.
     */
    private static class SaveFileTask extends AsyncTask<Void, Void, Void> {

        final WeakReference<PDFFileOps> ops;

        SaveFileTask(PDFFileOps o) {
            this.ops = new WeakReference<>(o);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.ops.clear();
        }

        @Override
        protected Void doInBackground(Void... args) {
            do {
                if (null == this.ops.get()) {
                    break;
                }
                PDFFileOps ops = this.ops.get();
                if (null == ops.getCore()) {
                    break;
                }
                // When there are no changes, nothing is saved and no event is reported.
                if (ops.getCore().hasChanges()) {
                    ops.getCore().save();
                    ops.getCallback().onFileSaved();
                }
            } while (false);

            return null;
        }
    }
}
