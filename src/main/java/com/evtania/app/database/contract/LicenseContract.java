/*
 * Names the license table's columns as constants: serial number, corporation, expiration, floating
 * and fixed values, verification result and result version. The _ID key comes from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class LicenseContract {

    /**
     * Private, so no instance of this constant holder is ever created.
     */
    private LicenseContract() {
    }

    /* Inner class that defines the table contents */
    public static class LicenseEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_license";
        public static final String COLUMN_NAME_SERIAL_NUMBER = "serial_number";
        public static final String COLUMN_NAME_CORPORATION = "corporation";
        public static final String COLUMN_NAME_EXPIRATION = "expiration_date";
        public static final String COLUMN_NAME_FLOATING = "floating_value";
        public static final String COLUMN_NAME_FIXED_VALUE = "fixed_value";
        public static final String COLUMN_NAME_VERIFICATION = "verification_result";
        public static final String COLUMN_NAME_VERSION = "result_version";
    }

}
