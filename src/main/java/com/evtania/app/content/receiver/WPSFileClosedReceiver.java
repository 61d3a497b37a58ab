/*
 * Turns the WPS document-closed broadcast into an internal WPS_FILE_CLOSED event carrying the
 * closed file's path, sent through InternalIntents.broadcastSync.
 */
package com.evtania.app.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.RHMOApplication;
import com.evtania.app.office.wps.event.WPSDocumentOnCloseEvent;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;

/**
 * WPS 模式下文档关闭后的事件接收器
 */
public class WPSFileClosedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(RHMOApplication.TAG, "文档已关闭！");
        Bundle bundle = intent.getExtras();
        // Path stays null when the broadcast has no extras or no CurrentPath; the event is still
        // sent with a null path.
        String currentPath = null;
        if (bundle != null) {
            currentPath = bundle.getString("CurrentPath");
        }

        // A new RuntimeSessionId is created for each event.
        InternalIntents.broadcastSync(context, InternalEventType.TypeName.WPS_FILE_CLOSED
                , new WPSDocumentOnCloseEvent(currentPath)
                , new RuntimeSessionId());
    }
}
