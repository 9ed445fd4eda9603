/*
 * Creates the single history table on first open. Each row holds a room id, user id, name, photo
 * and time, with an autoincrement _id.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the live shows the user has watched (table onlineshowhistory).
 */
public class OnlineShowDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "onlineshow.db";
    private static final int DB_VERSION = 1;

    public OnlineShowDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS onlineshowhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "room_id INTEGER, user_id INTEGER, name TEXT, photo TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so the stored history is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS onlineshowhistory");
        onCreate(db);
    }
}
