/*
 * Abstract Application base that installs crash handling, registers MiPush for the docflow feature
 * when allowed, and sends the push SDK's logs to Logcat. Subclasses supply the crash policy, push
 * server, token and docflow switch, and may override the push id and key. onCreate does crash
 * setup first, then push setup, then logger wiring, then the superclass call.
 */
package com.evtania.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtania.app.crash.CrashListener;
import com.evtania.app.crash.FireCrasher;
import com.evtania.app.support.SysAbi;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;

import java.util.List;

/**
 * Our application entry.
 */
public abstract class RHMOApplication extends Application {
    public final static String TAG = "示例应用";

    @Override
    public void onCreate() {
        // Installed first so the default uncaught-exception handler is already set before push
        // setup runs.
        FireCrasher.install(this, new CrashListener() {
            @Override
            public void onCrash(Throwable ex, Activity activity) {
                // Only TRY_RECOVER triggers recovery of the last activity; IGNORE or a null answer
                // does nothing more.
                final FireCrasher.AfterAppCrashed afterAppCrashed = onAppCrashed(ex);
                if (afterAppCrashed != null && afterAppCrashed.equals(FireCrasher.AfterAppCrashed.TRY_RECOVER)) {
                    recover(activity);
                }
            }
        });

        checkAndInitDocflow();
        Logger.setLogger(this, miLogger);
        super.onCreate();
    }
    /**
     * Forwards every SDK message to Log.d under TAG; the tag the SDK offers is dropped.
     */
    private LoggerInterface miLogger = new LoggerInterface() {

        @Override
        public void setTag(String tag) {
            // ignore
        }

        @Override
        public void log(String content, Throwable t) {
            Log.d(RHMOApplication.TAG, content, t);
        }

        @Override
        public void log(String content) {
            Log.d(RHMOApplication.TAG, content);
        }
    };

    /**
     * Stores settings and registers only when a server is set, this is the main process and
     * docflow is enabled.
     */
    private void checkAndInitDocflow() {
        if (!TextUtils.isEmpty(getPushServer()) && willInitPush() && docflowEnabled()) {

            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            getSharedPreferences("docflow_settings", MODE_PRIVATE)
                    .edit()
                    .putString("server", getPushServer())
                    .putString("token", getPushToken())
                    .apply();

            final PushConfiguration config = new PushConfiguration.PushConfigurationBuilder()
                    .geoEnable(true)
                    .build();

            // Subclass credentials are used only if both are non-empty. An id with a null key, or
            // the default null getters, fall back to the SysAbi pair.
            if(!TextUtils.isEmpty(getPushId()) && !TextUtils.isEmpty(getPushKey())){
                MiPushClient.registerPush(this, getPushId(), getPushKey(),config);
            }else {
                MiPushClient.registerPush(this, SysAbi.getPushId(), SysAbi.getPushKey(),config);
            }
        }
    }

    /**
     * to check if init MIPUSH for current process
     *
     * @return true if needed
     */
    private boolean willInitPush() {
        // True only for the entry with this pid whose process name equals the package name, which
        // is the default process. A process named pkg:remote, or a null ActivityManager, gives
        // false.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            final String pkgName = getPackageName();
            final int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo proc : runningAppProcessInfos) {
                if (proc.pid == pid && pkgName.equals(proc.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When App crashed, decide whether to try to recover the app.
     *
     * @param ex crash exception
     * @return whether recover this application.
     */
    protected abstract FireCrasher.AfterAppCrashed onAppCrashed(Throwable ex);

    /**
     * Specify the push server.
     *
     * @return push server url.
     */
    protected abstract String getPushServer();

    /**
     * Specify a token corresponding to the push server.
     *
     * @return A token for auth
     */
    protected abstract String getPushToken();

    /**
     * To tell if docflow function is enabled.
     *
     * @return true to enabled the push service of docflow
     */
    protected abstract boolean docflowEnabled();

    protected String getPushId(){

        return null;
    }

    protected String getPushKey(){

        return null;
    }
}
