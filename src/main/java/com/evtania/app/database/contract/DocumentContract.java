/*
 * Gives the document table and its nine named columns as string constants, so SQL built elsewhere
 * uses one spelling for each name. The nested entry class inherits _ID from BaseColumns, which
 * serves as the row key.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class DocumentContract {

    /**
     * With this constructor private, the class only holds constants and is never instantiated.
     */
    private DocumentContract() {
    }


    /* Inner class that defines the table contents */
    public static class DocumentEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_document";

        public static final String COLUMN_NAME_TITLE = "doc_title";
        public static final String COLUMN_NAME_PATH = "doc_local_path";
        public static final String COLUMN_NAME_TYPE = "doc_doc_type";
        public static final String COLUMN_NAME_STARED = "doc_stared";
        public static final String COLUMN_NAME_DOWNLOAD_URL = "doc_remote_url";
        public static final String COLUMN_NAME_UPLOAD_URL = "doc_upload_url";
        public static final String COLUMN_NAME_CREATED_DATE = "doc_create_date";
        public static final String COLUMN_NAME_LAST_MODIFIED_DATE = "doc_last_modified_date";
        public static final String COLUMN_NAME_LAST_OPEN_DATE = "doc_last_open_date";
    }

}
