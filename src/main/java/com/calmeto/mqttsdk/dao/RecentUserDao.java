/*
 * Keeps a table of recent contacts keyed by a unique UID string, with a user-info text and a
 * HAS_ASK flag for each. insertOrUpdateRecentUser calls checkIsAlreadyHere first. It then either
 * inserts a fresh row or rewrites only USER_INFO, so HAS_ASK survives later updates. Most writes
 * go through myExecSql, which ignores a null database and prints and swallows SQL errors.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class RecentUserDao {

    public static final String TABLENAME = "recent_user_list";

    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder.append("\"" + TABLENAME
                + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT UNIQUE ,\"USER_INFO\" TEXT ,\"HAS_ASK\" INTEGER);");
        myExecSql(db, builder.toString());
    }

    /**
     * UID is a TEXT column compared with a bare number, so SQLite applies the column's text
     * affinity to the number. An id of 42 therefore matches a stored "42" but not "042". Any query
     * error is printed and reported as false.
     */
    public static boolean checkIsAlreadyHere(SQLiteDatabase db, long id) {

        boolean isHere = false;
        String ssql = "select count(*) from " + TABLENAME + " where " + "UID" + " = " + id;
        SQLiteStatement stmt = db.compileStatement(ssql);
        try {
            long count = stmt.simpleQueryForLong();
            if (count > 0) {
                isHere = true;
            } else {
                isHere = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stmt.close();
        }

        return isHere;
    }

    public static void deleteRecentUser(SQLiteDatabase db, long uid) {
        String sql = "delete from " + TABLENAME + " where " + "UID" + " = " + uid;
        myExecSql(db, sql);
    }

    /**
     * The transaction is marked successful only after execSQL returns, so a failed statement is
     * rolled back and its exception does not reach the caller.
     */
    private static void myExecSql(SQLiteDatabase db, String sql, Object... bindArgs) {
        if (db == null) {
            return;
        }
        try {
            db.beginTransaction();
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike most methods here there is no null check on db; an empty result leaves the count at
     * 0.
     */
    public static long count(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + TABLENAME, null);
        if (null != cursor && cursor.moveToNext()) {
            count = cursor.getInt(0);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    public static void insertOrUpdateRecentUser(SQLiteDatabase db, String uid, String userInfo) {
        if (db == null) {
            return;
        }
        // Long.parseLong throws NumberFormatException for a uid that is not a decimal number,
        // before any transaction begins.
        if (!checkIsAlreadyHere(db, Long.parseLong(uid))) {
            db.beginTransaction();
            try {
                SQLiteStatement stmt = db
                        .compileStatement("insert into "
                                + TABLENAME
                                + "(UID,USER_INFO,HAS_ASK) values(?,?,?)");
                try {
                    stmt.bindString(1, uid);
                    stmt.bindString(2, userInfo);
                    // New rows start with HAS_ASK = 0; updateRecentUserHasAsk later sets it to 1.
                    stmt.bindLong(3, 0);
                    stmt.executeInsert();
                } finally {
                    stmt.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            String sql = "update " + TABLENAME + " set " + "USER_INFO" + " = ? where uid = ?";
            // The arguments follow the placeholder order: USER_INFO first, then uid.
            myExecSql(db, sql, userInfo, uid);

        }
    }

    public static void updateRecentUserHasAsk(SQLiteDatabase db, String uid) {
        String sql = "update " + TABLENAME + " set " + "HAS_ASK" + " = " + 1 + " where uid = ?";
        myExecSql(db, sql, uid);
    }

    /**
     * Returns null when db is null or no row has this uid.
     */
    public static String getUserInfo(SQLiteDatabase db, long uid) {
        if (db == null) {
            return null;
        }

        String userInfo = null;
        Cursor c = db.query(TABLENAME, new String[] {
            "USER_INFO"
        }, "uid='" + uid + "'", null, null, null, null);
        if (c.moveToFirst()) {
            String dbUserInfo = c.getString(0);
            userInfo = dbUserInfo;
            c.close();
            return userInfo;
        }
        c.close();
        return userInfo;
    }


}
