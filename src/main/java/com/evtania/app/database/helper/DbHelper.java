/*
 * Declares the shared contract for per-table helpers: one database file and version, SQL type
 * fragments for CREATE strings, and save, query and delete operations typed by the entity each
 * table stores.
 */
package com.evtania.app.database.helper;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库建表相关接口
 */
public interface DbHelper<Entity> {
    int DATABASE_VERSION = 6;
    String DATABASE_NAME = "RHMODocumentData.db";

    /**
     * The leading space lets the type follow a column name directly when concatenated.
     */
    String TEXT_TYPE = " TEXT";
    String INT_TYPE = " INT";
    String COMMA_SEP = ",";

    /**
     * 建表
     */
    void createTableIfNotExists();

    /**
     * 获取用于读的数据库
     * @return 数据库
     */
    SQLiteDatabase getReadableDatabase();

    /**
     * 获取用于写的数据库
     * @return 数据库
     */
    SQLiteDatabase getWritableDatabase();

    Entity save(Entity obj);

    Entity query(long id);

    List<Entity> queryAll();

    void delete(long id);

    void deleteAll();

    String getTable();

    String[] getUpdateStatements(SQLiteDatabase db, int toVersion);
}
