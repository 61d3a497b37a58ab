/*
 * Answers the office app's agent binder calls: getClients fills the caller's out arrays with one
 * client entry built from the app's "OfficeClientAPIName" meta-data and returns 0, while
 * isValidPackage rejects every package.
 */
package com.evtania.app.office.wps.agent;

import android.os.RemoteException;

import cn.wps.moffice.agent.OfficeServiceAgent;

import com.evtania.app.utils.AppUtils;

public class OfficeServiceAgentImpl extends OfficeServiceAgent.Stub {

    protected AgentMessageService service = null;

    public OfficeServiceAgentImpl(AgentMessageService service) {
        this.service = service;
    }

    @Override
    public int getClients(String[] names, int[] versions) throws RemoteException {
        String officeClientAPIName = AppUtils.getAppMetaData(service, "OfficeClientAPIName");
        // Only index 0 of names and versions is written, so both caller-supplied arrays need at
        // least one slot or an ArrayIndexOutOfBoundsException is thrown back to the binder caller.
        names[0] = "[{ \"name\" : \"" + officeClientAPIName + "\", \"type\" : \"Package-ID\","
                + "\"id\" : \"cn.wps.moffice.client\", \"Security-Level\" : \"Full-access\", \"Authorization\"  : \"AUTHORIZATION_KEY_PLACEHOLDER\" },]";
        versions[0] = 1;
        versions[0] = 1;
        return 0;
    }

    @Override
    public boolean isValidPackage(String packageName, String key) throws RemoteException {
        return false;
    }

}
