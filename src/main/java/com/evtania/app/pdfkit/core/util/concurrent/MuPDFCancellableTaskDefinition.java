/*
 * Holds one Cookie per task, created from the given core at construction. run passes that same
 * cookie to doInBackground and doCancel aborts it, so a cancel reaches the call in progress.
 */
package com.evtania.app.pdfkit.core.util.concurrent;

import com.evtania.app.pdfkit.core.MuPDFCore;

/**
 * 可取消的文档任务：每个任务带一个 {@link MuPDFCore.Cookie}，取消时中止正在进行的绘制
 */
public abstract class MuPDFCancellableTaskDefinition<Params, Result> {

    private final MuPDFCore.Cookie cookie;

    public MuPDFCancellableTaskDefinition(MuPDFCore core) {
        this.cookie = core.new Cookie();
    }

    /**
     * Package-private, so it is reached from CancellableAsyncTask.cancel in this package.
     */
    void doCancel() {
        cookie.abort();
    }

    Result run(Params[] params) {
        return doInBackground(cookie, params);
    }

    public abstract Result doInBackground(MuPDFCore.Cookie cookie, Params... params);
}
