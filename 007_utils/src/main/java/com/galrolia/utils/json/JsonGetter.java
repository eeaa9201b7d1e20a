package com.galrolia.utils.json;

import org.json.JSONObject;

/**
 * Lenient reads: an absent key, a JSON null or a value of the wrong type gives the default
 * (null, false, 0 or the one passed). Numbers and booleans written as strings are read too.
 */
public final class JsonGetter {

	private JsonGetter() {
	}

	public static String getString(JSONObject json, String key) {
		// A number or boolean under the key comes back as its text.
		return json.optString(key, null);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return getBoolean(json, key, false);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		return json.optBoolean(key, def);
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int def) {
		// A fractional number is truncated: 2.7 gives 2.
		return json.optInt(key, def);
	}

	public static double getDouble(JSONObject json, String key) {
		return getDouble(json, key, 0);
	}

	public static double getDouble(JSONObject json, String key, double def) {
		return json.optDouble(key, def);
	}

	/**
	 * Null when the key is absent; an unknown constant name throws IllegalArgumentException.
	 */
	public static <E extends Enum<E>> E getEnum(Class<E> type, JSONObject json, String key) {
		String name = getString(json, key);
		// valueOf needs the exact, case-sensitive constant name.
		return name == null ? null : Enum.valueOf(type, name);
	}
}
