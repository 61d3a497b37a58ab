/*
 * Keeps process-wide static settings that pick the activation server. getDefaultActivationServer
 * returns a fixed V3 server that always skips TSA verification. getOfflineActivationServer returns
 * a view whose getters read the static fields on each call, so a later enableOffline also changes
 * servers already handed out. ifOfflineEnabled tells callers which of the two servers to use, and
 * enableOffline must run before licensing for the offline values to apply.
 */
package com.evtania.app.support.internal.license;

public class LicenseConfiguration {
    /**
     * Until enableOffline is called, the offline values copy the built-in certificate and address
     * but use V2.
     */
    private static String offlineCertificate = ActivationServer.publicKeyEncoded;
    private static String offlineRestApi = ActivationServer.LICENSE_SERVER;
    private static ActivationServer.APIVersion offlineAPIVersion = ActivationServer.APIVersion.V2;

    /**
     * Only enableOffline sets this flag; nothing here resets it to false.
     */
    private static boolean enableOffline = false;

    private static boolean ignoreTSAVerification = false;

    static ActivationServer getDefaultActivationServer() {
        return new ActivationServer() {
            @Override
            public APIVersion getAPIVersion() {
                return APIVersion.V3;
            }

            @Override
            public String getRestAPI() {
                return ActivationServer.LICENSE_SERVER;
            }

            @Override
            public String getCertificate() {
                return ActivationServer.publicKeyEncoded;
            }

            @Override
            public boolean ignoreTSAVerification() {
                return true;
            }
        };
    }

    static ActivationServer getOfflineActivationServer() {
        return new ActivationServer() {

            // Each getter reads the current static field, not a snapshot taken when the server was
            // created.
            @Override
            public APIVersion getAPIVersion() {
                return offlineAPIVersion;
            }

            @Override
            public String getRestAPI() {
                return offlineRestApi;
            }

            @Override
            public String getCertificate() {
                return offlineCertificate;
            }

            @Override
            public boolean ignoreTSAVerification() {
                return ignoreTSAVerification;
            }
        };
    }

    static boolean ifOfflineEnabled() {
        return enableOffline;
    }

    /**
     * Turns on offline mode and forces V3. The TSA flag keeps its earlier value, which is false
     * unless the three-argument overload set it.
     */
    public static void enableOffline(String offlineRestApi, String offlineCertificate) {
        LicenseConfiguration.enableOffline = true;
        LicenseConfiguration.offlineAPIVersion = ActivationServer.APIVersion.V3;
        LicenseConfiguration.offlineRestApi = offlineRestApi;
        LicenseConfiguration.offlineCertificate = offlineCertificate;
    }

    /**
     * Sets the TSA flag after the two-argument call, so it overrides the value already stored.
     */
    public static void enableOffline(String offlineRestApi, String offlineCertificate, boolean ignoreTSAVerification){
        enableOffline(offlineRestApi, offlineCertificate);
        LicenseConfiguration.ignoreTSAVerification = ignoreTSAVerification;
    }
}
