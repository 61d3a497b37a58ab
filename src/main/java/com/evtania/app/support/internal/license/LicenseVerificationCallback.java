/*
 * Receives every verification outcome from LicenseTask, including errors.
 */
package com.evtania.app.support.internal.license;

import com.evtania.app.vm.SerialNumberVerification;

public interface LicenseVerificationCallback {

    void onLicenseVerificationResult(SerialNumberVerification result);
}
