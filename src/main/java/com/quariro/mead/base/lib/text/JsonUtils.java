package com.quariro.mead.base.lib.text;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant reads from org.json objects: each getter gives its default when the object is
 * null or the key is missing or JSON null.
 */
public class JsonUtils {

	/**
	 * The object that text holds, or null when text is not a JSON object.
	 */
	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
		JSONObject value = (json == null) ? null : json.optJSONObject(key);
		return (value == null) ? def : value;
	}

	public static JSONArray getJSONArray(JSONObject json, String key, JSONArray def) {
		JSONArray value = (json == null) ? null : json.optJSONArray(key);
		return (value == null) ? def : value;
	}

	public static String getString(JSONObject json, String key, String def) {
		return (json == null || json.isNull(key)) ? def : json.optString(key, def);
	}

	/**
	 * Numeric strings are read as numbers, as optInt does.
	 */
	public static int getInt(JSONObject json, String key, int def) {
		return (json == null) ? def : json.optInt(key, def);
	}
}
