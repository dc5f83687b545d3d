package com.solnelix.android;

import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.entity.User;

/**
 * The app's stored settings: the logged-in user, password, language, filter mode, lock password.
 */
public class Config {
	private SharedPreferences sp;

	private Config(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static Config getAppConfig(Context context) {
		return new Config(context);
	}

	/** The stored user; an empty one when none is stored. */
	public User getUser() {
		String json = sp.getString("user", null);
		User user = json == null ? null : JSON.parseObject(json, User.class);
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		if (user != null)
			sp.edit().putString("user", JSON.toJSONString(user)).commit();
	}

	public String getUserId() {
		return getUser().getId();
	}

	public void savePassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public String loadPassword() {
		return sp.getString("password", null);
	}

	public String loadLanguage() {
		return sp.getString("language", Locale.getDefault().getLanguage());
	}

	public void setLanguage(String language) {
		sp.edit().putString("language", language).commit();
	}

	/** "ALL", "BOY" or "GIRL". */
	public String loadFilterMode() {
		return sp.getString("filterMode", "ALL");
	}

	public void setFilterMode(String mode) {
		sp.edit().putString("filterMode", mode).commit();
	}

	public void saveAgree(boolean agree) {
		sp.edit().putBoolean("agree", agree).commit();
	}

	/** The lock screen's password; null when no lock is set. */
	public String getLockPassword() {
		return sp.getString("lockPassword", null);
	}

	public void setLockPassword(String password) {
		sp.edit().putString("lockPassword", password).commit();
	}
}
