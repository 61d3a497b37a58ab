/*
 * Hands out license checkers that pass a list type, the current time and a serial number to the
 * native routine behind RC4.initLicense. A single eagerly created instance returns a new checker
 * on every request. The black-list checker passes type 1 and the white-list checker passes type 0.
 * Neither checker changes anything through patch, which always returns false, so checkLicense is
 * their only real behaviour.
 */
package com.evtania.app.support.internal.patcher;

import android.content.Context;

import com.evtania.app.support.internal.rc4.RC4;

public class LicensePatchers {

    private static LicensePatchers INSTANCE = new LicensePatchers();

    public static LicensePatchers getInstance() {
        return  INSTANCE;
    }

    private LicensePatchers() {}

    public LicensePatcher getWhiteListPatcher() {

        return new WhiteListPatcher();
    }

    public LicensePatcher getBlackListPatcher() {

        return new BlackListPatcher();
    }

    class BlackListPatcher implements LicensePatcher {
        @Override
        public int checkLicense(String serialNumber) {
            try {
                return RC4.getInstance().initLicense(1, System.currentTimeMillis(), serialNumber);
            } catch (LinkageError e) {
                // 授权校验库（RC4Coder）无法加载时不能校验，按黑名单处理，不放行
                return 1;
            }
        }

        @Override
        public boolean patch(Context context) {
            return false;
        }
    }

    class WhiteListPatcher implements LicensePatcher {

        @Override
        public int checkLicense(String serialNumber) {
            // There is no LinkageError catch here, so a native library that fails to load reaches
            // the caller as an error.
            return RC4.getInstance().initLicense(0, System.currentTimeMillis(), serialNumber);
        }

        @Override
        public boolean patch(Context context) {
            return false;
        }
    }
}
