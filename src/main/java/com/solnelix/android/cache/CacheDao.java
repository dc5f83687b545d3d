/*
 * Reads and writes rows of the content_cache table, matched by url, through the shared
 * DataBaseOpenHelper. Each method gets the database from the helper and runs one SQL statement.
 * saveOrUpdate chooses between insert and update by calling find first. The query methods build
 * Cache objects from cursor columns looked up by name, and the paging methods use SQLite's LIMIT
 * offset,count.
 */
package com.solnelix.android.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CacheDao {
	/**
	 * getHelper returns one static helper, so every CacheDao works through the same open helper.
	 */
	private DataBaseOpenHelper dbOpenHelper;

	public CacheDao(Context context) {
		this.dbOpenHelper = DataBaseOpenHelper.getHelper(context);
	}

	/**
	 * 保存一个缓存数据
	 * 
	 * @param bchCache
	 */
	public void save(Cache bchCache) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The table has no unique constraint on url, so calling save twice for one url stores two
		// rows; saveOrUpdate checks for an existing row first.
		db.execSQL(
				"insert into content_cache (entityname,url,content,time) values(?,?,?,?)",
				new Object[] { bchCache.getEntityName(), bchCache.getUrl(),
						bchCache.getContent(), bchCache.getTime() });
	}

	/**
	 * 更新一个缓存数据
	 * 
	 * @param bchCache
	 */
	public void update(Cache bchCache) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Matches on url, so every row with that url gets the new entity name, content and time;
		// an unknown url changes nothing and raises no error.
		db.execSQL(
				"update content_cache set entityname=?,content=?,time=? where url=?",
				new Object[] { bchCache.getEntityName(), bchCache.getContent(),
						bchCache.getTime(), bchCache.getUrl() });
	}

	/**
	 * 保存或更新一个数据
	 * 
	 * @param bchCache
	 */
	public void saveOrUpdate(Cache bchCache) {
		// A row exists when find returns a non-null Cache, that is, when at least one row has this
		// url.
		if (find(bchCache.getUrl()) != null) {
			update(bchCache);
		} else {
			save(bchCache);
		}
	}

	/**
	 * 删除一个缓存数据
	 * 
	 * @param url
	 */
	public void delete(String url) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from content_cache where url=?",
				new Object[] { url });
	}

	/**
	 * 检查一个缓存数据是否存在
	 * 
	 * @param url
	 * @return true表示存在。false表示不存在
	 */
	public boolean isExist(String url) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) from content_cache where url=?",
				new String[] { url });
		try {
			cursor.moveToFirst();
			// count(*) always yields one row, so moveToFirst succeeds even with no match; any
			// count above zero, duplicates included, means true.
			return cursor.getLong(0) == 0 ? false : true;
		} finally {
			cursor.close();
		}
	}

	public Cache find(String url) {
		Cache bchCache = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from content_cache where url=?",
				new String[] { url });
		// Only the first matching row is read, and any duplicates are ignored; with no match,
		// bchCache stays null.
		if (cursor.moveToFirst()) {
			String _url = cursor.getString(cursor.getColumnIndex("url"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			Integer time = cursor.getInt(cursor.getColumnIndex("time"));
			String entityname = cursor.getString(cursor
					.getColumnIndex("entityname"));
			bchCache = new Cache(entityname, _url, content, time);
		}
		cursor.close();
		return bchCache;
	}

	public String getContent(String url) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select content from content_cache where url=?",
				new String[] { url });
		// Returns null when no row has this url.
		if (cursor.moveToFirst()) {
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			cursor.close();
			return content;
		}
		cursor.close();
		return null;
	}

	/**
	 * 分页获取缓存数据
	 * 
	 * @param offset
	 *            从第几条纪录开始
	 * @param maxResult
	 *            获取多少条纪录
	 * @return
	 */
	public List<Cache> getScrollData(Integer offset, Integer maxResult) {
		List<Cache> caches = new ArrayList<Cache>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Offset and count are bound as strings. For offset 20 and maxResult 10 the query returns
		// the 21st to 30th rows. There is no ORDER BY, so the order is whatever SQLite yields.
		Cursor cursor = db.rawQuery("select * from content_cache limit ?,?",
				new String[] { offset.toString(), maxResult.toString() });
		while (cursor.moveToNext()) {
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			Integer time = cursor.getInt(cursor.getColumnIndex("time"));
			// Built with the three-argument Cache constructor, so entityname is not read into
			// these results.
			Cache bchCache = new Cache(url, content, time);
			caches.add(bchCache);
		}
		cursor.close();
		return caches;
	}

	/**
	 * 分页获取缓存数据
	 * 
	 * @param offset
	 *            从第几条纪录开始
	 * @param maxResult
	 *            获取多少条纪录
	 * @return
	 */
	public Cursor getCursorScrollData(Integer offset, Integer maxResult) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it, because this method does not.
		Cursor cursor = db.rawQuery("select * from content_cache limit ?,?",
				new String[] { offset.toString(), maxResult.toString() });
		return cursor;
	}

	/**
	 * 获取缓存数据的总记录数
	 * 
	 * @return
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from content_cache", null);
		try {
			cursor.moveToFirst();
			// On an empty table count(*) gives 0, not an empty cursor.
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 清空缓存数据
	 */
	public void clear() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deletes every row but keeps the table.
		db.execSQL("delete from content_cache");
	}
}
