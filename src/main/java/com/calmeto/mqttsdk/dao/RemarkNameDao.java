/*
 * Maps an account id to a remark name in a SQLite table where account_id is unique. Every write
 * and read checks hasData first. insert skips ids already present, update falls back to insert for
 * new ids, and getRemarkName returns an empty string when nothing is stored. Query failures in
 * hasData, hasRemarkNameData and queryString are printed and treated as no data.
 */
package com.calmeto.mqttsdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RemarkNameDao {

    public static final String TABLENAME = "table_remark_name";

    private static final String ACCOUNT_ID = "account_id";

    private static final String REMARK_NAME = "remark_name";


    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder.append(TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ,account_id INTEGER UNIQUE ,remark_name TEXT);");
        db.execSQL(builder.toString());
    }

    /**
     * An existing row is left unchanged, so changing a stored name needs update.
     */
    public static void insert(SQLiteDatabase db, int uId, String name) {
        if (hasData(db, uId)) {
            return;
        }
        ContentValues content = new ContentValues();
        content.put(ACCOUNT_ID, uId);
        content.put(REMARK_NAME, name);

        db.insert(RemarkNameDao.TABLENAME, null, content);
    }


    public static void update(SQLiteDatabase db, int uId, String name) {
        if (db == null) {
            return;
        }

        // db.update only changes an existing row, so new ids are routed through insert.
        if (!hasData(db, uId)) {
            insert(db, uId, name);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, uId);
        values.put(REMARK_NAME, name);

        String whereClause = getWhereClause(uId);
        db.update(TABLENAME, values, whereClause, null);
    }

    /**
     * Unlike update and getRemarkName, this has no null check on db.
     */
    public static void remove(SQLiteDatabase db, int uId) {
        String whereClause = getWhereClause(uId);
        db.delete(TABLENAME, whereClause, null);
    }

    /**
     * Deletes every row but keeps the table; errors are printed and swallowed.
     */
    public static void removeTableContent(SQLiteDatabase db) {
        try {
            db.delete(TABLENAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The id is quoted, but account_id has INTEGER affinity, so SQLite converts '5' to 5 before
     * comparing and the row still matches.
     */
    private static String getWhereClause(int uId) {
        return ACCOUNT_ID + "='" + uId + "'";
    }

    private static String getWhereClauseLimit1(int uId) {
        return ACCOUNT_ID + "='" + uId + "'" + " limit 1";
    }

    /**
     * "limit 1" keeps the cursor to zero or one row, so getCount is 0 or 1; a failed query also
     * yields false.
     */
    private static boolean hasData(SQLiteDatabase db, int uId) {
        String sql = "select 1 from " + TABLENAME + " where " + getWhereClauseLimit1(uId);
        int count = 0;
        try {
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    public static boolean hasRemarkNameData(SQLiteDatabase db) {
        String sql = "select 1 from " + TABLENAME + " limit 1";
        int count = 0;
        try {
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    public static String getRemarkName(SQLiteDatabase db, int uId) {
        String remarkName = "";
        if (db == null) {
            return remarkName;
        }

        if (hasData(db, uId)) {
            String sql = "select " + REMARK_NAME + " from " + TABLENAME + " where " + getWhereClause(uId);
            remarkName = queryString(db, sql);
        }


        return remarkName;
    }


    /**
     * Returns "" when the cursor is empty or the query fails, and null when the stored remark_name
     * is NULL. Only the REMARK_NAME column is read, so the sql must select it.
     */
    private static String queryString(SQLiteDatabase db, String sql) {
        String imageHeadId = "";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(REMARK_NAME);
                    imageHeadId = cursor.getString(index);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageHeadId;
    }


}
