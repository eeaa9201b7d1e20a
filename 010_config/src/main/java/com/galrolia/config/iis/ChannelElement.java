package com.galrolia.config.iis;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device value of a channel: the sub-device, the value to set and whether the channel uses it.
 * JSON form: {"Id": SubDeviceId, "Value": v, "Used": boolean}; a null value has no "Value" key.
 */
public class ChannelElement {

	private static final String ID = "Id";
	private static final String VALUE = "Value";
	private static final String USED = "Used";

	private final SubDeviceId id;
	private final Object value;
	private final boolean used;

	public ChannelElement(SubDeviceId id, Object value, boolean used) {
		this.id = id;
		this.value = value;
		this.used = used;
	}

	public ChannelElement(SubDeviceId id, double value, boolean used) {
		// Boxing makes the value compare and hash as a Double.
		this(id, Double.valueOf(value), used);
	}

	/**
	 * "Used" defaults to true, so a configuration can list plain {"Id", "Value"} pairs.
	 */
	public ChannelElement(JSONObject json) throws JSONException {
		// The value goes through createValue, so a decimal arrives as Double, and JSON null or a
		// missing key arrives as null.
		this(ConfigJsonConverter.createSubDeviceId(json.getJSONObject(ID)), ConfigJsonConverter.createValue(json.opt(VALUE)),
				json.optBoolean(USED, true));
	}

	public SubDeviceId getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsed() {
		return used;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ID, ConfigJsonConverter.toJson(id));
		// org.json's put removes the key for a null value, so a null value has no "Value" key.
		json.put(VALUE, value);
		json.put(USED, used);
		return json;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, value, used);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ChannelElement other))
			return false;
		// Values compare with equals, so a Double and an Integer holding the same number are not
		// equal.
		return used == other.used && Objects.equals(id, other.id) && Objects.equals(value, other.value);
	}
}
