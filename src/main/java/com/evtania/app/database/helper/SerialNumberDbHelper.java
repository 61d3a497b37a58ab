/*
 * Keeps product, serial_number and wps_serial_number values in rhmo_serial_number as
 * AppSerialNumbers, over connections from the shared SQLitDbHelper that each method closes after
 * its one statement. save appends a new row and returns it re-read by _id, so one serial number
 * can appear in several rows. For such a number, querySerialNumber returns the row with the
 * highest _id and deleteSerialNumber removes all of them. Upgrade statements and table creation
 * come from subclasses in SQLitDbHelper.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.app.vm.AppSerialNumbers;

import java.util.ArrayList;
import java.util.List;

public abstract class SerialNumberDbHelper implements DbHelper<AppSerialNumbers> {
    final static String DROP = "DROP TABLE IF EXISTS rhmo_serial_number";
    /**
     * Only the first and last columns carry position markers; by order, product is position 1 and
     * serial_number is position 2.
     */
    final static String CREATE = "CREATE TABLE rhmo_serial_number ("
            + "_id INTEGER PRIMARY KEY," // 0
            + "product TEXT,"
            + "serial_number TEXT,"
            + "wps_serial_number TEXT" // 3
            + " )";

    private SQLitDbHelper sqlitDbHelper;
    SerialNumberDbHelper(SQLitDbHelper sqlitDbHelper) {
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

    @Override
    public AppSerialNumbers save(AppSerialNumbers document) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product", document.getProduct());
        values.put("serial_number", document.getSerialNumber());
        values.put("wps_serial_number", document.getWpsSerialNumber());
        // On failure insert returns -1, which matches no row, so save returns null.
        long id = database.insert(getTable(), null, values);
        database.close();
        return query(id);
    }

    @Override
    public AppSerialNumbers query(long id) {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "product", "serial_number", "wps_serial_number", };
        String where = "_id = ?";
        String[] args = new String[] { String.valueOf(id) };
        Cursor cursor = database.query(getTable(), columns, where, args, null, null, null);
        AppSerialNumbers object = null;
        if (cursor.moveToFirst()) {
            object = loadResult(cursor);
        }
        cursor.close();
        database.close();
        return object;
    }

    @Override
    public void delete(long id) {
        SQLiteDatabase database = getWritableDatabase();
        String where = "_id= ?";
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

    /**
     * Removes every row that holds this serial number, not just the latest one.
     */
    public void deleteSerialNumber(String s) {
        SQLiteDatabase database = getWritableDatabase();
        String where = "serial_number = ?";
        String[] args = new String[] { s };
        database.delete(getTable(), where, args);
        database.close();
    }

    public AppSerialNumbers querySerialNumber(String s) {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "product", "serial_number", "wps_serial_number", };
        String where = "serial_number = ?";
        String[] args = new String[] { s };
        // _id DESC puts the newest of several matching rows first, and only that first row is
        // read.
        Cursor cursor = database.query(getTable(), columns, where, args, null, null, "_id DESC");
        AppSerialNumbers object = null;
        if (cursor.moveToFirst()) {
            object = loadResult(cursor);
        }
        cursor.close();
        database.close();
        return object;
    }

    @Override
    public List<AppSerialNumbers> queryAll() {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "product", "serial_number", "wps_serial_number", };
        // Highest _id first; an empty table gives an empty list rather than null.
        Cursor cursor = database.query(getTable(), columns, null, null, null, null, "_id DESC");
        List<AppSerialNumbers> object = new ArrayList<>();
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
    public String getTable() {
        return "rhmo_serial_number";
    }



    /**
     * Columns are looked up by name, so all three must be in the projection; _id is not read, so
     * the returned object carries no row id.
     */
    private AppSerialNumbers loadResult(Cursor cursor) {
        String product = cursor.getString(cursor.getColumnIndexOrThrow("product"));
        String serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("serial_number"));
        String wpsSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("wps_serial_number"));
        return new AppSerialNumbers(product, serialNumber, wpsSerialNumber);
    }

}
