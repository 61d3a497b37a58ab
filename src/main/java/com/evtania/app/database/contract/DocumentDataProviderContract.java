/*
 * Names the table that stores provider class names: one text column plus the _ID key inherited
 * from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class DocumentDataProviderContract {

    /* Inner class that defines the table contents */
    public static class DocumentDataProviderEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_document_data_provider";
        public static final String COLUMN_NAME_PROVIDER_CLASS = "provider_impl";
    }

}
