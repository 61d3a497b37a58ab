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
            return RC4.getInstance().initLicense(1, System.currentTimeMillis(), serialNumber);
        }

        @Override
        public boolean patch(Context context) {
            return false;
        }
    }

    class WhiteListPatcher implements LicensePatcher {

        @Override
        public int checkLicense(String serialNumber) {
            return RC4.getInstance().initLicense(0, System.currentTimeMillis(), serialNumber);
        }

        @Override
        public boolean patch(Context context) {
            return false;
        }
    }
}
