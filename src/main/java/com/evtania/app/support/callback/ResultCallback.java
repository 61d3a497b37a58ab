/*
 * Generic callback that receives either a result or a Throwable.
 */
package com.evtania.app.support.callback;

public interface ResultCallback<T> {

    void callback(T result);

    void error(Throwable throwable);
}
