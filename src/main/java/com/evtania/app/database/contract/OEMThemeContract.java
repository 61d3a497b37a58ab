/*
 * Names the table that pairs an OEM vendor with a theme: two column names plus the _ID key
 * inherited from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class OEMThemeContract {

    private OEMThemeContract() {
    }

    /* Inner class that defines the table contents */
    public static class OEMThemeEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_oem_theme";
        public static final String COLUMN_OEM_VENDOR = "oem_vendor";
        public static final String COLUMN_OEM_THEME = "oem_theme";
    }
}
