/*
 * Sets up crash catching for an app. Each install overload creates a CrashHandler, registers its
 * activity lifecycle callbacks, starts the FireLooper message loop on the main thread, and makes
 * the handler both the loop's and the default uncaught-exception handler. recover restarts or
 * backs out of the last activity after a crash.
 */
package com.evtania.app.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class FireCrasher {
    public static void install(Application app) {
        // Skipped when the calling thread is already running a FireLooper loop, so a call from
        // code dispatched by that loop adds no second handler or loop.
        if (!FireLooper.isSafe()) {
            CrashHandler crashHandler = new CrashHandler();
            Application.ActivityLifecycleCallbacks cbs = crashHandler.getLifecycleCallbacks();
            app.registerActivityLifecycleCallbacks(cbs);
            FireLooper.install();
            FireLooper.setUncaughtExceptionHandler(crashHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public static void install(Application app, CrashListener crashListener) {
        if (!FireLooper.isSafe()) {
            CrashHandler crashHandler = new CrashHandler();
            crashHandler.setCrashListener(crashListener);
            Application.ActivityLifecycleCallbacks cbs = crashHandler.getLifecycleCallbacks();
            app.registerActivityLifecycleCallbacks(cbs);
            FireLooper.install();
            FireLooper.setUncaughtExceptionHandler(crashHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public static void install(Application app, CrashInterface crashInterface) {
        if (!FireLooper.isSafe()) {
            CrashHandler crashHandler = new CrashHandler();
            crashHandler.setCrashInterface(crashInterface);
            Application.ActivityLifecycleCallbacks cbs = crashHandler.getLifecycleCallbacks();
            app.registerActivityLifecycleCallbacks(cbs);
            FireLooper.install();
            FireLooper.setUncaughtExceptionHandler(crashHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    static void recover(Activity lastActivity) {
        if (lastActivity != null) {
            try {
                PackageInfo info = lastActivity.getPackageManager().getPackageInfo(lastActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
                // With exactly one declared activity that is the crashed one, such as a lone
                // MainActivity, it is finished and a fresh instance started. With two or more
                // activities the last one just handles a back press.
                if (info.activities.length == 1 && info.activities[0].name.equals(lastActivity.getClass().getName())) {
                    lastActivity.finish();
                    Intent intent = new Intent(lastActivity, lastActivity.getClass());
                    lastActivity.startActivity(intent);
                } else {
                    lastActivity.onBackPressed();
                }

            } catch (PackageManager.NameNotFoundException e) {
                // A lookup failure is only logged, and no recovery happens.
                Log.e(FireCrasher.class.getSimpleName(), e.getMessage());
            }
        }
    }

    public enum AfterAppCrashed {
        TRY_RECOVER, IGNORE
    }
}
