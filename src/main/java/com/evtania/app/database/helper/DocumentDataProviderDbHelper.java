/*
 * Stores provider class names in a one-column table and reads them back, turning each row into a
 * DocumentDataProviderImpl through loadResult. Each operation takes a handle from the shared
 * SQLitDbHelper, runs one statement and closes it, so calls never share an open handle. save and
 * queryProvider call other methods of this class only after closing their own handle.
 * queryProvider also trims duplicate rows for a class name. createTableIfNotExists and
 * getUpdateStatements stay abstract here, so a concrete subclass must supply them.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.evtania.app.database.contract.DocumentDataProviderContract;
import com.evtania.app.vm.DocumentDataProviderImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 用于存取文档数据提供者类名
 */
public abstract class DocumentDataProviderDbHelper implements DbHelper<DocumentDataProviderImpl> {

    /**
     * The _ID part ends with its own comma, so the single text column needs no COMMA_SEP. INTEGER
     * PRIMARY KEY lets SQLite assign the id on insert.
     */
    static final String CREATE = "CREATE TABLE " + DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME + " (" +
            DocumentDataProviderContract.DocumentDataProviderEntry._ID + " INTEGER PRIMARY KEY," +
            DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS + TEXT_TYPE +
            " )";

    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    static final String DROP = "DROP TABLE IF EXISTS " + DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME;

    /**
     * Every database handle used here comes from this helper; a null one would fail on the first
     * call.
     */
    private SQLitDbHelper sqlitDbHelper;

    DocumentDataProviderDbHelper(SQLitDbHelper sqlitDbHelper) {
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
    public DocumentDataProviderImpl save(DocumentDataProviderImpl obj) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS, obj.getProviderClass());
        // insert returns the new row id, or -1 when the row cannot be written; in that case the
        // query below finds nothing and save returns null.
        long newId = db.insert(DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME,
                null,
                values);
        // The handle is closed before query, which opens its own.
        db.close();

        // Reading the row back gives the caller an object carrying the id SQLite assigned.
        return query(newId);
    }

    @Override
    public DocumentDataProviderImpl query(long id) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentDataProviderContract.DocumentDataProviderEntry._ID,
                DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS,
        };

        String selection = DocumentDataProviderContract.DocumentDataProviderEntry._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = db.query(
                DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        DocumentDataProviderImpl result = null;
        // When no row has this id, result stays null.
        if (cursor.moveToFirst()) {
            result = loadResult(cursor);
        }
        cursor.close();
        db.close();

        return result;
    }

    @Override
    public List<DocumentDataProviderImpl> queryAll() {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentDataProviderContract.DocumentDataProviderEntry._ID,
                DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS,
        };

        // The highest id comes first, and an empty table yields an empty list, never null.
        String sortOrder =
                DocumentDataProviderContract.DocumentDataProviderEntry._ID + " DESC";

        Cursor cursor = db.query(
                DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        List<DocumentDataProviderImpl> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            result.add(loadResult(cursor));
            while (cursor.moveToNext()) {
                result.add(loadResult(cursor));
            }
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * 根据providerClass取第一个文档数据提供者。
     *
     * @param providerClass 文档数据提供者类名
     * @return 对应的文档数据提供者。多于1条记录时，取第一条，并删除其他。
     */
    public DocumentDataProviderImpl queryProvider(String providerClass) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentDataProviderContract.DocumentDataProviderEntry._ID,
                DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS,
        };

        // Exact match on the stored class name. No sort order is given, so rows arrive in whatever
        // order SQLite returns them.
        String selection = DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS + "= ?";
        String[] selectionArgs = {providerClass};

        Cursor cursor = db.query(
                DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                selection, // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null
        );

        List<DocumentDataProviderImpl> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            result.add(loadResult(cursor));
            while (cursor.moveToNext()) {
                result.add(loadResult(cursor));
            }
        }

        // The read handle is closed here, before any duplicate is deleted below through a fresh
        // writable handle.
        cursor.close();
        db.close();

        int size = result.size();
        // Nothing stored yields null; a single match is returned unchanged.
        if (result.size() == 0) {
            return null;
        } else if (result.size() == 1) {
            return result.get(0);
        } else if (size > 1) {
            // List.sort exists only from API 24, so older devices keep cursor order and may keep a
            // row other than the lowest id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result.sort(new Comparator<DocumentDataProviderImpl>() {
                    @Override
                    public int compare(DocumentDataProviderImpl o1, DocumentDataProviderImpl o2) {
                        // Ascending id: rows 7, 3 and 5 become 3, 5, 7, so row 3 is kept and rows
                        // 5 and 7 are deleted.
                        return Integer.compare(o1.getId(), o2.getId());
                    }
                });
            }
            // Taking the kept row out first leaves only the duplicates for the loop below.
            DocumentDataProviderImpl p = result.remove(0);

            // duplicates share the class name, so remove them by row id
            for (DocumentDataProviderImpl provider : result) {
                // Each call opens and closes its own writable handle, once per duplicate.
                delete(provider.getId());
            }
            return p;
        }

        return null;
    }

    @Override
    public void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();

        // Matches at most one row, since _ID is the primary key; an unknown id deletes nothing.
        String selection = DocumentDataProviderContract.DocumentDataProviderEntry._ID + "= ?";
        String[] selectionArgs = {String.valueOf(id)};

        db.delete(DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    public void deleteProvider(String providerClassName) {
        SQLiteDatabase db = getWritableDatabase();

        // Unlike delete, this removes every row with this class name, duplicates included.
        String selection = DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS + "= ?";
        String[] selectionArgs = {providerClassName};

        db.delete(DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();

        // A null where clause deletes every row, but the table itself remains.
        db.delete(DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME, null, null);
        db.close();
    }

    private DocumentDataProviderImpl loadResult(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so each query here projects both columns.
        int id = cursor.getInt(
                cursor.getColumnIndexOrThrow(DocumentDataProviderContract.DocumentDataProviderEntry._ID)
        );
        String providerClass = cursor.getString(
                cursor.getColumnIndexOrThrow(DocumentDataProviderContract.DocumentDataProviderEntry.COLUMN_NAME_PROVIDER_CLASS)
        );

        return new DocumentDataProviderImpl(id, providerClass);
    }

    @Override
    public String getTable() {
        return DocumentDataProviderContract.DocumentDataProviderEntry.TABLE_NAME;
    }

}
