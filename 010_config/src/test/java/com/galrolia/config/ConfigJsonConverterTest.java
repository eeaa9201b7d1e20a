/*
 * Round-trip tests of the JSON converters. Each value is written with toJson, turned into text and
 * parsed again by throughText, then read back and compared with the original.
 */
package com.galrolia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The converters also write the program's save files: reading back what they wrote (through the
 * JSON text, as a file would) gives the same values.
 */
class ConfigJsonConverterTest {

	/**
	 * Going through the string drops any Java objects held inside the JSONObject, so only what
	 * survives serialization is checked.
	 */
	private static JSONObject throughText(JSONObject json) {
		return new JSONObject(json.toString());
	}

	@Test
	void subDeviceIdAndChannelElementRoundTrip() {
		SubDeviceId id = new SubDeviceId("LightSource", "Intensity");
		assertEquals(id, ConfigJsonConverter.createSubDeviceId(throughText(ConfigJsonConverter.toJson(id))));
		// A null object gives a null id. The ILDA mode readers pass optJSONObject results straight
		// in, so an absent optional key becomes a null id.
		assertNull(ConfigJsonConverter.createSubDeviceId(null));

		ChannelElement element = new ChannelElement(id, 12.5, false);
		assertEquals(element, new ChannelElement(throughText(element.toJson())));
		ChannelElement noValue = new ChannelElement(id, null, true);
		assertEquals(noValue, new ChannelElement(throughText(noValue.toJson())));
	}

	@Test
	void statusRoundTripKeepsValuesTheirTypesAndTags() throws Exception {
		SubDeviceId exposure = new SubDeviceId("Camera", "Exposure");
		SubDeviceId filter = new SubDeviceId("FilterWheel", "Position");
		SubDeviceId count = new SubDeviceId("Flim", "DelayNumber");
		SubDeviceId gate = new SubDeviceId("Flim", "GateWidth");
		SubDeviceId snap = new SubDeviceId("Camera", "Snap");
		Status status = new Status();
		status.addParam(exposure, 100000.5);
		status.addParam(filter, "GFP");
		status.addParam(count, 12);
		status.addParam(gate, 1000.5f);
		// A parameter with no value at all: after the trip, hasValue must still be false.
		status.addParam(snap);
		status.addTag("Camera");

		Status read = ConfigJsonConverter.createStatus(throughText(ConfigJsonConverter.toJson(status)));

		assertEquals(100000.5, read.getValue(exposure));
		assertEquals("GFP", read.getValue(filter));
		assertEquals(12, read.getValue(count));
		// The expected values are typed literals (double, String, int, float), so each must come
		// back as the same kind of value, not merely an equal number.
		assertEquals(1000.5f, read.getValue(gate));
		assertFalse(read.getParam(snap).hasValue());
		assertEquals(List.of("Camera"), List.copyOf(read.getTags()));
	}
}
