/*
 * Empties the onlineshowhistory table through its database helper and reports whether any row was
 * removed.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class OnlineShowHistoryStore {

    private OnlineShowDbHelper dbHelper;

    public OnlineShowHistoryStore(Context context){
        dbHelper = new OnlineShowDbHelper(context);
    }

    // 直播历史记录
    public boolean clearHistory() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table = "onlineshowhistory";

        // A null where clause deletes every row and returns the count, so an empty table gives
        // false.
        int result = db.delete(table, null, null);

        db.close();

        return result !=0;
    }
}
