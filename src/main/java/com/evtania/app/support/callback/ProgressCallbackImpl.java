/*
 * Empty File progress callback whose error, result and progress methods all ignore their input;
 * subclasses override what they need.
 */
package com.evtania.app.support.callback;

import java.io.File;

public class ProgressCallbackImpl implements ProgressCallback<File> {

    @Override
    public void error(Throwable throwable) {

    }

    @Override
    public void callback(File file) {

    }

    @Override
    public void onProgress(long currentProcessed, long totalProcesses) {

    }
}
