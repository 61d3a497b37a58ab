/*
 * Persists vendor and theme-name pairs as OEMTheme values in rhmo_oem_theme, using connections
 * from the shared SQLitDbHelper and closing each one after a single statement. Unlike the license
 * table, save never removes earlier rows, so the same pair can be stored many times; it returns
 * the row re-read by its new _id. Subclasses supplied by SQLitDbHelper decide the upgrade
 * statements and when to create the table.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.app.vm.OEMTheme;

import java.util.ArrayList;
import java.util.List;

public abstract class OEMThemeDbHelper implements DbHelper<OEMTheme> {
    final static String DROP = "DROP TABLE IF EXISTS rhmo_oem_theme";
    /**
     * SQLitDbHelper runs this from onCreate and from createTableIfNotExists overrides whenever
     * tableExists reports rhmo_oem_theme missing.
     */
    final static String CREATE = "CREATE TABLE rhmo_oem_theme ("
            + "_id INTEGER PRIMARY KEY," // 0
            + "oem_vendor TEXT," // 1
            + "oem_theme TEXT" // 2
            + " )";

    private SQLitDbHelper sqlitDbHelper;
    OEMThemeDbHelper(SQLitDbHelper sqlitDbHelper) {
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
    public OEMTheme save(OEMTheme theme) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("oem_vendor", theme.getVendor());
        values.put("oem_theme", theme.getName());
        // A failed insert gives -1, so the following query finds nothing and save returns null.
        long id = database.insert(getTable(), null, values);
        database.close();
        return query(id);
    }

    @Override
    public OEMTheme query(long id) {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "oem_vendor", "oem_theme", };
        String where = "_id = ?";
        String[] args = new String[] { String.valueOf(id) };
        Cursor cursor = database.query(getTable(), columns, where, args, null, null, null);
        OEMTheme object = null;
        if (cursor.moveToFirst()) {
            object = loadResult(cursor);
        }
        cursor.close();
        database.close();
        return object;
    }

    @Override
    public List<OEMTheme> queryAll() {
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = { "oem_vendor", "oem_theme", };
        // Highest _id first, so the most recently inserted theme leads the list; an empty table
        // gives an empty list.
        Cursor cursor = database.query(getTable(), columns, null, null, null, null, "_id DESC");
        List<OEMTheme> themes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            themes.add(loadResult(cursor));
            while (cursor.moveToNext()) {
                themes.add(loadResult(cursor));
            }
        }
        cursor.close();
        database.close();
        return themes;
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

    @Override
    public String getTable() {
        return "rhmo_oem_theme";
    }

    /**
     * Reads by column name, so both names must be in the projection; the stored _id is not kept in
     * the result.
     */
    private OEMTheme loadResult(Cursor cursor) {
        String vendor = cursor.getString(cursor.getColumnIndexOrThrow("oem_vendor"));
        String theme = cursor.getString(cursor.getColumnIndexOrThrow("oem_theme"));
        return new OEMTheme(vendor, theme);
    }
}
