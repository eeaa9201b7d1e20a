package com.galrolia.utils.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object saved as JSON, plus helpers to write and read lists and maps of such objects.
 * <p>
 * A map is written as an array of entries {"Key": ..., "Value": ...}, which keeps keys that are
 * objects themselves. The readers take a null array (an absent, optional key) as empty and return
 * collections the caller may change.
 */
public interface JsonConvertible {

	String KEY = "Key";
	String VALUE = "Value";

	JSONObject toJson();

	static JSONArray toJsonArray(Collection<? extends JsonConvertible> values) {
		return toJsonArray(values, JsonConvertible::toJson);
	}

	/**
	 * Each element goes through the writer, which may return a JSONObject, a JSONArray, a String,
	 * a number or a boolean.
	 */
	static <T> JSONArray toJsonArray(Collection<T> values, Function<? super T, ?> writer) {
		JSONArray array = new JSONArray();
		for (T value : values) {
			array.put(writer.apply(value));
		}
		return array;
	}

	static <K, V> JSONArray toJsonArray(Map<K, V> map, Function<? super K, ?> keyWriter, Function<? super V, ?> valueWriter) {
		JSONArray array = new JSONArray();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			JSONObject json = new JSONObject();
			// Key and value both go through writers, so any JSON value can be a key, which the
			// string keys of a JSONObject could not hold.
			json.put(KEY, keyWriter.apply(entry.getKey()));
			// JSONObject.put with a null value removes the key. The entry then has no "Value", and
			// the readers fail on it.
			json.put(VALUE, valueWriter.apply(entry.getValue()));
			array.put(json);
		}
		return array;
	}

	static JSONArray toJsonArray(double[] values) {
		return new JSONArray(values);
	}

	static JSONArray toJsonArray(int[] values) {
		return new JSONArray(values);
	}

	/**
	 * Each element must be a JSON object, given to the reader.
	 */
	static <T> List<T> getList(JSONArray array, Function<JSONObject, T> reader) {
		List<T> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException on an element that is not an object, so one
				// bad element fails the whole read.
				list.add(reader.apply(array.getJSONObject(i)));
			}
		}
		return list;
	}

	static List<String> getStringList(JSONArray array) {
		List<String> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		}
		return list;
	}

	static List<Integer> getIntegerList(JSONArray array) {
		List<Integer> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getInt(i));
			}
		}
		return list;
	}

	static double[] getDoubleArray(JSONArray array) {
		// A null array gives length 0, so the loop never touches it.
		double[] values = new double[array == null ? 0 : array.length()];
		for (int i = 0; i < values.length; i++) {
			// Throws JSONException on an element that is not a number.
			values[i] = array.getDouble(i);
		}
		return values;
	}

	/**
	 * Reads a map whose keys were written as JSON objects; the values must be JSON objects too.
	 */
	static <K, V> Map<K, V> getMap(JSONArray array, Function<JSONObject, K> keyReader, Function<JSONObject, V> valueReader) {
		// Adapts to the by-name reader: the object under "Key" is fetched, then handed to
		// keyReader.
		return getMap(array, (entry, key) -> keyReader.apply(entry.getJSONObject(key)), valueReader);
	}

	/**
	 * Reads a map whose keys are read from the entry by name, for example with JSONObject::getString
	 * for keys written as plain strings.
	 */
	static <K, V> Map<K, V> getMap(JSONArray array, BiFunction<JSONObject, String, K> keyReader, Function<JSONObject, V> valueReader) {
		Map<K, V> map = new LinkedHashMap<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				// LinkedHashMap keeps the order of the array. A key read twice keeps the last
				// value, at its first position.
				map.put(keyReader.apply(entry, KEY), valueReader.apply(entry.getJSONObject(VALUE)));
			}
		}
		return map;
	}

	/**
	 * Reads a map of lists, written with a value writer that turns each list into an array of JSON
	 * objects; keys were written as JSON objects.
	 */
	static <K, V> Map<K, List<V>> getMapValueList(JSONArray array, Function<JSONObject, K> keyReader, Function<JSONObject, V> valueReader) {
		Map<K, List<V>> map = new LinkedHashMap<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				// Value must be an array here. An absent one throws, unlike a null top-level
				// array, which reads as empty.
				map.put(keyReader.apply(entry.getJSONObject(KEY)), getList(entry.getJSONArray(VALUE), valueReader));
			}
		}
		return map;
	}
}
