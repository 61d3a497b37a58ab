/*
 * Callback that receives a crash's throwable and an activity.
 */
package com.evtania.app.crash;

import android.app.Activity;

public interface CrashInterface {
    void onCrash(Throwable ex, Activity activity);
}
