/*
 * Abstract crash callback whose recover helper delegates to FireCrasher.recover for the given
 * activity.
 */
package com.evtania.app.crash;

import android.app.Activity;

public abstract class CrashListener {
    protected void recover(Activity activity) {
        FireCrasher.recover(activity);
    }

    public abstract void onCrash(Throwable ex, Activity lastActivity);
}
