/*
 * Describes how the license client reaches an activation server: its REST address, the PEM
 * certificate used to check it, whether timestamp-authority verification is skipped, and which
 * protocol version it speaks. The two constants are shared defaults that LicenseConfiguration
 * hands out for both the default server and the offline server.
 */
package com.evtania.app.support.internal.license;

public interface ActivationServer {

    /**
     * PEM-encoded X.509 certificate text, kept with its BEGIN and END lines and a newline after
     * each line so it parses as written; both server configurations start from it.
     */
    static final String publicKeyEncoded = "-----BEGIN CERTIFICATE-----\n" +
            "MIID/jCCAuagAwIBAgIEPbFOZTANBgkqhkiG9w0BAQsFADCBmzELMAkGA1UEBhMC\n" +
            "Q04xEjAQBgNVBAgMCemHjeW6huW4gjESMBAGA1UEBwwJ5Y2X5bK45Yy6MScwJQYD\n" +
            "VQQKDB7ph43luobova/oiKrnp5HmioDmnInpmZDlhazlj7gxFTATBgNVBAsMDOi9\n" +
            "r+iIquenu+WKqDEkMCIGA1UEAwwb6L2v6Iiq6K645Y+v5ZKM5o6I5p2D5pyN5Yqh\n" +
            "MB4XDTE4MDExMjAxNTgwM1oXDTIzMDExMTAxNTgwM1owgZsxCzAJBgNVBAYTAkNO\n" +
            "MRIwEAYDVQQIDAnph43luobluIIxEjAQBgNVBAcMCeWNl+WyuOWMujEnMCUGA1UE\n" +
            "Cgwe6YeN5bqG6L2v6Iiq56eR5oqA5pyJ6ZmQ5YWs5Y+4MRUwEwYDVQQLDAzova/o\n" +
            "iKrnp7vliqgxJDAiBgNVBAMMG+i9r+iIquiuuOWPr+WSjOaOiOadg+acjeWKoTCC\n" +
            "ASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOHumK7dBozdjy6Fp98B099I\n" +
            "aKKXE33995Al8haD4nX6Q/VbgVQUmVfZSdRfajZkRXt4DpSyxDU9lgkmnpXgx7fM\n" +
            "9ddvt189EsFtEUIVSPmSR+4Oso6E/ffDyHINtFWSAqwXvNpIK6NAUyDEL5FkyQgL\n" +
            "SS7HD1f1aeQFgpDof9uWh3xNYIMVT/+ZE5xwkX03HeSqgdBckrfwp7EY1lpgTBdN\n" +
            "nS+M9NIyr1NGGDRAGBhLWYSlUbWJFwOO+gM6QY8/4dCgz6AVxoG7gqfSH1MPg/eY\n" +
            "OKoRbFduU97VuDjpm8l+I8lVJw5IHgd10lOUuWm6sCbaDSSi/OEF2qInPpSjMVMC\n" +
            "AwEAAaNIMEYwJQYDVR0RBB4wHIIMbGljLm50a28uY29tggxMSUMuTlRLTy5DT00w\n" +
            "HQYDVR0OBBYEFFfRJjCQDqnB79OUfuHm02bbcU19MA0GCSqGSIb3DQEBCwUAA4IB\n" +
            "AQCa2uRiEw1FswxjxVZM6Hahr2vtaO9LTAMfziRN9F+N+2m0QK8OfW3FZ0pOiO4n\n" +
            "zPGF12pfk/jOwl2Xl0wutBb3wPRjA5wR+e/0PxfVPkFHUMTBD2Y63FhwTmPm65kG\n" +
            "dvhXtXuiGQn9rNkcNSTyz94MxyNu67x4GaXVIRkRdXZWfnrDv2A7IeVyqXCHLWpt\n" +
            "bHOCRV19UcMy6B3EQhZXaX/Q1xDfs+XEJsS92SmwER1ngTQ2VjSoV3BQaYZied3B\n" +
            "KOjxbTzfbd0Hx972No4hRtN8uphmq09oElJ0COXj2BND/Q8NIfiLGaooAXj984ry\n" +
            "Cic/Jc4buTorsshZckDqX4WV\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * REST endpoint of the default server, and the offline endpoint until enableOffline replaces
     * it.
     */
    static final String LICENSE_SERVER = "http://license-server.example";

    String getRestAPI();

    String getCertificate();

    /**
     * When true, callers are told to skip timestamp-authority verification.
     */
    boolean ignoreTSAVerification();

    APIVersion getAPIVersion();

    /**
     * The default server reports V3, while the offline server starts at V2 and moves to V3 once
     * offline mode is enabled.
     */
    static enum APIVersion {
        V2,
        V3
    }
}
