/*
 * Bound service that gives every client the same OfficeServiceAgentImpl binder, created on the
 * first onBind and kept for the life of the service.
 */
package com.evtania.app.office.wps.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 供办公应用查询本应用客户端信息的代理服务
 */
public class AgentMessageService extends Service {

    private OfficeServiceAgentImpl mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new OfficeServiceAgentImpl(this);
        }
        return mBinder;
    }
}
