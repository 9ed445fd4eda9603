/*
 * Stores team records in one SQLite table and reads them back as TeamInfo objects, all through
 * static methods that take the caller's SQLiteDatabase. Inserts use a precompiled statement whose
 * bind positions follow the INSERT column list, and reads map cursor columns by position. So the
 * CREATE TABLE order, the INSERT column list, bindValue and getSingle must stay aligned. Reads
 * also attach each team's members through MemberInfoDao. Deletes and most updates are built as SQL
 * text and handed to myExecSql, which runs each in its own transaction and logs SQLException
 * instead of throwing it.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：群信息表
 */
public class TeamInfoDao {
    public static final String TABLENAME = "table_team_info";
    public static final String COLUMN_CURRENT_COUNT = "CURRENTCOUNT";
    public static final String COLUMN_IS_RECENT = "ISRECENT";
    public static final String COLUMN_UN_READ_MSG_COUNT = "unReadMsgCount";

    /**
     * IF NOT EXISTS makes repeated calls harmless. The UNIQUE constraint on TEAMID allows at most
     * one row per team, and insert also checks for that before writing. Columns from position 1 on
     * follow this order, which getSingle relies on.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"" + TABLENAME + "\" " +
                "(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TEAMID\" INTEGER UNIQUE ," +
                "" + COLUMN_CURRENT_COUNT + " INTEGER ," +
                "\"LIMITCOUNT\" INTEGER," +
                "\"VIP_TYPE\" INTEGER," +
                "\"CANANONYMOUS\" INTEGER," +
                "\"TEAMNAME\" TEXT," +
                "\"TEAMAVATAR\" TEXT," +
                "\"NOTICE\" TEXT," +
                "\"CREATORNAME\" TEXT," +
                "\"CREATORUID\" INTEGER," +
                "\"CREATETIME\" INTEGER," +
                "\"ISNEEDREMIND\" INTEGER," +
                "" + COLUMN_IS_RECENT + " INTEGER," +
                "" + COLUMN_UN_READ_MSG_COUNT + " INTEGER);");
    }

    public static TeamInfo insert(SQLiteDatabase db, TeamInfo teamInfo) {
        if (!db.isOpen()) {
            return null;
        }
        // The statement lists 14 columns and omits _id, so AUTOINCREMENT assigns it.
        StringBuffer sb = getInsertSql();
        try {
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement(sb.toString());
            // The count query runs inside the same transaction as the insert. When the team
            // already exists, nothing is bound or executed.
            if (!checkIsAlreadyHere(db, teamInfo.getTeamId())) {
                bindValue(teamInfo, stat);
                stat.executeInsert();
                // Marked successful only after a real insert; for an existing team, endTransaction
                // closes a transaction that wrote nothing.
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Returns the caller's object whether or not a row was added; null comes back only when
        // the database is not open.
        return teamInfo;
    }

    private static boolean checkIsAlreadyHere(SQLiteDatabase db, int teamId) {
        SQLiteStatement stat = db.compileStatement("select count(*) from " + TABLENAME + " where TEAMID = " +
                teamId);
        // count(*) always yields one row, so simpleQueryForLong has a value to return; any count
        // above zero means the TEAMID is already stored.
        long count = stat.simpleQueryForLong();
        return count > 0;
    }

    /**
     * Bind indexes 1 to 14 follow the column list from getInsertSql. Android's bindString rejects
     * null, so team name, avatar, notice and creator name must be non-null. That
     * IllegalArgumentException is not an SQLException and passes out of insert after
     * endTransaction runs.
     */
    private static void bindValue(TeamInfo teamInfo, SQLiteStatement stat) {
        stat.bindLong(1, teamInfo.getTeamId());
        stat.bindLong(2, teamInfo.getCurrentCount());
        stat.bindLong(3, teamInfo.getLimitCount());
        stat.bindLong(4, teamInfo.getVip_type());
        stat.bindLong(5, teamInfo.getCanAnonymous());
        stat.bindString(6, teamInfo.getTeamName());
        stat.bindString(7, teamInfo.getTeamAvatar());
        stat.bindString(8, teamInfo.getNotice());
        stat.bindString(9, teamInfo.getCreatorName());
        stat.bindLong(10, teamInfo.getCreatorUId());
        stat.bindLong(11, teamInfo.getCreateTime());
        stat.bindLong(12, teamInfo.getIsNeedRemind());
        stat.bindLong(13, teamInfo.getIsRecent());
        stat.bindLong(14, teamInfo.getUnReadMsgCount());
    }

