/*
 * Adds progress reporting, as current and total counts, to a result callback.
 */
package com.evtania.app.support.callback;

public interface ProgressCallback<D> extends ResultCallback<D> {
    void onProgress(long current, long total);
}
