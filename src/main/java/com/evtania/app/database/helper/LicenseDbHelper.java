/*
 * Stores license verification records in the rhmo_license table, one column per AppLicense
 * property, using connections taken from the shared SQLitDbHelper. save first removes rows with
 * the same serial number, then inserts and reads the new row back by its _id, so callers get what
 * was stored rather than their own input. Every read maps the projected columns to a fresh
 * AppLicense in loadResult, and the row _id is not carried over. Schema upgrades and on-demand
 * table creation are left to subclasses, which SQLitDbHelper supplies.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.app.vm.AppLicense;

import java.util.ArrayList;
import java.util.List;

public abstract class LicenseDbHelper implements DbHelper<AppLicense> {
    final static String DROP = "DROP TABLE IF EXISTS rhmo_license";
    /**
     * The trailing numbers give each column's position in the table; SQLitDbHelper runs this from
     * onCreate and, when tableExists reports the table missing, from createTableIfNotExists.
     */
    final static String CREATE = "CREATE TABLE rhmo_license ("
            + "_id INTEGER PRIMARY KEY," // 0
            + "result_version TEXT," // 1
            + "serial_number TEXT," // 2
            + "verification_result TEXT," // 3
            + "corporation TEXT," // 4
            + "expiration_date TEXT," // 5
            + "floating_value INT," // 6
            + "fixed_value INT" // 7
            + " )";

    private SQLitDbHelper sqlitDbHelper;
    /**
     * Package-private, so only code in this package can create instances, as SQLitDbHelper's
     * getters do.
     */
    LicenseDbHelper(SQLitDbHelper sqlitDbHelper) {
        this.sqlitDbHelper = sqlitDbHelper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return sqlitDbHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return sqlitDbHelper.getWritableDatabase();
    }

    /**
     * Removes every row whose serial_number equals the argument, so older duplicates go too; save
     * relies on this to leave one row per serial number.
     */
    public void delete(String serialNumber) {
        getReadableDatabase().delete(getTable(), "serial_number = ?", new String[]{serialNumber});
    }

    @Override
    public AppLicense save(AppLicense document) {
        // Clearing the old rows first makes a repeated save of the same serial number replace
        // rather than add, so query(String) then sees only the latest values.
        delete(document.getSerialNumber());
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("result_version", document.getVersion());
        values.put("serial_number", document.getSerialNumber());
        values.put("verification_result", document.getVerification());
        values.put("corporation", document.getCorporation());
        values.put("expiration_date", document.getExpirationDate());
        values.put("floating_value", document.getFloatingValue());
        values.put("fixed_value", document.getFixedValue());
        // insert yields the new rowid, or -1 if it fails; query(-1) then matches no row and save
        // returns null.
        long id = database.insert(getTable(), null, values);
        database.close();
        return query(id);
    }

    @Override
    public AppLicense query(long id) {
        SQLiteDatabase database = getReadableDatabase();
        // The projection omits _id, and loadResult looks columns up with getColumnIndexOrThrow, so
        // dropping any of these names here would make it throw.
        String[] columns = { "result_version", "serial_number", "verification_result",
                "corporation", "expiration_date", "floating_value", "fixed_value", };
        String where = "_id = ?";
        String[] args = new String[] { String.valueOf(id) };
        Cursor cursor = database.query(getTable(), columns, where, args, null, null, null);
        AppLicense object = null;
        // With no row for the id the method returns null rather than an empty object.
        if (cursor.moveToFirst()) {
            object = loadResult(cursor);
        }
        cursor.close();
        database.close();
        return object;
    }

    public AppLicense query(String serialNumber) {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "result_version", "serial_number", "verification_result",
                "corporation", "expiration_date", "floating_value", "fixed_value", };
        String where = "serial_number = ?";
        String[] args = new String[] { serialNumber };
        // Ordering by _id DESC makes moveToFirst pick the row with the highest _id when several
        // rows share the serial number.
        Cursor cursor = database.query(getTable(), columns, where, args, null, null, "_id DESC");
        AppLicense object = null;
        if (cursor.moveToFirst()) {
            object = loadResult(cursor);
        }
        cursor.close();
        database.close();
        return object;
    }

    @Override
    public List<AppLicense> queryAll() {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "result_version", "serial_number", "verification_result",
                "corporation", "expiration_date", "floating_value", "fixed_value", };
        // Rows come back highest _id first; an empty table yields an empty list, never null.
        Cursor cursor = database.query(getTable(), columns, null, null, null, null, "_id DESC");
        List<AppLicense> object = new ArrayList<>();
        if (cursor.moveToFirst()) {
            object.add(loadResult(cursor));
            while (cursor.moveToNext()) {
                object.add(loadResult(cursor));
            }
        }
        cursor.close();
        database.close();
        return object;
    }

    @Override
    public void delete(long id) {
        SQLiteDatabase database = getWritableDatabase();
        String where = "_id = ?";
        String[] args = new String[] { String.valueOf(id) };
        database.delete(getTable(), where, args);
        database.close();
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(getTable(), null, null);
        database.close();
    }

    @Override
    public String getTable() {
        return "rhmo_license";
    }

    /**
     * Columns are found by name rather than by position, so any projection that holds all seven
     * names, in any order, works here.
     */
    private AppLicense loadResult(Cursor cursor) {
        String version = cursor.getString(cursor.getColumnIndexOrThrow("result_version"));
        String serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("serial_number"));
        String verification = cursor.getString(cursor.getColumnIndexOrThrow("verification_result"));
        String corporation = cursor.getString(cursor.getColumnIndexOrThrow("corporation"));
        String expirationDate = cursor.getString(cursor.getColumnIndexOrThrow("expiration_date"));
        int floatingValue = cursor.getInt(cursor.getColumnIndexOrThrow("floating_value"));
        int fixedValue = cursor.getInt(cursor.getColumnIndexOrThrow("fixed_value"));

        AppLicense result = new AppLicense();
        result.setVersion(version);
        result.setSerialNumber(serialNumber);
        result.setVerification(verification);
        result.setCorporation(corporation);
        result.setExpirationDate(expirationDate);
        result.setFloatingValue(floatingValue);
        result.setFixedValue(fixedValue);

        return result;
    }
}
