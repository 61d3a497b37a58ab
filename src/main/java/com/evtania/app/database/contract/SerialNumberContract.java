/*
 * Names the serial number table with three columns: two serial number fields and a product. It
 * also carries the _ID key inherited from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class SerialNumberContract {

    /**
     * Private, so the class serves only as a constant holder.
     */
    private SerialNumberContract() {
    }

    /* Inner class that defines the table contents */
    public static class SerialNumberEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_serial_number";
        public static final String COLUMN_NAME_SERIAL_NUMBER = "serial_number";
        public static final String COLUMN_NAME_WPS_SERIAL_NUMBER = "wps_serial_number";
        public static final String COLUMN_NAME_PRODUCT = "product";
    }

}
