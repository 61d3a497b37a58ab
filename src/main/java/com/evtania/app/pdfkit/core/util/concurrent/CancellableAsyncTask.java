/*
 * Couples an Android AsyncTask with a MuPDFCancellableTaskDefinition. The background step calls
 * the definition's run, which supplies its own cookie, and the result is forwarded to this
 * wrapper's onPostExecute for subclasses to override. cancel signals both the AsyncTask and the
 * definition's cookie.
 */
package com.evtania.app.pdfkit.core.util.concurrent;

/**
 * 在后台执行 {@link MuPDFCancellableTaskDefinition}，结果在主线程交给 onPostExecute。
 * cancel() 中止绘制，被取消的任务不回调 onPostExecute。
 */
public class CancellableAsyncTask<Params, Result> {

    private final MuPDFCancellableTaskDefinition<Params, Result> definition;
    private final android.os.AsyncTask<Params, Void, Result> task;

    public CancellableAsyncTask(final MuPDFCancellableTaskDefinition<Params, Result> definition) {
        this.definition = definition;
        // The anonymous task keeps a reference to this wrapper, which is how the result reaches
        // the overridable onPostExecute below.
        this.task = new AsyncTask<Params, Void, Result>() {
            @Override
            @SafeVarargs
            protected final Result doInBackground(Params... params) {
                // run is package-private and hands the definition's cookie to doInBackground along
                // with the parameters.
                return definition.run(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                CancellableAsyncTask.this.onPostExecute(result);
            }
        };
    }

    /**
     * Empty by default; subclasses override it to receive the result.
     */
    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        task.execute(params);
    }

    /**
     * Both steps are needed. task.cancel(true) may interrupt the worker thread and suppresses
     * result delivery, while doCancel aborts the cookie that run passed to the work.
     */
    public void cancel() {
        task.cancel(true);
        definition.doCancel();
    }
}
