/*
 * Loading screen that only validates before running. It requires the office app package to be
 * installed and a Params argument, showing a toast and returning false otherwise.
 * performTaskInternal does nothing, and both cancel and close simply report the task cancelled.
 */
package com.evtania.app.support.view;

import android.os.Bundle;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.support.Params;
import com.evtania.app.utils.AppUtils;
import com.evtania.app.view.loading.TaskLoadingActivity;

public class WPSInvokingActivity extends TaskLoadingActivity {
    @Override
    protected String getMessageOnRunning() {
        return getString(R.string.rhmo_document_invoking);
    }

    @Override
    protected String getWarningMessageOnCancel() {
        return null;
    }

    @Override
    protected boolean beforeTaskInternal(Bundle arguments) {
        if (!AppUtils.checkAppInstallation(this, "com.kingsoft.moffice_pro")) {
            Toast.makeText(this, "尚未安装WPS应用", Toast.LENGTH_SHORT).show();
            return false;
        }

        //验证传入的参数
        Params wpsParams = arguments.getParcelable("Params");
        if (wpsParams == null) {
            Toast.makeText(this, "无效的参数", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void performTaskInternal() {
    }

    @Override
    protected void cancelTaskInternal() {
        notifyTaskCanceled();
    }

    @Override
    protected void closeInternal() {
        notifyTaskCanceled();
    }
}
