/*
 * Uncaught-exception handler that remembers the most recently created or resumed activity. On a
 * crash it passes the throwable and that activity to exactly one recovery path. Activities are
 * tracked only after getLifecycleCallbacks() has been registered with the Application; without
 * that registration, the activity handed on is always null.
 */
package com.evtania.app.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 未捕获异常的处理器。记录最近一个处于前台的界面；发生崩溃时交给 CrashListener 或 CrashInterface，
 * 二者都未设置时由 FireCrasher 尝试恢复该界面。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "FireCrasher";

    /**
     * A weak reference, so the handler never keeps a finished activity alive; get() may return
     * null.
     */
    private WeakReference<Activity> mLastActivity = new WeakReference<>(null);
    private CrashListener mCrashListener;
    private CrashInterface mCrashInterface;

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mLastActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mLastActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the one being tracked, so
            // destroying an older activity does not drop the current one.
            if (mLastActivity.get() == activity) {
                mLastActivity.clear();
            }
        }
    };

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return mLifecycleCallbacks;
    }

    public void setCrashListener(CrashListener crashListener) {
        this.mCrashListener = crashListener;
    }

    public void setCrashInterface(CrashInterface crashInterface) {
        this.mCrashInterface = crashInterface;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "未捕获的异常，线程: " + thread.getName(), ex);
        Activity lastActivity = mLastActivity.get();
        // The listener takes precedence over the interface, and FireCrasher.recover runs only when
        // neither is set. In all three cases lastActivity may be null.
        if (mCrashListener != null) {
            mCrashListener.onCrash(ex, lastActivity);
        } else if (mCrashInterface != null) {
            mCrashInterface.onCrash(ex, lastActivity);
        } else {
            FireCrasher.recover(lastActivity);
        }
    }
}
