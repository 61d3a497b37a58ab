/*
 * Base contract for a documents agent. Subclasses initialize it from a license, or from a product
 * with a database path and an optional font path. They also report its status, keep lifecycle
 * listeners and PDF menu and navigation listeners, list job activities, and clear data or destroy
 * it. Initializers, listener setters and add/remove return the AbstractDocumentsAgent, which lets
 * calls chain. The activity stop and resume notifications do nothing unless overridden.
 */
package com.evtania.app.support.callback;

import com.evtania.app.support.AbstractDocumentsAgent;
import com.evtania.app.support.appcompat.JobActivity;
import com.evtania.app.support.appcompat.Product;

import java.util.List;

public abstract class DocumentsAgentLifecycle {

    /**
     * 文档操作代理状态
     */
    public enum Status {
        INITIALIZING, // 启动中
        OK, // 正常
        DESTROYING, // 正在销毁
        DEAD, // 已销毁
        PERMISSION_ERROR // 权限错误
    }

    public static final String TAG = "示例科技";

    protected abstract void destroy();

    protected abstract AbstractDocumentsAgent initialize(String license);

    protected abstract AbstractDocumentsAgent initialize(Product product, String databasePath);

    protected abstract AbstractDocumentsAgent initialize(Product product, String databasePath, String fontPath);

    public abstract Status getStatus();


    public abstract boolean isInitialized();

    protected abstract AbstractDocumentsAgent setPDFAssistiveTouchMenuEventListener(PDFAssistiveTouchMenuEventListener pdfAssistiveTouchMenuEventListener);

    protected abstract AbstractDocumentsAgent setPDFCustomNavigationTabEventListener(PDFCustomNavigationTabEventListener pdfCustomNavigationTabEventListener);

    public abstract AbstractDocumentsAgent addLifecycleListener(LifecycleListener lifecycleListener);

    public abstract AbstractDocumentsAgent removeLifecycleListener(LifecycleListener lifecycleListener);

    public void notifyActivityStopped() {
        //do nothing.
    }

    public void notifyActivityResumed() {
        //do nothing.
    }

    public abstract List<JobActivity> getJobActivities();

    /**
     * Static and not final, so any assignment changes the default for every user of this class.
     */
    public static int DEFAULT_NETWORKING_TIMEOUT = 60;

    public abstract void clearData();



}
