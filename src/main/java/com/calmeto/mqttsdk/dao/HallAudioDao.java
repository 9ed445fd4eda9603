/*
 * Records hall voice messages in SQLite, keyed by message id, with a read flag and a text payload.
 * The private one-row probe hasData stops insert from adding duplicates and lets update fall back
 * to insert for unknown ids. hasRead and getSingleData query single rows through getWhereClause.
 * Errors in these queries are caught and printed, and the methods give false, 0 or an empty string
 * instead of throwing.
 */
package com.calmeto.mqttsdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 大厅语音
 */
public class HallAudioDao {

    public final static String TABLENAME = "table_hall_audio";

    private static final String MSG_ID = "msg_id";
    private static final String HAS_READ = "has_read";

    private static final String DATA = "data";

    /**
     * 创建表
     *
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + "IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + MSG_ID +" INTEGER UNIQUE ,"
            + HAS_READ + " INTEGER ,"
            + DATA + " TEXT);";
        db.execSQL(sql);
    }

    /**
     * 新增
     *
     * @param db
     * @param msgId
     * @param hasRead
     * @param data
     */
    public static void insert(SQLiteDatabase db, int msgId, int hasRead, String data) {
        // Checking first makes a repeated insert for the same msgId do nothing, instead of running
        // into the UNIQUE constraint on msg_id.
        if (hasData(db, msgId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MSG_ID, msgId);
        values.put(HAS_READ, hasRead);
        values.put(DATA, data);

        db.insert(TABLENAME, null, values);
    }

    /**
     * 更新
     *
     * @param db
     * @param msgId
     * @param hasRead
     * @param data
     */
    public static void update(SQLiteDatabase db, int msgId, int hasRead, String data) {
        // An unknown msgId is inserted with all three values, data included.
        if (!hasData(db, msgId)) {
            insert(db, msgId, hasRead, data);
            return;
        }
        // For an existing row, only msg_id and has_read are written, and the stored data text
        // stays as it was.
        ContentValues values = new ContentValues();
        values.put(MSG_ID, msgId);
        values.put(HAS_READ, hasRead);

        db.update(TABLENAME, values, getWhereClause(msgId), null);
    }

    /**
     * 删除
     *
     * @param db
     * @param msgId
     */
    public static void remove(SQLiteDatabase db, int msgId) {
        db.delete(TABLENAME, getWhereClause(msgId), null);
    }

    private static String getWhereClause(int msgId) {
        // The number is quoted, so msgId 42 gives msg_id='42'. SQLite converts that text to an
        // integer when it compares it with the INTEGER column.
        return MSG_ID + "='" + msgId + "'";
    }

    private static String getWhereClauseLimit1(int msgId) {
        return MSG_ID + "='" + msgId + "' limit 1";
    }

    /**
     * 是否存在
     *
     * @param db
     * @param msgId
     * @return
     */
    private static boolean hasData(SQLiteDatabase db, int msgId) {
        // limit 1 stops at the first match, so the cursor count is 0 or 1. A query error leaves
        // count at 0, and the id is then reported as absent.
        String clause = "select 1 from " + TABLENAME + " where " + getWhereClauseLimit1(msgId);
        int count = 0;
        try {
            Cursor cursor = db.rawQuery(clause, null);
            if (null != cursor) {
                count = cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0 ? true : false;
    }

    /**
     * 是否已读
     * @param db
     * @param msgId
     * @return
     */
    public static boolean hasRead(SQLiteDatabase db, int msgId) {

        int value = 0;
        if (null != db) {
            // A null database or a missing row skips the query and reports the message as unread.
            if (hasData(db, msgId)) {
                String sql = "select " + HAS_READ + " from " + TABLENAME + " where " + getWhereClause(msgId);
                value = queryInt(db, sql);
            }
        }

        // Only a stored value of exactly 1 counts as read; 0 or any other number gives false.
        return value == 1 ? true : false;
    }

    private static int queryInt(SQLiteDatabase db, String querySql) {
        int value = 0;
        try {
            Cursor cursor = db.rawQuery(querySql, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // The column is looked up by the name has_read, so this helper only works for
                    // queries that select that column. An empty result returns 0.
                    value = cursor.getInt(cursor.getColumnIndex(HAS_READ));
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取
     *
     * @param db
     * @param msgId
     * @return
     */
    public static String getSingleData(SQLiteDatabase db, int msgId) {
        // Returned unchanged when no row matches or the query throws.
        String data = "";

        try {
            Cursor cursor = 
                db.query(TABLENAME, new String[] {DATA}, getWhereClause(msgId),
                    null, null, null, null);

            if (cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex(DATA));
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
