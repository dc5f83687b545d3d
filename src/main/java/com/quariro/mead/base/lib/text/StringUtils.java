/*
 * Forwards to StringUtil.isEmpty, so both null and "" count as empty.
 */
package com.quariro.mead.base.lib.text;

import com.quariro.mead.core.util.text.StringUtil;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return StringUtil.isEmpty(text);
	}
}
