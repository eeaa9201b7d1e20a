/*
 * Round-trips maps through JsonConvertible's JSON arrays, one with String keys and one with Pair
 * keys holding point lists, and checks that null arrays read as empty collections.
 */
package com.galrolia.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonConvertibleTest {

	@Test
	void mapsRoundTripWithStringOrObjectKeys() {
		Map<String, PointDouble> byName = new LinkedHashMap<>();
		byName.put("a", new PointDouble(1, 2));
		// The array is written to text and parsed again, so the read goes through real JSON rather
		// than through the objects just built.
		JSONArray written = new JSONArray(JsonConvertible.toJsonArray(byName, k -> k, PointDouble::toJson).toString());
		assertEquals(byName, JsonConvertible.getMap(written, JSONObject::getString, PointDouble::new));

		Map<Pair<String, String>, List<PointDouble>> byPair = Map.of(new Pair<>("c", "d"), List.of(new PointDouble(3, 4)));
		// Each Pair key becomes an object with F and S fields, and the same names rebuild it;
		// Pair's value equality is what lets the two maps compare equal.
		JSONArray pairs = JsonConvertible.toJsonArray(byPair, k -> new JSONObject().put("F", k.getFirst()).put("S", k.getSecond()),
				l -> JsonConvertible.toJsonArray(l));
		assertEquals(byPair, JsonConvertible.getMapValueList(pairs, k -> new Pair<>(k.getString("F"), k.getString("S")),
				PointDouble::new));
	}

	@Test
	void absentArraysReadAsEmpty() {
		assertTrue(JsonConvertible.getList(null, PointDouble::new).isEmpty());
		assertTrue(JsonConvertible.getMap(null, JSONObject::getString, PointDouble::new).isEmpty());
		assertEquals(0, JsonConvertible.getDoubleArray(null).length);
		assertEquals(List.of(1, 2), JsonConvertible.getIntegerList(JsonConvertible.toJsonArray(new int[] { 1, 2 })));
	}
}
