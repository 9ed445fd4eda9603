/*
 * Static SQLite access for the member table. createTable builds it, insert adds a member unless
 * that group and uid pair already exists, deleteAll clears one group, and getMemberList reads a
 * group back. Three things must stay aligned: the column order in createTable, the column list and
 * bind indexes in getInsertSql and bindValue, and the cursor indexes in getSingle. Column 0 is
 * _id, and columns 1 to 9 run from GROUPID to JOINTIME.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class MemberInfoDao {
	public static final String TABLENAME = "table_member_info";

	/**
	 * IF NOT EXISTS makes repeated calls from the open and upgrade paths leave an existing table
	 * and its rows in place.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(
				("IF NOT EXISTS ")).append('\"').append(TABLENAME).append('\"')
				.append(" (")
				.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ");

		// UNIQUE(GROUPID, UID) below allows at most one row per member of a group.
		sb.append(",\"GROUPID\" INTEGER ");
		sb.append(",\"VIP_TYPE\" INTEGER ");
		sb.append(",\"MEMBERTYPE\" INTEGER");
		sb.append(",\"ISANONYMOUS\" INTEGER");
		sb.append(",\"GENDER\" INTEGER");
		sb.append(",\"NICKNAME\" TEXT");
		sb.append(",\"USERAVATARPATH\" TEXT");
		sb.append(",\"UID\" INTEGER");
		sb.append(",\"JOINTIME\" INTEGER");
		sb.append(",UNIQUE(\"GROUPID\",\"UID\")");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void insert(SQLiteDatabase db, MemberInfo memberInfo) {
		// setTransactionSuccessful is in the finally block, so the transaction is committed
		// whether the insert ran, was skipped or was caught as an SQLException.
		db.beginTransaction();
		try {
			StringBuffer stringBuffer = getInsertSql();
			SQLiteStatement statement = db.compileStatement(stringBuffer.toString());
			// If the group already has a row for this uid, that row is kept unchanged and this
			// member is not inserted.
			if (!checkIsAlreadyHere(db, memberInfo.getGroupId(), memberInfo.getUid())) {
				bindValue(memberInfo, statement);
				statement.executeInsert();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Matches on GROUPID and UID, the same key the UNIQUE constraint enforces.
	 */
	private static boolean checkIsAlreadyHere(SQLiteDatabase db, int groupId, long uid) {
		// groupId is an int and is concatenated as digits, while uid is bound as a parameter. Both
		// are matched together.
		String sql = "select count(*) from " + TABLENAME + " where GROUPID = " + groupId + " and UID = ?";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindLong(1, uid);

		long count;
		try {
			count = statement.simpleQueryForLong();
		} finally {
			statement.close();
		}

		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void deleteAll(SQLiteDatabase db, int groupId) {
		// Deletes every row of the group in a single statement, with no transaction of its own.
		String sql = "delete from " + TABLENAME + " where GROUPID = " + groupId;
		SQLiteStatement statement = db.compileStatement(sql);
		statement.execute();
	}

	/**
	 * The indexes 1 to 9 follow the column list in getInsertSql. Android's bindString throws
	 * IllegalArgumentException on null, and that exception is not caught by insert's SQLException
	 * handler.
	 */
	private static void bindValue(MemberInfo memberInfo, SQLiteStatement statement) {
		statement.bindLong(1, memberInfo.getGroupId());
		statement.bindLong(2, memberInfo.getVip_type());
		statement.bindLong(3, memberInfo.getMemberType());
		statement.bindLong(4, memberInfo.getIsAnonymous());
		statement.bindLong(5, memberInfo.getGender());
		statement.bindString(6, memberInfo.getNickName());
		statement.bindString(7, memberInfo.getUserAvatarPath());
		statement.bindLong(8, memberInfo.getUid());
		statement.bindLong(9, memberInfo.getJoinTime());
	}

	private static StringBuffer getInsertSql() {
		StringBuffer stringBuffer = new StringBuffer()
				.append("INSERT INTO ").append(TABLENAME)
				.append("" +
						"(GROUPID," +
						"VIP_TYPE," +
						"MEMBERTYPE," +
						"ISANONYMOUS," +
						"GENDER," +
						"NICKNAME," +
						"USERAVATARPATH," +
						"UID," +
						"JOINTIME" +
						") ")
				.append(" VALUES" +
						"( " +
						"?, " +
						"?, " +
						"?, " +
						"?, " +
						"?, " +
						"?, " +
						"?, " +
						"?, " +
						"?" +
						")");
		return stringBuffer;
	}

	/**
	 * Returns null only when rawQuery gives null. Otherwise it returns a list, which is empty when
	 * the group has no rows. If an exception occurs partway, the members read before it are kept.
	 */
	public static List<MemberInfo> getMemberList(SQLiteDatabase db, int groupId) {
		Cursor query = null;
		List<MemberInfo> list = null;
		String sql = "select * from " + TABLENAME + " where GROUPID = " + groupId;
		query = db.rawQuery(sql, null);

		if (query != null) {
			try {

				list = new ArrayList<MemberInfo>();
				while (query.moveToNext()) {
					MemberInfo single = getSingle(query);
					list.add(single);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			query.close();
		}
		return list;
	}


	private static MemberInfo getSingle(Cursor query) {
		MemberInfo memberInfo = new MemberInfo();
		// Starts at index 1 because index 0 of select * is the _id column, which MemberInfo does
		// not hold.
		memberInfo.setGroupId(query.getInt(1));
		memberInfo.setVip_type(query.getInt(2));
		memberInfo.setMemberType(query.getInt(3));
		memberInfo.setIsAnonymous(query.getInt(4));
		memberInfo.setGender(query.getInt(5));
		memberInfo.setNickName(query.getString(6));
		memberInfo.setUserAvatarPath(query.getString(7));
		memberInfo.setUid(query.getLong(8));
		memberInfo.setJoinTime(query.getLong(9));
		return memberInfo;
	}


}
