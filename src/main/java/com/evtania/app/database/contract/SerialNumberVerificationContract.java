/*
 * Names the serial number verification table and its fourteen columns as constants. They run from
 * the serial number and result, through corporation and product details, to the expiry, value and
 * activation fields. The _ID key comes from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class SerialNumberVerificationContract {

    /* Inner class that defines the table contents */
    public static class VerificationEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_sn_verification";
        /**
         * Names such as serial_number, floating_value and fixed_value repeat across tables; they
         * do not clash, because each belongs to its own table.
         */
        public static final String COLUMN_NAME_SN = "serial_number";
        public static final String COLUMN_NAME_RESULT = "result_name";
        public static final String COLUMN_NAME_CORP = "corporation_name";
        public static final String COLUMN_NAME_PRODUCT = "product_name";
        public static final String COLUMN_NAME_PRODUCT_CODE = "product_code";
        public static final String COLUMN_NAME_PRODUCT_TYPE = "product_type";
        public static final String COLUMN_NAME_L_TYPE = "l_type";
        public static final String COLUMN_NAME_L_SRC = "l_src";
        public static final String COLUMN_NAME_L_STATUS = "l_status";
        public static final String COLUMN_NAME_EXPIRES_IN = "expires_in";
        public static final String COLUMN_NAME_FLOATING_VALUE = "floating_value";
        public static final String COLUMN_NAME_FIXED_VALUE = "fixed_value";
        public static final String COLUMN_NAME_ACTIVATION_TYPE = "activation_type";
        public static final String COLUMN_NAME_OVERDUE_ACT = "od_act";
    }

}
