/*
 * Persists Document objects in a ten-column table and reads them back, with parseResult turning
 * each cursor row into a Document. Every method takes a handle from the shared SQLitDbHelper and
 * closes it before returning. save closes its write handle, then calls query to return the stored
 * row with its new id. queryAll, queryStaredDocuments and filterDocumentsByTitle all go through
 * filterDocuments, which adds at most one equality filter and always orders by id descending.
 * createTableIfNotExists and getUpdateStatements stay abstract, so a concrete subclass must supply
 * them.
 */
package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.app.database.contract.DocumentContract;
import com.evtania.app.vm.Document;

import java.util.ArrayList;
import java.util.List;

public abstract class DocumentDbHelper implements DbHelper<Document> {

    /**
     * The starred flag is an INTEGER column holding 1 or 0, while the three dates are TEXT. Column
     * order here does not matter, because every read looks columns up by name.
     */
    static final String CREATE = "CREATE TABLE " + DocumentContract.DocumentEntry.TABLE_NAME + " (" +
            DocumentContract.DocumentEntry._ID + " INTEGER PRIMARY KEY," +
            DocumentContract.DocumentEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_PATH + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_STARED + " INTEGER" + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_DOWNLOAD_URL + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_UPLOAD_URL + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_CREATED_DATE + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_LAST_MODIFIED_DATE + TEXT_TYPE + COMMA_SEP +
            DocumentContract.DocumentEntry.COLUMN_NAME_LAST_OPEN_DATE + TEXT_TYPE +
            " )";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    static final String DROP = "DROP TABLE IF EXISTS " + DocumentContract.DocumentEntry.TABLE_NAME;

    /**
     * Every handle used here comes from this shared helper; a null one would fail on the first
     * call.
     */
    private SQLitDbHelper sqlitDbHelper;

    DocumentDbHelper(SQLitDbHelper sqlitDbHelper) {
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
    public Document query(long id) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentContract.DocumentEntry._ID,
                DocumentContract.DocumentEntry.COLUMN_NAME_TITLE,
                DocumentContract.DocumentEntry.COLUMN_NAME_PATH,
                DocumentContract.DocumentEntry.COLUMN_NAME_TYPE,
                DocumentContract.DocumentEntry.COLUMN_NAME_STARED,
                DocumentContract.DocumentEntry.COLUMN_NAME_DOWNLOAD_URL,
                DocumentContract.DocumentEntry.COLUMN_NAME_UPLOAD_URL,
                DocumentContract.DocumentEntry.COLUMN_NAME_CREATED_DATE,
                DocumentContract.DocumentEntry.COLUMN_NAME_LAST_MODIFIED_DATE,
                DocumentContract.DocumentEntry.COLUMN_NAME_LAST_OPEN_DATE,
        };

        // The id is bound as text, and the column's INTEGER affinity converts it back for the
        // comparison.
        String selection = DocumentContract.DocumentEntry._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = db.query(
                DocumentContract.DocumentEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        Document result = null;
        // When no row has this id, result stays null.
        if (cursor.moveToFirst()) {
            result = parseResult(cursor);
        }
        cursor.close();
        db.close();

        return result;
    }

    @Override
    public void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();

        String selection = DocumentContract.DocumentEntry._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        // Matches at most one row, since _ID is the primary key; an unknown id deletes nothing.
        db.delete(DocumentContract.DocumentEntry.TABLE_NAME, selection, selectionArgs);

        db.close();
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();

        // A null where clause deletes every row but keeps the table.
        db.delete(DocumentContract.DocumentEntry.TABLE_NAME, null, null);

