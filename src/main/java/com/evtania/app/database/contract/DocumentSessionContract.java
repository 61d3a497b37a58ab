/*
 * Names the document session table and its seven columns as constants, which table-creation and
 * query SQL are built from. The _ID row key comes from BaseColumns.
 */
package com.evtania.app.database.contract;

import android.provider.BaseColumns;

public class DocumentSessionContract {

    /**
     * With this constructor private, the class only holds constants and cannot be instantiated.
     */
    private DocumentSessionContract() {}

    /* Inner class that defines the table contents for document sessions */
    public static class SessionEntry implements BaseColumns {
        public static final String TABLE_NAME = "rhmo_document_sessions";
        public static final String COLUMN_FILE_NAME = "sessions_file_name";
        public static final String COLUMN_FILE_ID = "sessions_file_id";
        public static final String COLUMN_FILE_TYPE = "sessions_file_type";
        public static final String COLUMN_DATA_TYPE = "sessions_data_type";
        public static final String COLUMN_FILE_PATH = "sessions_file_path";
        public static final String COLUMN_SERVER_PATH = "sessions_server_path";
        public static final String COLUMN_UPLOAD_URL = "sessions_upload_url";
    }
    
}
