package com.evtania.app.pdfkit.core.util.concurrent;

/**
 * 阅读器使用的后台任务，行为与 {@link android.os.AsyncTask} 相同
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
