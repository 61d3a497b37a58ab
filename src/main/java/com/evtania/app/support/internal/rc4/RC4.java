/*
 * Java entry point to the native RC4Coder routines, kept as one eagerly created instance. The
 * static block touches RC4Coder, so the native library loads when RC4 is first initialised. A
 * failed load surfaces then as a LinkageError, which BlackListPatcher catches. encode and decode
 * first force the key to exactly 15 characters through fixedKey.
 */
package com.evtania.app.support.internal.rc4;

/**
 * Singleton Pattern<br>
 * For Object Oriented
 *
 **/
public class RC4 {
    private static RC4 ourInstance = new RC4();

    static {
        RC4Coder.init();
    }

    public static RC4 getInstance() {
        return ourInstance;
    }

    private RC4() {
    }

    /**
     * Fixed or Pad the license serial to a fixed-length string to fit the
     * algorithm
     *
     * @param left - SerialNumber
     * @return Fixed size serial number
     */
    public String fixedKey(String left) {
        if (left == null || left.trim().length() == 0) {
            left = "1x01x01x01x01x0";
        } else {
            left = left.trim();
            // After trimming, shorter keys are padded with x, so "abc" becomes "abc" followed by
            // twelve x. Longer keys are cut to their first 15 characters.
            if (left.length() < 15) {
                StringBuilder builder = new StringBuilder(left);
                for (int i = 0; i < 15 - left.length(); i++) {
                    builder.append("x");
                }
                left = builder.toString();
            }else{
                left = left.substring(0, 15);
            }
        }

        return left;
    }

    public String encode(String serialNumber, String secretKey) {
        return RC4Coder.encode(serialNumber, fixedKey(secretKey));
    }

    public String decode(String output, String secretKey) {
        return RC4Coder.decode(output, fixedKey(secretKey));
    }

    public int initLicense(int listType, long time, String licenseSerial) {
        return RC4Coder.initLicenseInternal(listType, time, licenseSerial);
    }
}
