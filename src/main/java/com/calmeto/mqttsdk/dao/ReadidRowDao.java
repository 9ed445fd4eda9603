/*
 * Stores four numeric read ids in one SQLite table, with static helpers that create or drop the
 * table, add a row, overwrite one column, and read one column back. Reads go through queryInt,
 * which takes the first column of the first row, and writes run one compiled statement inside a
 * transaction. The update methods have no row filter and the read methods take whichever row comes
 * first, so the table acts as one record only while it holds at most one row.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ReadidRowDao {

    public static final String TABLENAME = "table_readid_store";

    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder
                .append("\""
                        + TABLENAME
                        + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PRIVATE_READID\" INTEGER,\"GROUP_READID\" INTEGER,\"TEAM_READID\" INTEGER,\"TEMPID\" INTEGER);");
        db.execSQL(builder.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("drop table if exists " + TABLENAME);
        }
    }

    /**
     * Creates the table first so counting works on a fresh database; createTable has no null
     * check, so db must not be null here.
     */
    public static int count(SQLiteDatabase db) {
        createTable(db);
        return queryInt(db, "select count(*) from " + TABLENAME);
    }

    /**
     * Returns -1 when db is null or closed, 0 when the query yields no row, and otherwise the
     * first column of the first row as an int.
     */
    private static int queryInt(SQLiteDatabase db, String sql) {
        boolean ret = checkDb(db);
        if (!ret) {
            return -1;
        } else {
            Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
                cursor.close();
            }
            return count;
        }
    }

    static boolean checkDb(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each value is bound as a parameter and the row gets a new _id, so calling this twice leaves
     * two rows.
     */
    public static void insert(SQLiteDatabase db, long PRIVATE_READID, long GROUP_READID,
            long TEAM_READID, long TEMPID) {
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db
                    .compileStatement("insert into "
                            + TABLENAME
                            + "(PRIVATE_READID,GROUP_READID,TEAM_READID,TEMPID) values(?,?,?,?)");
            stmt.bindLong(1, PRIVATE_READID);
            stmt.bindLong(2, GROUP_READID);
            stmt.bindLong(3, TEAM_READID);
            stmt.bindLong(4, TEMPID);
            stmt.executeInsert();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static void updatePrivate(SQLiteDatabase db, long privateId) {
        // There is no WHERE clause, so the new value goes into every row, and an empty table is
        // left unchanged.
        String sql = "update " + TABLENAME + " set PRIVATE_READID = " + privateId;
        update(db, sql);
    }

    public static void updateGroup(SQLiteDatabase db, long groupId) {
        String sql = "update " + TABLENAME + " set GROUP_READID = " + groupId;
        update(db, sql);
    }

    public static void updateTeamId(SQLiteDatabase db, long teamId) {
        String sql = "update " + TABLENAME + " set TEAM_READID = " + teamId;
        update(db, sql);
    }

    public static void updateTemp(SQLiteDatabase db, long tempId) {
        String sql = "update " + TABLENAME + " set TEMPID = " + tempId;
        update(db, sql);
    }

    /**
     * With several rows this returns the value from whichever row the query yields first.
     */
    public static int readPrivate(SQLiteDatabase db) {
        String sql = "select PRIVATE_READID from " + TABLENAME;
        int readId = queryInt(db, sql);
        return readId;
    }

    public static int readGroup(SQLiteDatabase db) {
        String sql = "select GROUP_READID from " + TABLENAME;
        int readId = queryInt(db, sql);
        return readId;
    }

    public static int readTeamId(SQLiteDatabase db) {
        String sql = "select TEAM_READID from " + TABLENAME;
        int readId = queryInt(db, sql);
        return readId;
    }

    public static int readTemp(SQLiteDatabase db) {
        String sql = "select TEMPID from " + TABLENAME;
        int readId = queryInt(db, sql);
        return readId;
    }

    /**
     * The four update methods share this helper, which runs the caller's SQL through a compiled
     * statement inside its own transaction.
     */
    private static void update(SQLiteDatabase db, String sql) {
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.executeInsert();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
