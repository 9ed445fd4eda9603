package com.calmeto.mqttsdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MqDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, which creates any tables added since.
     */
    private static final int VERSION = 4;

    public MqDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MqDbHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    private MqDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        checkAndCreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The public constructor may pass any version, and only a version at or above VERSION
        // creates tables here. Existing tables are not altered, except that the member table from
        // before version 4, which held one row per group, is dropped to be made again per member.
        if (oldVersion < 4)
            db.execSQL("DROP TABLE IF EXISTS " + MemberInfoDao.TABLENAME);
        if (newVersion >= VERSION)
            checkAndCreateTable(db);
    }

    /**
     * Every table's createTable call must be listed here, since both onCreate and onUpgrade go
     * through this method.
     */
    public void checkAndCreateTable(SQLiteDatabase db) {
        ChatMsgDao.createTable(db);
        GroupRoomListRowDao.createTable(db);
        ReadidRowDao.createTable(db);
        RecentUserDao.createTable(db);
        TeamInfoDao.createTable(db);
        MemberInfoDao.createTable(db);
        TeamDynamicDao.createTable(db);
        ChatStickerDao.createTable(db);
        HallAudioDao.createTable(db);
        RemarkNameDao.createTable(db);
    }

}
