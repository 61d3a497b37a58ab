/*
 * Owns the SQLite database file and ties the per-table helpers together: the constructor pairs
 * each helper with its create and drop statements in DATA_TABLES, onCreate runs every create
 * statement in that list order, and onUpgrade collects extra statements from each helper. Each
 * getter returns a new anonymous helper that supplies its own upgrade statements and a
 * createTableIfNotExists check built on tableExists and createTableInternal. clear runs those
 * checks before deleting rows, so an older file that lacks a table can still be cleared.
 */
package com.evtania.app.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SQLitDbHelper extends SQLiteOpenHelper {
    /**
     * Filled once in the constructor and only read afterwards; its order is the order in which
     * onCreate creates the tables and onUpgrade visits the helpers.
     */
    private final List<DbTable> DATA_TABLES = new ArrayList<>();

    public SQLitDbHelper(Context context) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing files at the
        // next open; lowering it calls onDowngrade.
        this(context, DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);
    }

    private SQLitDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Each helper comes from the same getter that callers use, so the anonymous overrides
        // below decide its upgrade statements; the instance stored here is a different object from
        // any a caller receives.
        DATA_TABLES.add(new DbTable(getDocumentDbHelper(), "DROP TABLE IF EXISTS rhmo_document",
                "CREATE TABLE rhmo_document (_id INTEGER PRIMARY KEY,doc_title TEXT,doc_local_path TEXT,doc_doc_type TEXT,doc_stared INTEGER,doc_remote_url TEXT,doc_upload_url TEXT,doc_create_date TEXT,doc_last_modified_date TEXT,doc_last_open_date TEXT )"));
        DATA_TABLES.add(new DbTable(getLicenseDbHelper(), LicenseDbHelper.DROP, LicenseDbHelper.CREATE));
        DATA_TABLES.add(new DbTable(getSerialNumberDbHelper(), SerialNumberDbHelper.DROP, SerialNumberDbHelper.CREATE));
        DATA_TABLES.add(new DbTable(getDocumentSessionDbHelper(), "DROP TABLE IF EXISTS rhmo_document_sessions",
                "CREATE TABLE rhmo_document_sessions (_id INTEGER PRIMARY KEY,sessions_file_name TEXT,sessions_file_id TEXT,sessions_file_type TEXT,sessions_data_type TEXT,sessions_file_path TEXT,sessions_server_path TEXT,sessions_upload_url TEXT)"));
        DATA_TABLES.add(new DbTable(getOEMThemeDbHelper(), OEMThemeDbHelper.DROP, OEMThemeDbHelper.CREATE));
        DATA_TABLES.add(new DbTable(getEncryptedDocumentProviderDbHelper(), "DROP TABLE IF EXISTS rhmo_document_data_provider",
                "CREATE TABLE rhmo_document_data_provider (_id INTEGER PRIMARY KEY,provider_impl TEXT )"));
        // This is the only helper whose getUpdateStatements can return statements; its create
        // statement already contains od_act and l_status, so a new file needs no upgrade.
        DATA_TABLES.add(new DbTable(getSerialNumberVerificationDbHelper(), "DROP TABLE IF EXISTS rhmo_sn_verification",
                "CREATE TABLE rhmo_sn_verification (_id INTEGER PRIMARY KEY,serial_number TEXT,corporation_name TEXT,product_name TEXT,expires_in TEXT,result_name TEXT,floating_value INT,fixed_value INT,od_act TEXT,l_status TEXT,l_type TEXT,l_src TEXT,activation_type TEXT,product_code TEXT,product_type TEXT )"));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only for a new file, inside its own transaction, so an
        // exception from any statement also undoes the earlier ones.
        for (DbTable table : DATA_TABLES) {
            Log.d("OfficeKit", "SQLiteDatabase create: " + table.getHelper().getTable());
            db.execSQL(table.getCreateStatement());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbTable table : DATA_TABLES) {
            DbHelper<?> helper = table.getHelper();
            // The value handed to the helper's oldVersion parameter is newVersion, so each helper
            // decides from the target version, not the starting one.
            String[] ss = helper.getUpdateStatements(db, newVersion);
            // Null and empty arrays both mean there is nothing to run for that helper.
            if (ss != null && ss.length != 0) {
                for (String s : ss) {
                    db.execSQL(s);
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade replays the same per-helper statements with the lower target; for the
        // verification table, a target below 3 yields nothing.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * A row in sqlite_master whose tbl_name matches means the table is present; a null cursor is
     * treated as absent.
     */
    public boolean tableExists(String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int nameCol = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameCol);
                if (name.equals(column)) return true;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * Any exception, including one from opening the writable connection, is discarded, so the
     * caller gets no signal if the table was not created.
     */
    private void createTableInternal(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception ignore) {}
    }

    /**
     * For each helper in turn, createTableIfNotExists runs before deleteAll; the tables are
     * emptied one after another, not in one transaction.
     */
    public void clear() {
        clearInternal(getDocumentDbHelper());
        clearInternal(getLicenseDbHelper());
        clearInternal(getSerialNumberDbHelper());
        clearInternal(getDocumentSessionDbHelper());
        clearInternal(getOEMThemeDbHelper());
        clearInternal(getEncryptedDocumentProviderDbHelper());
        clearInternal(getSerialNumberVerificationDbHelper());
    }

    private void clearInternal(DbHelper<?> helper) {
        if (helper != null) {
            helper.createTableIfNotExists();
            helper.deleteAll();
        }
    }

    public DocumentDbHelper getDocumentDbHelper() {
        return new DocumentDbHelper(this) {
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }
            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_oem_theme")) {
                    createTableInternal(OEMThemeDbHelper.CREATE);
                }
            }
        };
    }

    public LicenseDbHelper getLicenseDbHelper() {
        return new LicenseDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }

            @Override
            public void createTableIfNotExists() {
                // Checked first because a plain CREATE TABLE fails on an existing table.
                if (!tableExists("rhmo_license")) {
                    createTableInternal(LicenseDbHelper.CREATE);
                }
            }
        };
    }

    public SerialNumberDbHelper getSerialNumberDbHelper() {
        return new SerialNumberDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }

            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_oem_theme")) {
                    createTableInternal(OEMThemeDbHelper.CREATE);
                }
            }
        };
    }

    public DocumentSessionDbHelper getDocumentSessionDbHelper() {
        return new DocumentSessionDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }

            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_document_sessions")) {
                    createTableInternal("CREATE TABLE rhmo_document_sessions (_id INTEGER PRIMARY KEY,sessions_file_name TEXT,sessions_file_id TEXT,sessions_file_type TEXT,sessions_data_type TEXT,sessions_file_path TEXT,sessions_server_path TEXT,sessions_upload_url TEXT)");
                }
            }
        };
    }

    public OEMThemeDbHelper getOEMThemeDbHelper() {
        return new OEMThemeDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }

            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_oem_theme")) {
                    createTableInternal(OEMThemeDbHelper.CREATE);
                }
            }
        };
    }

    public DocumentDataProviderDbHelper getEncryptedDocumentProviderDbHelper() {
        return new DocumentDataProviderDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                return new String[0];
            }

            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_document_data_provider")) {
                    createTableInternal("CREATE TABLE rhmo_document_data_provider (_id INTEGER PRIMARY KEY,provider_impl TEXT )");
                }
            }
        };
    }

    public SerialNumberVerificationDbHelper getSerialNumberVerificationDbHelper() {
        return new SerialNumberVerificationDbHelper(this){
            @Override
            public String[] getUpdateStatements(SQLiteDatabase database, int oldVersion) {
                String[] result = null;
                // Nothing is returned unless the version handed in is 3 or more; below that the
                // result is null, which onUpgrade skips.
                if (oldVersion >= 0x03) {
                    // A group is added only when its column is missing, so running the upgrade
                    // again on an altered table adds nothing. Example: if od_act is present and
                    // l_status is missing, the result is just UPDATE.get(3); if both are missing,
                    // the two groups are joined with entry 2 first.
                    if (!columnExists(database, "rhmo_sn_verification", "od_act")) {
                        result = UPDATE.get(2);
                    }
                    if (!columnExists(database, "rhmo_sn_verification", "l_status")) {
                        if (result != null) {
                            String[] temp = UPDATE.get(3);
                            // Builds a new array of the combined length and keeps entry 2's
                            // statements ahead of entry 3's.
                            String[] total = new String[result.length + temp.length];
                            System.arraycopy(result, 0, total, 0, result.length);
                            System.arraycopy(temp, 0, total, result.length, temp.length);
                            result = total;
                        } else {
                            result = UPDATE.get(3);
                        }
                    }
                }
                return result;
            }

            @Override
            public void createTableIfNotExists() {
                if (!tableExists("rhmo_sn_verification")) {
                    createTableInternal("CREATE TABLE rhmo_sn_verification (_id INTEGER PRIMARY KEY,serial_number TEXT,corporation_name TEXT,product_name TEXT,expires_in TEXT,result_name TEXT,floating_value INT,fixed_value INT,od_act TEXT,l_status TEXT,l_type TEXT,l_src TEXT,activation_type TEXT,product_code TEXT,product_type TEXT )");
                }
            }
        };
    }

    /**
     * Pairs a helper with the statements that create and drop its table; onCreate reads the
     * helper's table name and the create statement, and onUpgrade reads the helper.
     */
    private class DbTable {
        private String createStatement;
        private String dropStatement;
        private DbHelper<?> helper;

        DbTable(DbHelper<?> helper, String dropStatement, String createStatement) {
            this.helper = helper;
            this.dropStatement = dropStatement;
            this.createStatement = createStatement;
        }

        String getCreateStatement() {
            return createStatement;
        }

        String getDropStatement() {
            return dropStatement;
        }

        DbHelper<?> getHelper(){ return helper; }
    }
}
