package com.quariro.mead.os;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local points balance of the offer wall, kept in preferences.
 */
public class PointsManager {

	private static final String KEY = "points";

	private static PointsManager instance;

	private final SharedPreferences prefs;

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager(context.getApplicationContext());
		}
		return instance;
	}

	private PointsManager(Context context) {
		prefs = context.getSharedPreferences("mead_points", Context.MODE_PRIVATE);
	}

	public synchronized int queryPoints() {
		return prefs.getInt(KEY, 0);
	}

	/**
	 * Adds points (> 0) to the balance.
	 */
	public synchronized boolean awardPoints(int points) {
		if (points <= 0) {
			return false;
		}
		return prefs.edit().putInt(KEY, queryPoints() + points).commit();
	}

	/**
	 * Takes points (> 0, at most the balance) from the balance; false, and nothing taken, otherwise.
	 */
	public synchronized boolean spendPoints(int points) {
		if (points <= 0 || points > queryPoints()) {
			return false;
		}
		return prefs.edit().putInt(KEY, queryPoints() - points).commit();
	}
}
