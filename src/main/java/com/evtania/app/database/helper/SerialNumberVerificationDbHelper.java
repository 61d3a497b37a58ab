/*
 * Persists serial number verification records in one SQLite table and rebuilds them from its rows.
 * Each method opens a database through the wrapped SQLitDbHelper, works on it and closes it before
 * returning. save writes every column, then reads the new row back by its id with query(long).
 * query(String), query(long) and queryAll share one column list and hand each cursor row to
 * loadResult, which turns stored enum names back into enum values. CREATE, DROP and UPDATE hold
 * the table's schema statements.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;
import com.evtania.app.vm.ActivationType;
import com.evtania.app.vm.LicenseSource;
import com.evtania.app.vm.LicenseStatus;
import com.evtania.app.vm.LicenseType;
import com.evtania.app.vm.OverdueStrategy;
import com.evtania.app.vm.ProductType;
import com.evtania.app.vm.SerialNumberVerification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class SerialNumberVerificationDbHelper implements DbHelper<SerialNumberVerification> {

    /**
     * Full schema for a fresh table. The column names must stay in step with the ContentValues
     * keys in save and with the projections in the query methods. No column here has a default,
     * while the UPDATE statements give defaults to rows that existed before those columns were
     * added.
     */
    public static final String CREATE = "CREATE TABLE rhmo_sn_verification (_id INTEGER PRIMARY KEY," +
            "serial_number TEXT," +
            "corporation_name TEXT," +
            "product_name TEXT," +
            "expires_in TEXT," +
            "result_name TEXT," +
            "floating_value INT," +
            "fixed_value INT," +
            "od_act TEXT," +
            "l_status TEXT," +
            "l_type TEXT," +
            "l_src TEXT," +
            "activation_type TEXT," +
            "product_code TEXT," +
            "product_type TEXT )";

    public static final String DROP = "DROP TABLE IF EXISTS rhmo_sn_verification";
    /**
     * Keyed by schema version. Each entry lists the ALTER TABLE statements that add the columns
     * introduced in that version to an existing table.
     */
    static final Map<Integer, String[]> UPDATE = new ArrayMap<>();

    static {
        // Rows stored before version 2 get 'NOTIFY', the same value loadResult falls back to when
        // od_act is blank.
        UPDATE.put(2, new String[]{
                "ALTER TABLE rhmo_sn_verification ADD COLUMN od_act TEXT DEFAULT 'NOTIFY'"
        });
        // These defaults give old rows stored names such as 'UNKNOWN', which loadResult later
        // passes to the enum valueOf calls. product_code gets a blank default rather than an enum
        // name.
        UPDATE.put(3, new String[]{
                "ALTER TABLE rhmo_sn_verification ADD COLUMN l_status TEXT DEFAULT 'UNKNOWN'",
                "ALTER TABLE rhmo_sn_verification ADD COLUMN l_type TEXT DEFAULT 'UNKNOWN'",
                "ALTER TABLE rhmo_sn_verification ADD COLUMN l_src TEXT DEFAULT 'UNKNOWN'",
                "ALTER TABLE rhmo_sn_verification ADD COLUMN activation_type TEXT DEFAULT 'UNKNOWN'",
                "ALTER TABLE rhmo_sn_verification ADD COLUMN product_code TEXT DEFAULT ''",
                "ALTER TABLE rhmo_sn_verification ADD COLUMN product_type TEXT DEFAULT 'UNKNOWN'"
        });
    }

    private SQLitDbHelper sqlitDbHelper;

    SerialNumberVerificationDbHelper(SQLitDbHelper sqlitDbHelper) {
        this.sqlitDbHelper = sqlitDbHelper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return this.sqlitDbHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return this.sqlitDbHelper.getWritableDatabase();
    }

    @Override
    public SerialNumberVerification save(SerialNumberVerification serialNumberVerification) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put("serial_number", serialNumberVerification.getSerialNumber());
        content.put("corporation_name", serialNumberVerification.getCorporation());
        content.put("product_name", serialNumberVerification.getProduct());
        // The expiry Date is stored as epoch milliseconds, and loadResult reads it back with
        // readLong and wraps it in a new Date. Every getter used here must return non-null,
        // because each enum value is read with name() and the expiry with getTime().
        content.put("expires_in", serialNumberVerification.getExpiresIn().getTime());
        content.put("result_name", serialNumberVerification.getResult().name());
        content.put("floating_value", serialNumberVerification.getFloatingValue());
        content.put("fixed_value", serialNumberVerification.getFixedValue());
        content.put("od_act", serialNumberVerification.getOverdueStrategy().name());
        content.put("l_status", serialNumberVerification.getLicenseStatus().name());
        content.put("l_type", serialNumberVerification.getLicenseType().name());
        content.put("l_src", serialNumberVerification.getLicenseSource().name());
        content.put("activation_type", serialNumberVerification.getActivationType().name());
        content.put("product_code", serialNumberVerification.getProductCode());
        content.put("product_type", serialNumberVerification.getProductType().name());

        // insert returns the new row id, or -1 when the insert fails. In that case query(id) below
        // finds no row and save returns null.
        long id = database.insert("rhmo_sn_verification", null, content);

        // The writable handle is closed before the read-back, and query(long) opens its own.
        database.close();

        return this.query(id);
    }

    public SerialNumberVerification query(String unique) {
        SQLiteDatabase database = this.getReadableDatabase();

        // Several rows can share a serial number, because the column has no UNIQUE constraint.
        // Ordering by _id DESC puts the most recently saved row first, and only that first row is
        // loaded.
        Cursor cursor = database.query("rhmo_sn_verification",
                new String[]{"serial_number",
                        "corporation_name",
                        "product_name",
                        "expires_in",
                        "result_name",
                        "floating_value",
                        "fixed_value",
                        "od_act",
                        "l_status",
                        "l_type",
                        "l_src",
                        "activation_type",
                        "product_code",
                        "product_type"},
                "serial_number = ?", new String[]{unique}, null, null, "_id DESC");

        // Null when no row carries this serial number.
        SerialNumberVerification entity = null;
        if (cursor.moveToFirst()) {
            entity = loadResult(cursor);
        }

        cursor.close();
        database.close();

        return entity;
    }

    @Override
    public SerialNumberVerification query(long id) {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query("rhmo_sn_verification",
                new String[]{"serial_number",
                        "corporation_name",
                        "product_name",
                        "expires_in",
                        "result_name",
                        "floating_value",
                        "fixed_value",
                        "od_act",
                        "l_status",
                        "l_type",
                        "l_src",
                        "activation_type",
                        "product_code",
                        "product_type"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, "_id DESC");

        // Null when no row has this id, including the -1 id from a failed insert in save.
        SerialNumberVerification serialNumberVerification = null;
        if (cursor.moveToFirst()) {
            serialNumberVerification = loadResult(cursor);
        }

        cursor.close();
        database.close();

        return serialNumberVerification;
    }

    @Override
    public List<SerialNumberVerification> queryAll() {
        SQLiteDatabase database = this.getReadableDatabase();

        // Rows come back newest first. An empty table gives an empty list, not null.
        Cursor cursor = database.query("rhmo_sn_verification", new String[]{
                        "serial_number",
                        "corporation_name",
                        "product_name",
                        "expires_in",
                        "result_name",
                        "floating_value",
                        "fixed_value",
                        "od_act",
                        "l_status",
                        "l_type",
                        "l_src",
                        "activation_type",
                        "product_code",
                        "product_type"},
                null, null, null, null, "_id DESC");

        List<SerialNumberVerification> serialNumberVerificationList = new ArrayList<>();
        // moveToFirst both tests for an empty cursor and positions on the first row. That row is
        // added before the loop advances through the rest.
        if (cursor.moveToFirst()) {
            serialNumberVerificationList.add(loadResult(cursor));
            while (cursor.moveToNext()) {
                serialNumberVerificationList.add(loadResult(cursor));
            }
        }
        cursor.close();
        database.close();

        return serialNumberVerificationList;
    }

    @Override
    public void delete(long id) {
        this.deleteAll();
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause removes every row in the table.
        database.delete("rhmo_sn_verification", null, null);
        database.close();
    }

    /**
     * The order of columns in the projection doesn't matter here, because each value is looked up
     * by name.
     */
    private SerialNumberVerification loadResult(Cursor cursor) {
        String serialNumber = readString(cursor, "serial_number");
        String corporationName = readString(cursor, "corporation_name");
        String productName = readString(cursor, "product_name");
        long expiresIn = readLong(cursor, "expires_in");
        String result = readString(cursor, "result_name");
        int floatingValue = readInt(cursor, "floating_value");
        int fixedValue = readInt(cursor, "fixed_value");

        String overdueStrategy = readString(cursor, "od_act");
        // A null or blank od_act falls back to NOTIFY before valueOf is called.
        if (overdueStrategy == null || overdueStrategy.trim().equals("")) {
            overdueStrategy = "NOTIFY";
        }

        // These enum columns get no fallback. A null makes valueOf throw NullPointerException, and
        // a name that is not a constant makes it throw IllegalArgumentException.
        LicenseStatus licenseStatus = LicenseStatus.valueOf(readString(cursor, "l_status"));
        LicenseType licenseType = LicenseType.valueOf(readString(cursor, "l_type"));
        LicenseSource licenseSource = LicenseSource.valueOf(readString(cursor, "l_src"));
        ActivationType activationType = ActivationType.valueOf(readString(cursor, "activation_type"));

        String productCode = readString(cursor, "product_code");

        ProductType productType = ProductType.valueOf(readString(cursor, "product_type"));

        // Arguments are positional, so reordering them would silently swap values of the same
        // type, such as floatingValue and fixedValue or corporationName and productName.
        return new SerialNumberVerification(serialNumber,
                corporationName,
                productName,
                new Date(expiresIn),
                LicenseVerificationResult.valueOf(result),
                floatingValue,
                fixedValue,
                OverdueStrategy.valueOf(overdueStrategy),
                licenseStatus, licenseType, licenseSource, activationType, productCode, productType);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so
     * every field read here must appear in the query projection.
     */
    private String readString(Cursor cursor, String field) {
        return cursor.getString(cursor.getColumnIndexOrThrow(field));
    }

    private int readInt(Cursor cursor, String field) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(field));
    }

    private long readLong(Cursor cursor, String field) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(field));
    }

    /**
     * Must match the table name written literally in CREATE, DROP, UPDATE and every query.
     */
    @Override
    public String getTable() {
        return "rhmo_sn_verification";
    }
}
