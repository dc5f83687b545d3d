package com.quariro.mead.base.ad.offer.task.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quariro.mead.base.ad.offer.task.model.AppRecord;

import java.util.List;

/**
 * The ad app records in SQLite (mead_offer.db), one row per package hash.
 */
public class AppRecordDao extends SQLiteOpenHelper {

	private static final String TABLE = "app_record";
	private static final String WHERE_HASH = "package_hash = ?";

	private static AppRecordDao instance;

	public static synchronized AppRecordDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppRecordDao(context.getApplicationContext());
		}
		return instance;
	}

	private AppRecordDao(Context context) {
		super(context, "mead_offer.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (package_hash TEXT PRIMARY KEY, app_name TEXT, ad_id INTEGER,"
				+ " action_type INTEGER, install_done INTEGER, open_done INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the records in one transaction. A package already stored keeps its row, so the install
	 * and open flags written locally are not overwritten by a list load.
	 */
	public void insertAll(List<AppRecord> records) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (AppRecord record : records) {
				db.insertWithOnConflict(TABLE, null, values(record), SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	public long insert(AppRecord record) {
		return getWritableDatabase().insert(TABLE, null, values(record));
	}

	/**
	 * True if a row was deleted.
	 */
	public boolean delete(AppRecord record) {
		return getWritableDatabase().delete(TABLE, WHERE_HASH, new String[] {record.getPackageHash()}) > 0;
	}

	/**
	 * The record of the package hash, or null if there is none.
	 */
	public AppRecord query(String packageHash) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"app_name", "ad_id", "action_type", "install_done", "open_done"},
				WHERE_HASH, new String[] {packageHash}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			AppRecord record = new AppRecord();
			record.setPackageHash(packageHash);
			record.setAppName(c.getString(0));
			record.setAdId(c.getInt(1));
			record.setActionType(c.getInt(2));
			record.setInstallDone(c.getInt(3));
			record.setOpenDone(c.getInt(4));
			return record;
		}
		finally {
			c.close();
		}
	}

	private static ContentValues values(AppRecord record) {
		ContentValues values = new ContentValues();
		values.put("package_hash", record.getPackageHash());
		values.put("app_name", record.getAppName());
		values.put("ad_id", record.getAdId());
		values.put("action_type", record.getActionType());
		values.put("install_done", record.getInstallDone());
		values.put("open_done", record.getOpenDone());
		return values;
	}
}
