/*
 * Keeps stickers in a SQLite table as label/data text pairs, one row per label. Each lookup,
 * update and delete goes through getWhereClause, which matches on the escaped label. insert first
 * asks hasData, so a label already stored is not added twice. createTable must have run on the
 * database before any other call.
 */
package com.calmeto.mqttsdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker表
 */
public class ChatStickerDao {
    public final static String TABLENAME = "table_sticker";

    private static final String LABEL = "label";
    private static final String DATA = "data";

    /**
     * 创建表
     *
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless. The schema puts no unique constraint on
        // label, so keeping labels unique rests on insert.
        String sql = "CREATE TABLE " + "IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + LABEL + " TEXT," + DATA + " TEXT);";
        db.execSQL(sql);
    }

    /**
     * 新增
     *
     * @param db
     * @param label
     * @param data
     */
    public static void insert(SQLiteDatabase db, String label, String data) {
        // For a label that already exists, insert does nothing and the stored data is kept; update
        // is the call that replaces it.
        if (hasData(db, label)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LABEL, label);
        values.put(DATA, data);
        db.insert(TABLENAME, null, values);
    }

    /**
     * 更新
     *
     * @param db
     * @param label
     * @param data
     */
    public static void update(SQLiteDatabase db, String label, String data) {
        ContentValues values = new ContentValues();
        values.put(LABEL, label);
        values.put(DATA, data);
        // When no row carries the label, no rows change and nothing is inserted.
        db.update(TABLENAME, values, getWhereClause(label), null);
    }

    /**
     * 删除
     *
     * @param db
     * @param label
     */
    public static void remove(SQLiteDatabase db, String label) {
        db.delete(TABLENAME, getWhereClause(label), null);
    }

    private static String getWhereClause(String label) {
        // String.valueOf turns a null label into the text null. sqlEscapeString wraps the value in
        // single quotes and doubles any quote inside it, so the label it's gives label='it''s'.
        return LABEL + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(label));
    }

    /**
     * 是否存在
     *
     * @param db
     * @param label
     * @return
     */
    public static boolean hasData(SQLiteDatabase db, String label) {
        String clause = "select count(*) from " + TABLENAME + " where " + getWhereClause(label);
        SQLiteStatement statement = db.compileStatement(clause);
        long count;
        try {
            // count(*) always yields exactly one row, so this returns 0 when the label is absent.
            // The statement is closed in finally even if the query throws.
            count = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        return count > 0 ? true : false;
    }

    /**
     * 获取所有数据
     *
     * @param db
     * @return
     */
    public static List<String> getDatas(SQLiteDatabase db) {

        List<String> dataList = new ArrayList<String>();

        // Ordering by _id descending returns the most recently inserted stickers first; only the
        // data column goes into the list.
        Cursor cursor = db.query(TABLENAME, new String[] {LABEL, DATA}, null,
            null, null, null, "_id desc");

        try {
            while (cursor.moveToNext()) {
                dataList.add(cursor.getString(cursor.getColumnIndex(DATA)));
            }
        } finally {
            cursor.close();
        }
        return dataList;
    }

    /**
     * 获取
     *
     * @param db
     * @param label
     * @return
     */
    public static String getSingleData(SQLiteDatabase db, String label) {
        // Stays the empty string when no row matches the label; with several matches, only the
        // first row read is returned.
        String data = "";

        Cursor cursor = 
            db.query(TABLENAME, new String[] {LABEL, DATA}, getWhereClause(label),
                null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex(DATA));
                break;// 只取一条
            }
        } finally {
            cursor.close();
        }
        return data;
    }

}
