package com.evtania.app.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtania.app.database.contract.DocumentSessionContract;
import com.evtania.app.vm.DocumentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores document sessions keyed by row id and looked up by file id. Several sessions can share
 * one file id.
 */
public abstract class DocumentSessionDbHelper implements DbHelper<DocumentSession> {

    /**
     * _ID is INTEGER PRIMARY KEY, i.e. SQLite's rowid, so the id insert returns is the one query
     * finds. file_id is plain TEXT with no unique constraint.
     */
    static final String CREATE = "CREATE TABLE " + DocumentSessionContract.SessionEntry.TABLE_NAME + " (" +
            DocumentSessionContract.SessionEntry._ID + " INTEGER PRIMARY KEY," +
            DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_FILE_ID + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH + TEXT_TYPE + COMMA_SEP +
            DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL + TEXT_TYPE +
            ")";

    /**
     * IF EXISTS lets the drop run whether or not the table exists.
     */
    static final String DROP = "DROP TABLE IF EXISTS " + DocumentSessionContract.SessionEntry.TABLE_NAME;

    private SQLitDbHelper sqlitDbHelper;

    DocumentSessionDbHelper(SQLitDbHelper sqlitDbHelper) {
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
    public DocumentSession save(DocumentSession obj) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME, obj.getFileName());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_FILE_ID, obj.getFileId());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE, obj.getFileType());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE, obj.getDataType());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH, obj.getFilePath());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH, obj.getServerPath());
        values.put(DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL, obj.getUploadUrl());

        // Assigned inside try. If insert throws, the method leaves through finally and newRowId is
        // never read.
        long newRowId;
        // The insert runs in its own transaction. endTransaction commits only when
        // setTransactionSuccessful was reached, and rolls back otherwise.
        db.beginTransaction();
        try {
            newRowId = db.insert(DocumentSessionContract.SessionEntry.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the handle is closed, and both steps run even when
            // insert throws.
            db.endTransaction();
            db.close();
        }

        // insert returns -1 on failure. query(-1) then finds no row and save returns null.
        return query(newRowId);
    }

    @Override
    public DocumentSession query(long id) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                DocumentSessionContract.SessionEntry._ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL,
        };

        String selection = DocumentSessionContract.SessionEntry._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        String sortOrder =
                DocumentSessionContract.SessionEntry._ID + " DESC";

        Cursor cursor = db.query(
                DocumentSessionContract.SessionEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                selection, // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        // Null when no session has this id.
        DocumentSession result = null;
        if (cursor.moveToFirst()) {
            result = loadResult(cursor);
        }
        cursor.close();
        db.close();

        return result;
    }

    @Override
    public List<DocumentSession> queryAll() {
        SQLiteDatabase db = getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                DocumentSessionContract.SessionEntry._ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL,
        };

        // Highest id first. The list is empty, never null, when the table has no rows.
        String sortOrder =
                DocumentSessionContract.SessionEntry._ID + " DESC";

        Cursor cursor = db.query(
                DocumentSessionContract.SessionEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        List<DocumentSession> result = new ArrayList<>();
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
     * 根据文件ID删除
     * @param fileId 文件ID
     * @return 删除记录数
     */
    public int deleteByFileId(String fileId) {
        // db.delete returns the number of rows removed, so 0 means no session had this file id.
        int affRows = 0;
        SQLiteDatabase db = getWritableDatabase();

        // Set the where clause that determines which rows to delete.
        String selection = DocumentSessionContract.SessionEntry.COLUMN_FILE_ID + "= ?";
        // Every session with this file id is removed, not only the newest.
        String[] selectionArgs = {fileId};

        affRows = db.delete(DocumentSessionContract.SessionEntry.TABLE_NAME, selection, selectionArgs);

        db.close();

        return affRows;
    }

    /**
     * 根据文件ID查询所有会话记录
     * @param fileId 文件ID
     * @return List列表
     */
    public List<DocumentSession> queryByFileId(String fileId) {
        SQLiteDatabase db = getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                DocumentSessionContract.SessionEntry._ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL,
        };

        // Filter results by file id
        String selection = DocumentSessionContract.SessionEntry.COLUMN_FILE_ID + "= ?";
        // Exact match on the stored file id. All sessions for that file come back, newest id
        // first.
        String[] selectionArgs = {fileId};

        // sort order
        String sortOrder =
                DocumentSessionContract.SessionEntry._ID + " DESC";

        Cursor cursor = db.query(
                DocumentSessionContract.SessionEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                selection, // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        List<DocumentSession> result = new ArrayList<>();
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
     * Returns the session with the highest id, i.e. the most recently inserted one, or null when
     * the table is empty.
     */
    public DocumentSession queryFirst() {
        SQLiteDatabase db = getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                DocumentSessionContract.SessionEntry._ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_ID,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE,
                DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH,
                DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL,
        };

        // sort order
        String sortOrder =
                DocumentSessionContract.SessionEntry._ID + " DESC";

        // The last argument is the LIMIT. With the id DESC order, "1" keeps only the newest row.
        Cursor cursor = db.query(
                DocumentSessionContract.SessionEntry.TABLE_NAME, // The table to query
                projection, // The array of columns to return (pass null to get all)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder, // The sort order
                "1"
        );

        DocumentSession result = null;
        if (cursor.moveToFirst()) {
            result = loadResult(cursor);
        }
        cursor.close();
        db.close();

        return result;
    }

    @Override
    public void delete(long id) {
        // Deletes at most one row, since _ID is unique. It does nothing for an unknown id.
        SQLiteDatabase db = getWritableDatabase();

        // Set the where clause that determines which rows to delete.
        String selection = DocumentSessionContract.SessionEntry._ID + "= ?";
        String[] selectionArgs = {String.valueOf(id)};

        db.delete(DocumentSessionContract.SessionEntry.TABLE_NAME, selection, selectionArgs);

        db.close();
    }

    @Override
    public void deleteAll() {
        // Clears every session row but keeps the table.
        SQLiteDatabase db = getWritableDatabase();

        db.delete(DocumentSessionContract.SessionEntry.TABLE_NAME, null, null);

        db.close();
    }

    /**
     * Fills the session by column name, so every caller's projection must include all eight
     * columns, or getColumnIndexOrThrow throws.
     */
    private DocumentSession loadResult(Cursor cursor) {
        DocumentSession session = new DocumentSession();

        session.setId(
                cursor.getInt(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry._ID)
                )
        );
        session.setFileName(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_FILE_NAME)
                )
        );
        session.setFileId(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_FILE_ID)
                )
        );
        session.setFileType(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_FILE_TYPE)
                )
        );
        session.setDataType(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_DATA_TYPE)
                )
        );
        session.setFilePath(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_FILE_PATH)
                )
        );
        session.setServerPath(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_SERVER_PATH)
                )
        );
        session.setUploadUrl(
                cursor.getString(
                        cursor.getColumnIndexOrThrow(DocumentSessionContract.SessionEntry.COLUMN_UPLOAD_URL)
                )
        );

        return session;
    }

    @Override
    public String getTable() {
        return DocumentSessionContract.SessionEntry.TABLE_NAME;
    }

}
