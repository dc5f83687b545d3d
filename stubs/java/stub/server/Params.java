// Stand-in replacement for the app's backend (not the real service): request parameters of one call.
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: the query string merged with an urlencoded (or multipart) body.
 * "key=", "key=null", "key" without '=' and a missing key all read as absent (null); empty names are ignored.
 */
final class Params {
	private final Map<String, String> map = new LinkedHashMap<>();

	/** Adds the pairs of "a=1&b=2"; a later present value overrides an earlier one. */
	Params parse(String raw) {
		if (raw == null)
			return this;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue; // "key" alone: absent
			put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return this;
	}

	void put(String name, String value) {
		if (name == null || name.isEmpty() || value == null || value.isEmpty() || value.equals("null"))
			return;
		map.put(name, value);
	}

	String get(String name) {
		return map.get(name);
	}

	/** Like get, but a missing value fails with code 0014. */
	String need(String name) {
		String v = map.get(name);
		if (v == null)
			throw new Store.Fail(Store.BAD_PARAM, "Missing parameter: " + name);
		return v;
	}

	int integer(String name, int def) {
		String v = map.get(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** True when present and not "false"/"0" (for example other=other, other=true, noComment=true). */
	boolean flag(String name) {
		String v = map.get(name);
		return v != null && !v.equalsIgnoreCase("false") && !v.equals("0");
	}

	@Override
	public String toString() {
		return map.toString();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // malformed %-escape: keep the raw text
		}
	}
}
