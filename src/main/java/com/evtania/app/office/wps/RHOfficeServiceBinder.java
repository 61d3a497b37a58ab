/*
 * Binder that gives local clients the RHOfficeService instance that created it, so they can call
 * its methods directly.
 */
package com.evtania.app.office.wps;

import android.os.Binder;

public class RHOfficeServiceBinder extends Binder {
    private final RHOfficeService mService;

    public RHOfficeServiceBinder(RHOfficeService service) {
        this.mService = service;
    }

    public RHOfficeService getService() {
        return mService;
    }
}
