/*
 * Opens the single SQLite file that holds every user's relationship table; on first creation it
 * hands the new database to RelationshipDao.initTable, and version upgrades do nothing.
 */
package com.l99.ui.newmessage.focusperson.relation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RelationshipDatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final String NAME = "cs_relationship.db";

	public RelationshipDatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		RelationshipDao.getInstance().initTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
