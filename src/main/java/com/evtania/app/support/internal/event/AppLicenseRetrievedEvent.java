/*
 * Plain holder that carries an AppLicense as an event object; it implements neither Parcelable nor
 * Serializable.
 */
package com.evtania.app.support.internal.event;

import com.evtania.app.vm.AppLicense;

public class AppLicenseRetrievedEvent {

    private AppLicense license;

    /**
     * Leaves license null until setLicense is called.
     */
    public AppLicenseRetrievedEvent() {
    }

    public AppLicenseRetrievedEvent(AppLicense license) {
        this.license = license;
    }

    public AppLicense getLicense() {
        return license;
    }

    public void setLicense(AppLicense license) {
        this.license = license;
    }
}
