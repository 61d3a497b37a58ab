/*
 * Deletes a local file once an upload ends and then detaches itself from the agent. The
 * constructor registers the guard as a lifecycle listener. Each upload callback (cancel, either
 * failure form, or success) calls runGuard, which removes the file if it still exists and
 * unregisters the guard.
 */
package com.evtania.app.support.appcompat;

import com.evtania.app.support.LifecycleListenerImpl;
import com.evtania.app.support.internal.DocumentsAgentInternal;

import java.io.File;

public class UploadCleanGuard extends LifecycleListenerImpl {

    private DocumentsAgentInternal documentsCompatAgent;
    private final File localFile;

    public UploadCleanGuard(File file, DocumentsAgentInternal documentsCompatAgent) {
        localFile = file;
        this.documentsCompatAgent = documentsCompatAgent;
        // With a null agent the guard is never registered, so the file stays unless a callback is
        // called directly.
        if (null != documentsCompatAgent) {
            documentsCompatAgent.addLifecycleListener(this);
        }
    }

    /**
     * The path argument is ignored in every callback, so the first upload event the agent reports,
     * for any file, triggers cleanup.
     */
    @Override
    public void onUploadCanceled(String path, String uploadUrl, String reason) {
        runGuard();
    }

    @Override
    public void onUploadFailed(String path, String message, int error) {
        runGuard();

    }

    @Override
    public void onUploadFailed(String path, String message, int error, Throwable throwable) {
        runGuard();
    }

    @Override
    public void onUploadSucceed(String path, String serverResponse) {
        runGuard();
    }

    private void runGuard() {
        if (null != localFile && localFile.exists()) {
            localFile.delete();
        }
        if (null != documentsCompatAgent) {
            documentsCompatAgent.removeLifecycleListener(this);
        }
    }
}
