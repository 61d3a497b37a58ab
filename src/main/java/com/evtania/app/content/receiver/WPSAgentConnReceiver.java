/*
 * Receives the WPS agent-connected broadcast and logs whether the agent connected, judged by the
 * AgentState boolean extra.
 */
package com.evtania.app.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.RHMOApplication;

public class WPSAgentConnReceiver extends BroadcastReceiver {

    public final static String BROAD_THIRD_AGENT_CONN = "cn.wps.moffice.agent.connected";
    public final static String BROAD_THIRD_AGENT_STATE = "AgentState";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {

            // A missing AgentState extra counts as a failed connection; a broadcast without any
            // extras is ignored silently.
            boolean connected = b.getBoolean(BROAD_THIRD_AGENT_STATE, false);

            if (connected) {
                Log.d(RHMOApplication.TAG,"Agent connected by wps app.");

            } else {
                Log.e(RHMOApplication.TAG,"Agent connection failed.");
            }

        }
    }
}
