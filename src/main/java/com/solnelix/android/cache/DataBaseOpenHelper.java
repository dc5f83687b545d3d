/*
 * Defines and creates the android_cache.db SQLite database, which holds the single content_cache
 * table, and hands out one shared helper through getHelper.
 */
package com.solnelix.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASEVERSION = 2;

	private static final String DATABASENAME = "android_cache.db";

	private static DataBaseOpenHelper instance;

	public DataBaseOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE content_cache " +
				"(entityname varchar(20),content varchar(20),url varchar(20), time integer)");
	}

	public static DataBaseOpenHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DataBaseOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so cached rows are thrown away
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS content_cache");
		onCreate(db);
	}
}