        db.close();
    }

    @Override
    public Document save(Document obj) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_TITLE, obj.getTitle());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_PATH, obj.getLocalPath());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_TYPE, obj.getDocType());
        // The boolean is bound as 1 for true and 0 for false, which parseResult and
        // queryStaredDocuments rely on.
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_STARED, obj.isStared());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_DOWNLOAD_URL, obj.getRemoteUrl());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_UPLOAD_URL, obj.getUploadUrl());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_CREATED_DATE, obj.getCreateDate());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_LAST_MODIFIED_DATE, obj.getLastModifiedDate());
        values.put(DocumentContract.DocumentEntry.COLUMN_NAME_LAST_OPEN_DATE, obj.getLastOpenDate());

        // insert returns -1 when the row cannot be written, and the check below turns that into a
        // null result.
        long newRowId = db.insert(DocumentContract.DocumentEntry.TABLE_NAME,
                null,
                values);

        // The handle is closed before query, which opens its own.
        db.close();

        if (newRowId > 0) {
            // Reading the row back gives the caller a Document with the id SQLite assigned.
            return query(newRowId);
        } else {
            return null;
        }
    }

    @Override
    public List<Document> queryAll() {
        // With both arguments null no filter applies, so every row is returned, newest id first.
        return filterDocuments(null, null);
    }

    public List<Document> queryStaredDocuments() {
        // The text "1" matches the stored 1s because the column's INTEGER affinity converts the
        // argument before comparing; unstarred rows hold 0.
        return filterDocuments(DocumentContract.DocumentEntry.COLUMN_NAME_STARED, "1");
    }

    public List<Document> filterDocumentsByTitle(String title) {
        // Exact, case-sensitive match under SQLite's default BINARY collation, so a partial title
        // finds nothing.
        return filterDocuments(DocumentContract.DocumentEntry.COLUMN_NAME_TITLE, title);
    }

    /**
     * 条件过滤文档。
     *
     * @param colName  过滤字段名
     * @param colValue 过滤字段值
     * @return 过滤结果列表，按ID降序排列
     */
    public List<Document> filterDocuments(String colName, String colValue) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentContract.DocumentEntry._ID,
                DocumentContract.DocumentEntry.COLUMN_NAME_TITLE,
                DocumentContract.DocumentEntry.COLUMN_NAME_PATH,
                DocumentContract.DocumentEntry.COLUMN_NAME_TYPE,
                DocumentContract.DocumentEntry.COLUMN_NAME_STARED,
                DocumentContract.DocumentEntry.COLUMN_NAME_DOWNLOAD_URL,
                DocumentContract.DocumentEntry.COLUMN_NAME_UPLOAD_URL,
                DocumentContract.DocumentEntry.COLUMN_NAME_CREATED_DATE,
                DocumentContract.DocumentEntry.COLUMN_NAME_LAST_MODIFIED_DATE,
                DocumentContract.DocumentEntry.COLUMN_NAME_LAST_OPEN_DATE,
        };

        // The highest id comes first, so the most recently inserted documents lead the list.
        String sortOrder =
                DocumentContract.DocumentEntry._ID + " DESC";

        String selection = null;
        String[] selectionArgs = null;

        // Both values must be set to filter. A column name with a null value returns every row,
        // not the rows where that column is NULL.
        if (colName != null && colValue != null) {
            // Filter results WHERE
            selection = colName + " = ?";

            selectionArgs = new String[1];
            selectionArgs[0] = colValue;
        }

        Cursor cursor = db.query(
                DocumentContract.DocumentEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                selection, // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        List<Document> result = new ArrayList<>();
        // When nothing matches, moveToFirst is false and the method returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            result.add(parseResult(cursor));

            while (cursor.moveToNext()) {
                result.add(parseResult(cursor));
            }
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
     * cursor, so query and filterDocuments both project all ten columns.
     */
    private Document parseResult(Cursor cursor) {
        // Columns are read by name, but the values must follow the Document constructor's order:
        // id, title, path, type, starred, remote URL, upload URL, then the created, modified and
        // opened dates. Any starred value other than 1 becomes false.
        return new Document(
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry._ID)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_TITLE)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_PATH)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_TYPE)
                ),
                cursor.getInt(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_STARED)
                ) == 1,
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_DOWNLOAD_URL)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_UPLOAD_URL)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_CREATED_DATE)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_LAST_MODIFIED_DATE)
                ),
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentContract.DocumentEntry.COLUMN_NAME_LAST_OPEN_DATE)
                )
        );
    }

    @Override
    public String getTable() {
        return DocumentContract.DocumentEntry.TABLE_NAME;
    }

}
