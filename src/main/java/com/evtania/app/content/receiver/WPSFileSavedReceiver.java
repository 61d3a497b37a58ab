package com.evtania.app.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.RHMOApplication;
import com.evtania.app.office.wps.event.WPSDocumentOnSaveEvent;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;

/**
 * WPS 模式下，文档保存成功事件的接收器
 */
public class WPSFileSavedReceiver extends BroadcastReceiver {
    public WPSFileSavedReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(RHMOApplication.TAG, "文件保存成功！");
        boolean recoveryMode;
        String currentPath = null;
        boolean saveAs = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            currentPath = bundle.getString("CurrentPath");
            saveAs = bundle.getBoolean("SaveAs", false);
            // recoveryMode is true only when the saved path contains "/file/.recovery/". Without
            // extras, path is null, saveAs is false and recoveryMode is false, but the event is
            // still broadcast.
            recoveryMode = null != currentPath && currentPath.contains("/file/.recovery/");

        } else {

            recoveryMode = false;
        }

        // Each event carries a newly created RuntimeSessionId.
        InternalIntents.broadcastSync(context, InternalEventType.TypeName.WPS_FILE_SAVED
                , new WPSDocumentOnSaveEvent(currentPath, saveAs, recoveryMode, null)
                , new RuntimeSessionId());

    }
}
