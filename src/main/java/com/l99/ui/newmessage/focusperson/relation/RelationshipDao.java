/*
 * Stores the signed-in user's relationship contacts in SQLite, one table per account named
 * relation_ followed by the account id, and reads them back as RelationshipEntry objects. A single
 * shared instance holds the database and the current table name. openDatabase, or any public read
 * or write through ensureOpen, sets both via initTable, and resetTable clears the name so the next
 * call binds to whoever is signed in then. Reads build raw SQL and map each row by column index,
 * saveUser inserts or updates one row inside a transaction, and deleteUser runs on a background
 * executor.
 */
package com.l99.ui.newmessage.focusperson.relation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.ui.newmessage.focusperson.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

public class RelationshipDao {
	private SQLiteDatabase database;
	private RelationshipDatabaseHelper helper;
	private String tableName;

	private RelationshipDao() {
	}

	public static RelationshipDao getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		/**
		 * Holder class idiom: the instance is created when getInstance is first called.
		 */
		private static final RelationshipDao instance = new RelationshipDao();
	}

	public void initTable(SQLiteDatabase db) {
		database = db;

		NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
		// With no signed-in user, or a closed database, the database is kept but tableName stays
		// unset, so saveUser returns null and later calls try to open again.
		if (currentUser == null) {
			return;
		}
		if (!db.isOpen())
			return;
		tableName = "relation_" + currentUser.account_id;
		// Column order here must match the indices cursorToEntry reads: _id is 0, accountid is 1,
		// and so on through isshow at 7.
		String sql = String.format(
				"CREATE TABLE  IF NOT EXISTS "
						+ " %s"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT ,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT);",
				tableName, "accountid", "name",
				"avatar", "gender", "vip",
				"iscare", "isshow");
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RelationshipEntry> getCaredUsers() {
		ensureOpen();
		String sql = String.format("select * from %s where %s = %s", tableName,
				"iscare", "1");
		return queryUsers(sql);
	}

	@NonNull
	public List<RelationshipEntry> searchCaredUsers(String name) {
		ensureOpen();
		// quotes are doubled so the search text stays inside the string literal
		String escapedName = String.valueOf(name).replace("'", "''");
		String sql = "select * from " + tableName + " where " + "iscare"
				+ " = 1 and " + "name" + " like " + "'%" + escapedName + "%'";
		return queryUsers(sql);
	}

	@NonNull
	private List<RelationshipEntry> queryUsers(String sql) {
		List<RelationshipEntry> list = new ArrayList<RelationshipEntry>();

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				RelationshipEntry entry = cursorToEntry(cursor);
				list.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	private RelationshipEntry cursorToEntry(Cursor cursor) {
		if (cursor == null)
			return null;

		RelationshipEntry entry = new RelationshipEntry();
		entry.setUserId(cursor.getLong(1));
		entry.setName(cursor.getString(2));
		entry.setAvatarPath(cursor.getString(3));
		entry.setGender(cursor.getInt(4));
		entry.setVipFlag(cursor.getInt(5));
		entry.setFollow(cursor.getInt(6));
		entry.setShowFlag(cursor.getInt(7));
		return entry;
	}

	public void deleteUser(final long userId) {
		ensureOpen();
		// The delete runs later on the TaskExecutor, so tableName and database are read when the
		// task runs, not when deleteUser is called.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String sql = String.format("delete from %s where %s = %s",
						tableName, "accountid", String.valueOf(userId));

				try {
					database.beginTransaction();
					database.execSQL(sql);
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// endTransaction rolls the delete back unless setTransactionSuccessful was
				// reached.
				database.endTransaction();
			}
		};

		TaskExecutor.getInstance().execute(runnable);
	}

	/**
	 * Opens the store for the signed-in user the first time it is used, and again after a logout
	 * (resetTable) once another user has signed in.
	 */
	private void ensureOpen() {
		if ((database == null || TextUtils.isEmpty(tableName)) && DoveboxApp.getInstance() != null) {
			openDatabase(DoveboxApp.getInstance());
		}
	}

	public void openDatabase(Context context) {
		if (helper == null) {
			helper = new RelationshipDatabaseHelper(context);
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		initTable(db);
	}

	public void resetTable() {
		tableName = "";
	}

	public RelationshipEntry saveUser(NYXUser user, int showFlag) {
		ensureOpen();
		// Null means no table is bound, for example when no user was signed in as the store was
		// opened.
		if (TextUtils.isEmpty(tableName))
			return null;

		ContentValues values = buildValues(user, showFlag);

		database.beginTransaction();
		try {
			long count = 0;
			// Upsert keyed on accountid: a count query decides between insert and update, both
			// inside the same transaction.
			if (!hasUser(user.account_id)) {
				count = database.insert(tableName, null, values);
			} else {
				count = database.update(tableName, values,
						"accountid" + " = ?",
						new String[] { String.valueOf(user.account_id) });
			}

			Log.d("RelationshipDao", "count:" + count);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

		// The result is built from the arguments rather than read back, so it is returned even if
		// the write failed, and its name is not trimmed as the stored one is.
		return toEntry(user, showFlag);
	}

	private boolean hasUser(long accountId) {
		String sql = String.format("select count(*) from %s where %s = '%s'",
				tableName, "accountid", String.valueOf(accountId));
		SQLiteStatement statement = database.compileStatement(sql);
		try {
			return statement.simpleQueryForLong() > 0;
		} finally {
			statement.close();
		}
	}

	@NonNull
	private ContentValues buildValues(NYXUser user, int showFlag) {
		ContentValues values = new ContentValues();
		values.put("accountid", user.account_id);
		// A null name is stored as an empty string; other names are trimmed.
		values.put("name", user.name == null ? "" : user.name.trim());
		values.put("avatar", user.photo_path);
		values.put("gender", user.gender);
		values.put("vip", user.vip_flag);
		values.put("iscare", user.follow);
		values.put("isshow", showFlag);
		return values;
	}

	private RelationshipEntry toEntry(NYXUser user, int showFlag) {
		RelationshipEntry entry = new RelationshipEntry();
		entry.setUserId(user.account_id);
		entry.setName(user.name);
		entry.setAvatarPath(user.photo_path);
		entry.setGender(user.gender);
		entry.setVipFlag(user.vip_flag);
		entry.setFollow(user.follow);
		entry.setShowFlag(showFlag);
		return entry;
	}

	/**
	 * Entries sort by the pinyin form of their names through compareTo and compareByName. Fields
	 * keep empty or zero defaults, with gender -1, until they are set from a row or a user.
	 */
	public class RelationshipEntry implements Comparable {
		private long userId = 0;
		private String name = "";
		private String avatarPath = "";
		private int gender = -1;
		private int vipFlag = 0;
		private int follow = 0;
		private int showFlag = 0;

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public void setFollow(int follow) {
			this.follow = follow;
		}

		public void setShowFlag(int showFlag) {
			this.showFlag = showFlag;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAvatarPath() {
			return avatarPath;
		}

		public void setAvatarPath(String avatarPath) {
			this.avatarPath = avatarPath;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public void setVipFlag(int vipFlag) {
			this.vipFlag = vipFlag;
		}

		@Override
		public int compareTo(Object another) {
			RelationshipEntry right = (RelationshipEntry) another;
			return compareByName(right);
		}

		public int compareByName(RelationshipEntry right) {
			return PinyinUtils.toPinyin(name).compareTo(
					PinyinUtils.toPinyin(right.name));
		}
	}

}
