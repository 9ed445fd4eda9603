/*
 * Stores team activity records in SQLite and reads them back as TeamDynamic lists ordered newest
 * first. A record is identified by its team id, sender uid and send time together. insert skips a
 * record whose three values are already stored, and updateOperateJoin changes only a stored one.
 * Readers select all columns and map them by position through getSingle. They page backwards with
 * getTeamDynamicHistoryList or fetch newer records with getTeamDynamicNewList.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class TeamDynamicDao {
    public static final String TABLENAME = "table_team_dynamic";
    
    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder.append("\""
                + TABLENAME
                + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TEAMID\" INTEGER ,\"TYPE\" INTEGER ,\"STATE\" INTEGER,\"TEAMNAME\" TEXT,\"TEAMAVATAR\" TEXT,\"SENDNAME\" TEXT,\"SENDAVATAR\" TEXT,\"DESCRIBE\" TEXT,\"SENDUID\" INTEGER,\"RECEIVEUID\" INTEGER,\"SENDTIME\" INTEGER,\"OPERATEJOIN\" INTEGER);");
        db.execSQL(builder.toString());
    }
    
    /**
     * Returns the same object it was given, with no row id filled in, whether or not a row was
     * written.
     */
    public static TeamDynamic insert(SQLiteDatabase db,
            TeamDynamic teamDynamic) {
        StringBuffer sql = getInsertSql();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(sql.toString());
            try {
                // The lookup runs inside the same transaction as the insert that may follow it.
                boolean isAlreadyHere=checkIsAlreadyHere(db,teamDynamic.getTeamId(),teamDynamic.getSendUid(),teamDynamic.getSendTime());
                if(!isAlreadyHere){//没有存过才存，否则不存
                    bindValue(teamDynamic, stmt);
                    stmt.executeInsert();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return teamDynamic;
    }
    
    /**
     * A count above zero for the exact three values means the record is stored; a send time that
     * differs by 1 counts as a new record.
     */
    private static boolean checkIsAlreadyHere(SQLiteDatabase db,int teamId,long sendUid,long sendTime) {
        long count = 0;
        String ssql = "select count(*) from "+TABLENAME+" where TEAMID = "+teamId
                +" and SENDUID = "+sendUid +" and SENDTIME = "+sendTime;
        SQLiteStatement stmt = db.compileStatement(ssql);
        try {
            count = stmt.simpleQueryForLong();
        } finally {
            stmt.close();
        }
        boolean isHere = count > 0 ? true : false;
        return isHere;
    }

    /**
     * Positions 1 to 12 follow the column list in getInsertSql. bindString rejects null, so the
     * five string fields must be non-null.
     */
    private static void bindValue(TeamDynamic teamDynamic,
            SQLiteStatement stmt) {
        stmt.bindLong(1, teamDynamic.getTeamId());
        stmt.bindLong(2, teamDynamic.getType());
        stmt.bindLong(3, teamDynamic.getState());
        stmt.bindString(4, teamDynamic.getTeamName());
        stmt.bindString(5, teamDynamic.getTeamAvatar());
        stmt.bindString(6, teamDynamic.getSendName());
        stmt.bindString(7, teamDynamic.getSendAvatar());
        stmt.bindString(8, teamDynamic.getDescribe()); 
        stmt.bindLong(9, teamDynamic.getSendUid());
        stmt.bindLong(10, teamDynamic.getReceiveUid());
        stmt.bindLong(11, teamDynamic.getSendTime());
        stmt.bindLong(12, teamDynamic.getOperateJoin());
    }

    private static StringBuffer getInsertSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO "+ TABLENAME);
        sql.append("(");
        sql.append("TEAMID,TYPE,STATE,TEAMNAME,");
        sql.append("TEAMAVATAR,SENDNAME,SENDAVATAR,DESCRIBE,SENDUID,RECEIVEUID,SENDTIME,OPERATEJOIN) ");
        sql.append(" VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        return sql;
    }
    
    /**
     * Indexes start at 1 because index 0 is _id under "select *". They follow the column order of
     * createTable, so adding or reordering columns means shifting these numbers.
     */
    private static TeamDynamic getSingle(Cursor cursor) {
        TeamDynamic item = new TeamDynamic();
        item.setTeamId(cursor.getInt(1));
        item.setType(cursor.getInt(2));
        item.setState(cursor.getInt(3));
        item.setTeamName(cursor.getString(4));
        item.setTeamAvatar(cursor.getString(5));
        item.setSendName(cursor.getString(6));
        item.setSendAvatar(cursor.getString(7));
        item.setDescribe(cursor.getString(8));
        item.setSendUid(cursor.getLong(9));
        item.setReceiveUid(cursor.getLong(10));
        item.setSendTime(cursor.getLong(11));
        item.setOperateJoin(cursor.getInt(12));
        return item;
    }
    
    // 获取最近动态列表
    public static List<TeamDynamic> getTeamDynamicList(
            SQLiteDatabase db,int limit) {
        // Returns at most limit records, newest first; SQLite treats a negative limit as no limit.
        Cursor cursor = db.rawQuery("select * from " + TABLENAME + " order by SENDTIME desc"
                + " limit "+limit, null);
        List<TeamDynamic> list = getTeamDynamicByCursor(cursor);
        cursor.close();
        return list;
    }
    
    /**
     * Returns null only for a null cursor, and if mapping a row throws, it returns the rows read
     * so far. The cursor is closed here, so each caller's own close is a second call.
     */
    private static List<TeamDynamic> getTeamDynamicByCursor(Cursor cursor) {
        List<TeamDynamic> list = null;
        if (cursor != null) {
            try {
                list = new ArrayList<TeamDynamic>();
                while (cursor.moveToNext()) {
                    list.add(getSingle(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return list;
    }
    
    // 更新 加入状态
    public static boolean updateOperateJoin(SQLiteDatabase db,
            TeamDynamic teamDynamic) {
        // Returns false without writing when no stored record matches, and true once the update
        // statement has run.
        boolean result = false;
        boolean isAlreadyHere=checkIsAlreadyHere(db,teamDynamic.getTeamId(),teamDynamic.getSendUid(),teamDynamic.getSendTime());
        if(!isAlreadyHere){
            return result;
        }
        // Only OPERATEJOIN changes, and the row is found by the same three columns that
        // checkIsAlreadyHere uses.
        String sql = "update " + TABLENAME + " set OPERATEJOIN = " + teamDynamic.getOperateJoin()
                + " where TEAMID = " + teamDynamic.getTeamId()
                +" and SENDUID = " + teamDynamic.getSendUid() +" and SENDTIME = "+teamDynamic.getSendTime();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            try {
                stmt.executeInsert();
            } finally {
                stmt.close();
            }
            result = true;
        }catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return result;
    }
    
    // 获取历史动态列表
    public static List<TeamDynamic> getTeamDynamicHistoryList(
            SQLiteDatabase db, long lastSendTime, int limit) {
        String sql ;
        // A lastSendTime of 0 loads the first page. With records at 50, 40, 30, 20 and a limit of
        // 2, passing 0 returns 50 and 40. Passing 40 then returns 30 and 20, since the bound is
        // strict.
        if (lastSendTime != 0L) {
            sql = "select * from "
                    + TABLENAME + " where SENDTIME < " + lastSendTime;
        } else {
            sql = "select * from " + TABLENAME;
        }
        
        sql = sql + " order by SENDTIME desc limit " + limit;
        Cursor cursor = db.rawQuery(sql,null);
        List<TeamDynamic>list = getTeamDynamicByCursor(cursor);
                
        cursor.close();
        return list;
    }
    
    // 获取新地动态列表
    public static List<TeamDynamic> getTeamDynamicNewList(
            SQLiteDatabase db, long lastSendTime) {
        String sql ;
        // Returns every record strictly newer than lastSendTime, newest first, with no limit.
        sql = "select * from "
                + TABLENAME + " where SENDTIME > " + lastSendTime;
        sql = sql +" order by SENDTIME desc";
        
        Cursor cursor = db.rawQuery(sql,null);
        List<TeamDynamic>list = getTeamDynamicByCursor(cursor);
                
        cursor.close();
        return list;
    }
}
