package com.quariro.mead.core.util.text;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The lowercase hex MD5 of the UTF-8 bytes of text, or "" if MD5 is not available.
	 */
	public static String digest(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : md5) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		}
		catch (Exception e) {
			return "";
		}
	}
}
