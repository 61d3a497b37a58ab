/*
 * Every bind receives one OfficeEventListenerImpl binder, created on the first onBind. The service
 * asks the system to restart it if it is killed. On destruction it sends a synchronous internal
 * broadcast with a fresh RuntimeSessionId before normal teardown.
 */
package com.evtania.app.office.wps.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;

/**
 * 供办公应用绑定的客户端服务：绑定时交出文档事件监听器（打开、保存、关闭文件等回调），
 * 服务被系统结束时通知文档组件（WPS_CLIENT_SERVICE_STOPPED）。
 */
public class MOfficeClientService extends Service {

    private OfficeEventListenerImpl mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new OfficeEventListenerImpl(this);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes Android recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy(), while the service context is still fully usable; no extra
        // payload is attached.
        InternalIntents.broadcastSync(this, InternalEventType.TypeName.WPS_CLIENT_SERVICE_STOPPED,
                null, new RuntimeSessionId());
        super.onDestroy();
    }
}
