/*
 * Adds a serial-number license check, returning an int, to Patcher.
 */
package com.evtania.app.support.internal.patcher;

public interface LicensePatcher extends Patcher {
    int checkLicense(String serialNumber);
}
