/*
 * Lazily creates and returns one process-wide CacheDao, built with the context of the first
 * caller.
 */
package com.solnelix.android.cache;

import android.content.Context;

class DaoFactory {
	public static CacheDao cacheDao = null;

	public static CacheDao getCacheDao(Context context) {
		if (cacheDao == null) {
			cacheDao = new CacheDao(context);
		}
		return cacheDao;
	}
}
