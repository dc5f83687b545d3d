package com.quariro.mead.base.lib.codec;

import com.quariro.mead.core.util.text.StringUtil;

/**
 * The package-name hash that keys the SDK's maps, records and download tasks.
 */
public class HashUtils {

	/**
	 * A stable digest of text; "" for null or "".
	 */
	public static String hash(String text) {
		return StringUtil.isEmpty(text) ? "" : StringUtil.digest(text);
	}
}
