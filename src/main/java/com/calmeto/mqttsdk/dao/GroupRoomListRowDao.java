/*
 * Caches the public room list in SQLite by replacing the whole table on each save.
 * savePublicRoomList clears the table and writes every row through one compiled insert inside a
 * single transaction, with bindValue filling its nine parameters. getPublicRoomList reads all rows
 * back by column position, so the column order in createTable, the insert statement and the reads
 * must stay aligned.
 */
package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * 公聊房间列表Dao层
 *
 */
public class GroupRoomListRowDao {
	
    public final static String TABLENAME = "table_public_room_list";
    
    /**
	 * 创建表
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		// Column names are double-quoted. Their order here sets the positions that
		// getPublicRoomList reads, with _id at index 0 and ROOM_NO at index 1.
		String sql = "CREATE TABLE " + "IF NOT EXISTS " + "\"" + TABLENAME 
				+"\" (\""
				+ "_id" + "\" INTEGER PRIMARY KEY AUTOINCREMENT ,\""
				+ "ROOM_NO" + "\" INTEGER,\""
				+ "ROOM_TAG" + "\" INTEGER,\""
				+ "ROOM_INDEX" + "\" INTEGER,\""
				+ "ROOM_STATE" + "\" INTEGER,\""
				+ "ROOM_USER_COUNT" + "\" INTEGER,\""
				+ "ROOM_VISITORS_COUNT" + "\" INTEGER,\""
				+ "ROOM_CREATE_TIME" + "\" INTEGER,\""
				+ "ROOM_NAME" + "\" TEXT,\""
				+ "ROOM_DESCRIBE" + "\" TEXT);";
		db.execSQL(sql);
	}
	
	/**
	 * 保存公聊房间列表
	 * 
	 * @param db
	 * @param roomListRows
	 */
	public static void savePublicRoomList(SQLiteDatabase db, List<GroupRoomListRow> roomListRows) {
		
		//删除旧数据
		String sql = "delete from " + TABLENAME;
    	// The delete and all the inserts share one transaction. Either the old list is fully
    	// replaced, or, if any step throws, endTransaction rolls everything back.
    	db.beginTransaction();
    	try {
    		db.execSQL(sql);
        	String insertSql = "insert into " + TABLENAME + "(" + 
                    "ROOM_NO" + "," +
        			"ROOM_TAG" + "," +
        			"ROOM_INDEX" + "," +
        			"ROOM_STATE" + "," +
                    "ROOM_USER_COUNT" + "," +
        			"ROOM_VISITORS_COUNT" + "," +
                    "ROOM_CREATE_TIME" + "," +
                    "ROOM_NAME" + "," +
                    "ROOM_DESCRIBE" + ") " +
					"values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			
			SQLiteStatement statement = db.compileStatement(insertSql);
			
			// A null or empty list still commits the delete, which leaves the table empty.
			if(roomListRows != null && roomListRows.size() > 0){
				for (GroupRoomListRow roomListRow : roomListRows) {
					bindValue(statement, roomListRow);
					statement.executeInsert();
				}
			}
			// Without this mark, endTransaction rolls back and discards both the delete and the
			// inserts.
			db.setTransactionSuccessful();
		} finally {  
	         db.endTransaction();  
		} 
		
	}
	
	/**
	 * Parameter indexes start at 1 and follow the column list of the insert statement. The same
	 * compiled statement is bound again for each row.
	 */
	private static void bindValue(SQLiteStatement statement, GroupRoomListRow roomListRow) {
		
        statement.bindLong(1, roomListRow.getRoomNo());
        statement.bindLong(2, roomListRow.getRoomTag());
        statement.bindLong(3, roomListRow.getRoomIndex());
        statement.bindLong(4, roomListRow.getRoomState());
		statement.bindLong(5, roomListRow.getRoomUserCount());
		statement.bindLong(6, roomListRow.getRoomVisitorsCount());
        statement.bindLong(7, roomListRow.getRoomCreateTime());
        statement.bindString(8, roomListRow.getRoomName());
        statement.bindString(9, roomListRow.getRoomDescribe());
        
	}
	
	/**
	 * 查询表里所有数据
	 * 
	 * @param db
	 * @return
	 */
    public static List<GroupRoomListRow> getPublicRoomList(SQLiteDatabase db) {
    	
        List<GroupRoomListRow> roomListRows = new ArrayList<GroupRoomListRow>();
        GroupRoomListRow roomListRow = null;
        String sql = "select * from " + TABLENAME;
        Cursor cursor = db.rawQuery(sql, null);
        
        while (cursor.moveToNext()) {
        	roomListRow = new GroupRoomListRow();
        	// Reads start at index 1 because select * returns _id first. For example, index 7 is
        	// ROOM_CREATE_TIME and is read as a long, while indexes 1 to 6 are read as ints.
        	roomListRow.setRoomNo(cursor.getInt(1));
        	roomListRow.setRoomTag(cursor.getInt(2));
        	roomListRow.setRoomIndex(cursor.getInt(3));
        	roomListRow.setRoomState(cursor.getInt(4));
        	roomListRow.setRoomUserCount(cursor.getInt(5));
        	roomListRow.setRoomVisitorsCount(cursor.getInt(6));
        	roomListRow.setRoomCreateTime(cursor.getLong(7));
        	roomListRow.setRoomName(cursor.getString(8));
        	roomListRow.setRoomDescribe(cursor.getString(9));
           
            roomListRows.add(roomListRow);
        }
        cursor.close();
        
        return roomListRows;
    }
	
}
