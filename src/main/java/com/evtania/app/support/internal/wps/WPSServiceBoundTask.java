/*
 * Binds a caller-supplied ServiceConnection to the office app's service off the UI thread and
 * reports an int code to the callback. doInBackground checks the context and the connection, then
 * calls bindService. onPostExecute hands the result to the callback on the UI thread. Only the
 * first connection passed to execute is used.
 */
package com.evtania.app.support.internal.wps;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class WPSServiceBoundTask extends AsyncTask<ServiceConnection, Void, Integer> {

    /**
     * Held weakly so that a pending task does not keep an Activity alive. If the context has been
     * collected, INVALID_CONTEXT is returned.
     */
    private final WeakReference<Context> ctxRef;
    private final WPSServiceBoundCallback callback;

    public WPSServiceBoundTask(Context context, WPSServiceBoundCallback callback) {
        ctxRef = new WeakReference<>(context);
        this.callback = callback;
    }

    private Intent getWPSServiceIntent() {
        Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
        intent.setPackage("com.kingsoft.moffice_pro");
        intent.putExtra("DisplayView", true);
        return intent;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (callback != null) {
            callback.onWPSServiceBound(integer);
        }
    }

    @Override
    protected Integer doInBackground(ServiceConnection... params) {
        if (ctxRef.get() == null) {
            return WPSServiceBoundCallback.INVALID_CONTEXT;
        }
        if (params == null || params.length == 0 || params[0] == null) {
            return WPSServiceBoundCallback.INVALID_SERVICE_CONNECTION;
        }

        boolean result = false;
        // A SecurityException leaves result false and yields FAILED. A true result only means the
        // bind was requested, not that the connection has arrived.
        try {
            result = ctxRef.get().bindService(getWPSServiceIntent(), params[0],
                    Context.BIND_AUTO_CREATE);

        } catch (SecurityException e) {
        }

        return result ? WPSServiceBoundCallback.SUCCEED : WPSServiceBoundCallback.FAILED;
    }
}
