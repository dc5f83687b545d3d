package com.solnelix.android.cache;

import android.content.Context;

/**
 * Static facade; every call goes through the single CacheDao held by DaoFactory.
 */
public class CacheService {

	/**
	 * 获取保存在本地的内容
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getContent(Context context, String url) {
		return DaoFactory.getCacheDao(context).getContent(url);
	}

	/**
	 * 获取保存在本地的内容
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static Cache getCache(Context context, String url) {
		return DaoFactory.getCacheDao(context).find(url);
	}

	/**
	 * 保存缓存内容
	 * 
	 * @param context
	 * @param bchCache
	 */
	public static void saveOrUpdate(Context context, Cache bchCache) {
		DaoFactory.getCacheDao(context).saveOrUpdate(bchCache);
	}

	/**
	 * 清楚缓存列表所有数据
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		DaoFactory.getCacheDao(context).clear();
	}

	/**
	 * 获取缓存数量
	 * 
	 * @param context
	 */
	public static long getCount(Context context) {
		return DaoFactory.getCacheDao(context).getCount();
	}
}
