/*
 * Starts the office app by repeatedly trying to bind its service, spacing the attempts further
 * apart each time. performTaskInternal checks that the app is enabled for the requested edition
 * and schedules an attempt on a daemon Timer. The attempt runs on the UI thread. On success it
 * completes the task and broadcasts WPS_APP_STARTED with the caller's params and session. Each
 * failure raises multiplier and reschedules, giving up after six tries. onDestroy cancels any
 * pending attempt and unbinds if bound.
 */
package com.evtania.app.support.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import cn.wps.moffice.service.OfficeService;

import com.evtania.app.R;
import com.evtania.app.office.wps.event.WPSAppStartedEvent;
import com.evtania.app.support.Params;
import com.evtania.app.support.WPSOfficeAgent;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.utils.WPSAppHelper;
import com.evtania.app.view.loading.TaskLoadingActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个活动的功能非常单纯，也就仅仅只做一件事情，就是用来唤起WPS Application。
 * <p>该活动采用了延迟重连的处理机制，在连接失败时自动重新执行连接动作。
 */
public class WPSAppStarter extends TaskLoadingActivity {
    private Timer timer;
    private TimerTask mTask;
    private Params params;
    private SerializableSessionId sessionId;
    private OfficeService mWPSService;
    private boolean mIsBound;
    private WPSOfficeAgent.WPSAppEdition edition;
    /**
     * Attempt counter and delay factor: attempt n waits n seconds. Reaching 7 gives up.
     */
    private int multiplier = 1;

    @Override
    protected String getMessageOnRunning() {
        // From the third attempt on, the running text switches to the delayed message.
        return getString(multiplier < 3 ? R.string.rhmo_restart_wps_app : R.string.rhmo_restart_wps_app_delayed);
    }

    @Override
    protected String getWarningMessageOnCancel() {
        return null;
    }

    @Override
    protected boolean beforeTaskInternal(Bundle arguments) {
        timer = new Timer("WPSRestartTimer", true);
        this.params = arguments.getParcelable("params");
        this.sessionId = arguments.getParcelable("session");
        // A missing edition falls back to PROFESSIONAL. valueOf throws IllegalArgumentException
        // for a name that is not in WPSAppEdition.
        this.edition = WPSOfficeAgent.WPSAppEdition.valueOf(arguments.getString("edition",
                "PROFESSIONAL"));

        // params and session are both required because a successful start broadcasts them.
        return this.params != null && this.sessionId != null;
    }

    /**
     * 执行启动 WPS 应用的动作.
     * <p>
     * 根据参数中传递进来的应用版本，配合应用启动时获取的结果，通知启动动作是否成功。
     */
    @Override
    protected void performTaskInternal() {
        //检查 WPS 是否已经安装，且可用。
        final Runnable notifyCanceledTask = new Runnable() {
            @Override
            public void run() {
                notifyTaskCanceled();
            }
        };

        if (!WPSAppHelper.isWPSAppEnabled(getPackageManager(), edition)) {
            setErrorMessage(getString(R.string.rhmo_wps_app_not_installed));

            // The error stays visible for two seconds before the task is reported cancelled.
            new Handler().postDelayed(notifyCanceledTask, 2000);

            return;
        }
        if (!WPSAppHelper.isWPSAppEnabled(getPackageManager(), edition)) {
            setErrorMessage(getString(R.string.rhmo_wps_app_disabled));

            new Handler().postDelayed(notifyCanceledTask, 2000);

            return;
        }

        // Also re-entered after every failed attempt. The base delay stays at 1000 ms while
        // multiplier stretches it.
        scheduleToStart(1000);
    }

    @Override
    protected void cancelTaskInternal() {
        cancelTask();
    }

    @Override
    protected void closeInternal() {
        cancelTask();
    }

    @Override
    protected void onDestroy() {
        cancelTask();

        if (mIsBound) {
            unbindService(mWPSServiceConnection);
        }
        super.onDestroy();
    }

    private void scheduleToStart(long delay) {
        // Only one attempt is ever pending, because any earlier task is cancelled first.
        cancelTask();

        //启动一个延迟处理活动，尝试验证一下 WPS 启动的可用性
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bindOfficeService also returns true once a connection is held, so a
                        // later attempt succeeds immediately.
                        if (bindOfficeService()) {
                            notifyTaskComplete();

                            InternalIntents.broadcastSync(
                                    WPSAppStarter.this,
                                    InternalEventType.TypeName.WPS_APP_STARTED,
                                    new WPSAppStartedEvent(params), sessionId);

                            return;
                        }

                        //如果反复失败，要有一个提示，告知用户需要等待。
                        multiplier++;

                        // After the sixth failure multiplier becomes 7, so the user is told and
                        // the task cancelled. Earlier failures rerun the checks and reschedule.
                        if (multiplier > 6) {
                            toastFailed();
                            notifyTaskCanceled();
                        } else {
                            performTaskInternal();
                        }
                    }
                });
            }
        };

        // The delay grows linearly: with delay 1000 and multiplier 3, the attempt runs after 3000
        // ms.
        timer.schedule(mTask, delay * multiplier);
    }

    private void toastFailed() {
        Toast.makeText(this, "无法启动 WPS Office", Toast.LENGTH_SHORT).show();
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel();

            // purge removes cancelled tasks from the timer's queue.
            timer.purge();
        }
    }

    private boolean bindOfficeService() {
        // A live OfficeService, set by onServiceConnected, counts as started without binding
        // again.
        if (mWPSService != null) {
            return true;
        }

        boolean result = false;

        Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
        intent.setPackage("com.kingsoft.moffice_pro");
        intent.putExtra("DisplayView", false);
        try {
            result = bindService(intent, mWPSServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {

        }

        if (!result) {
            unbindService(mWPSServiceConnection);

            return false;
        }

        // Records that onDestroy must call unbindService.
        mIsBound = true;
        return true;
    }

    private ServiceConnection mWPSServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // onServiceDisconnected clears this value, so the next attempt binds again.
            mWPSService = OfficeService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mWPSService = null;
        }

    };
}