    private static StringBuffer getInsertSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append(TABLENAME);
        sb.append("(");
        sb.append("TEAMID," +
                COLUMN_CURRENT_COUNT + ",LIMITCOUNT" +
                ",VIP_TYPE,CANANONYMOUS" +
                ",TEAMNAME,TEAMAVATAR" +
                ",NOTICE,CREATORNAME" +
                ",CREATORUID,CREATETIME" +
                ",ISNEEDREMIND," + COLUMN_IS_RECENT +
                "," + COLUMN_UN_READ_MSG_COUNT);
        sb.append(")");
        // Fourteen placeholders, one per listed column; a new column needs one more here, one in
        // the column list and one in bindValue.
        sb.append(" VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
        return sb;
    }

    public static List<TeamInfo> getTeamList(SQLiteDatabase db) {
        List<TeamInfo> list = null;
        Cursor cursor = db.rawQuery("select * from " + TABLENAME, null);
        if (cursor != null) {
            try {
                list = new ArrayList<>();
                // If a row throws part-way, the exception is logged and the list keeps the teams
                // read before it.
                while (cursor.moveToNext()) {
                    TeamInfo teamInfo = getSingle(cursor);
                    // Each team row triggers a separate member query on the same database, so n
                    // teams cost n+1 queries.
                    List<MemberInfo> infos = MemberInfoDao.getMemberList(db, teamInfo.getTeamId());
                    teamInfo.setList(infos);
                    list.add(teamInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null cursor leaves the result null rather than an empty list.
            cursor.close();
        }
        return list;
    }

    public static TeamInfo getTeamInfo(SQLiteDatabase db, int teamId) {
        if (!checkDb(db)) {
            return null;
        }
        TeamInfo info = null;
        // TEAMID is UNIQUE, so at most one row matches; if none does, the TeamInfo built before
        // the loop is returned with its default values.
        Cursor cursor = db.rawQuery("select * from " + TABLENAME + " WHERE TEAMID = " + teamId, null);
        if (cursor != null) {
            try {
                info = new TeamInfo();
                while (cursor.moveToNext()) {
                    info = getSingle(cursor);
                    List<MemberInfo> infos = MemberInfoDao.getMemberList(db, info.getTeamId());
                    info.setList(infos);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return info;
    }

    //顺序不可以 乱
    private static TeamInfo getSingle(Cursor cursor) {
        // Index 0 is _id, and indexes 1 to 14 follow the CREATE TABLE order because select *
        // returns columns in declaration order. For example, index 6 is TEAMNAME and index 14 is
        // unReadMsgCount.
        TeamInfo info = new TeamInfo();
        info.setTeamId(cursor.getInt(1));
        info.setCurrentCount(cursor.getInt(2));
        info.setLimitCount(cursor.getInt(3));
        info.setVip_type(cursor.getInt(4));
        info.setCanAnonymous(cursor.getInt(5));
        info.setTeamName(cursor.getString(6));
        info.setTeamAvatar(cursor.getString(7));
        info.setNotice(cursor.getString(8));
        info.setCreatorName(cursor.getString(9));
        info.setCreatorUId(cursor.getLong(10));
        info.setCreateTime(cursor.getLong(11));
        info.setIsNeedRemind(cursor.getInt(12));
        info.setIsRecent(cursor.getInt(13));
        info.setUnReadMsgCount(cursor.getInt(14));
        return info;
    }

    public static void deleteByTeamId(SQLiteDatabase db, int teamId) {
        if (!checkDb(db)) {
            return;
        }
        db.beginTransaction();

        try {
            // teamId is bound as a parameter; an id with no row deletes nothing and the
            // transaction still commits.
            SQLiteStatement deleteStatement = db.compileStatement("DELETE FROM " + TABLENAME + " WHERE TEAMID = ?");
            deleteStatement.bindLong(1, teamId);
            deleteStatement.execute();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    private static boolean checkDb(SQLiteDatabase db) {
        // A null database and a closed one are both treated as unusable, and callers return
        // without touching them.
        return db != null && db.isOpen();
    }

    public static void deleteAllTeam(SQLiteDatabase db) {
        String sql = "DELETE FROM " + TABLENAME;
        myExecSql(db, sql);
    }

    /**
     * Shared runner for deletes and updates. It skips a null or closed database and compiles the
     * text into one statement. It commits only if execution raises no SQLException; on failure it
     * logs and ends the transaction without commit.
     */
    private static void myExecSql(SQLiteDatabase db, String sql) {
        if (!checkDb(db)) {
            return;
        }
        db.beginTransaction();
        try {
            db.compileStatement(sql).execute();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // Doubles single quotes so text can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, it's becomes it''s, which SQLite reads back as it's once inside quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Matches on CREATORUID, not TEAMID, so every team created by that user gets the new creator
     * name.
     */
    public static void updateTeamInfoCreateMySelf(SQLiteDatabase db, String name, long id) {
        String sql = "UPDATE " + TABLENAME + " SET CREATORNAME = '" + escapeSql(name) + "'" + " WHERE CREATORUID = " +
                id;
        myExecSql(db, sql);
    }

    public static void updateTeamInfoCanAnonymous(SQLiteDatabase db, int teamId, int canAnonymous) {
        String sql = "UPDATE " + TABLENAME + " SET CANANONYMOUS = " + canAnonymous + " WHERE TEAMID = " +
                teamId;
        myExecSql(db, sql);
    }

    public static void updateTeamInfoIsNeedRemind(SQLiteDatabase db, int teamId, int isNeedRemind) {
        String sql = "UPDATE " + TABLENAME + " SET ISNEEDREMIND = " + isNeedRemind + " WHERE TEAMID = " +
                teamId;
        myExecSql(db, sql);
    }

    /**
     * filed is placed into the SQL as an unquoted column name, so it must be one of this table's
     * columns, such as COLUMN_IS_RECENT. value is written as an integer.
     */
    public static void updateTeamInfoOneFiled(SQLiteDatabase db, int teamId, String filed, int value) {
        String sql = "UPDATE " + TABLENAME + " SET " + filed + " = " + value + " WHERE TEAMID = " +
                teamId;
        myExecSql(db, sql);
    }

    /**
     * Changes only an existing row with info's team id; UPDATE adds no row for an unknown team.
     */
    public static void updateTeamInfo(SQLiteDatabase db, TeamInfo info) {
        String sql =getUpdateSQL(info);
        myExecSql(db, sql);
    }

    /**
     * Nine columns are set; CREATORNAME, ISNEEDREMIND, ISRECENT and unReadMsgCount keep their
     * stored values. Text fields pass through escapeSql before being quoted.
     */
    private static String getUpdateSQL(TeamInfo info) {
        String sql = "UPDATE " + TABLENAME + " SET " + COLUMN_CURRENT_COUNT + " = " + info.getCurrentCount() +
                " , " + " " + "LIMITCOUNT" + " = " + info.getLimitCount() +
                " , " + " " + "VIP_TYPE" + " = " + info.getVip_type() +
                " , " + " " + "CANANONYMOUS" + " = " + info.getCanAnonymous() +
                " , " + " " + "TEAMNAME" + " = '" + escapeSql(info.getTeamName()) + "'" +
                " , " + " " + "TEAMAVATAR" + " = '" + escapeSql(info.getTeamAvatar()) + "'" +
                " , " + " " + "NOTICE" + " = '" + escapeSql(info.getNotice()) + "'" +
                " , " + " " + "CREATORUID" + " = " + info.getCreatorUId() +
                " , " + " " + "CREATETIME" + " = " + info.getCreateTime() +
                " WHERE TEAMID = " + info.getTeamId();
        return sql;
    }

    public static void setAllTeamMsg2Read(SQLiteDatabase db) {
        // The TEAMID > 0 condition limits the reset to rows with a positive team id.
        String sql = "UPDATE " + TABLENAME + " SET " + COLUMN_UN_READ_MSG_COUNT + " = 0 WHERE TEAMID > 0";
        myExecSql(db, sql);
    }

    public static long getAllTeamMsgUnreadCount(SQLiteDatabase db) {
        if (!checkDb(db)) {
            return 0;
        }
        long r = 0;
        // SUM adds unReadMsgCount across every team row; for example, counts 2, 0 and 5 give 7. A
        // null or closed database, or a failed query, returns 0.
        try {
            r = db.compileStatement("select SUM(" + COLUMN_UN_READ_MSG_COUNT + ")" + " from " + TABLENAME).
                    simpleQueryForLong();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return r;
    }
}
