package com.galrolia.config.converter.json;

import com.galrolia.api.EParamType;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of the api's SubDeviceId and Status, shared by the interface file and the program's own
 * save files (channels, calibrations, protocols): what toJson writes, create reads back to the same
 * values.
 */
public final class ConfigJsonConverter {

	private static final String DEVICE_ID = "DeviceId";
	private static final String SUB_DEVICE_ID = "SubDeviceId";
	private static final String PARAMS = "Params";
	private static final String TAGS = "Tags";
	private static final String ID = "Id";
	private static final String TYPE = "Type";
	private static final String VALUE = "Value";

	private ConfigJsonConverter() {
	}

	/**
	 * Reads {"DeviceId": ..., "SubDeviceId": ...}. A null object gives a null id, so optional
	 * entries can be passed straight from optJSONObject.
	 */
	public static SubDeviceId createSubDeviceId(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		// Both keys are required; a missing one throws JSONException.
		return new SubDeviceId(json.getString(DEVICE_ID), json.getString(SUB_DEVICE_ID));
	}

	public static JSONObject toJson(SubDeviceId id) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(DEVICE_ID, id.getDeviceId());
		json.put(SUB_DEVICE_ID, id.getSubDeviceId());
		return json;
	}

	/**
	 * Reads {"Params": [{"Id": SubDeviceId, "Type": EParamType, "Value": v}], "Tags": [...]}. A
	 * param without "Value" is added without a value. "Type" (written by toJson) gives the value
	 * back the Java type the status returned; without it the JSON type decides (hand-written files).
	 */
	public static Status createStatus(JSONObject json) throws JSONException, GalroliaException {
		Status status = new Status();
		// Missing Params or Tags give an empty status rather than an error.
		JSONArray params = json.optJSONArray(PARAMS);
		if (params != null) {
			for (int i = 0; i < params.length(); i++) {
				JSONObject param = params.getJSONObject(i);
				SubDeviceId id = createSubDeviceId(param.getJSONObject(ID));
				if (param.has(VALUE)) {
					status.addParam(id, readParamValue(param));
				} else {
					status.addParam(id);
				}
			}
		}
		JSONArray tags = json.optJSONArray(TAGS);
		if (tags != null) {
			for (int i = 0; i < tags.length(); i++) {
				status.addTag(tags.getString(i));
			}
		}
		return status;
	}

	public static JSONObject toJson(Status status) throws JSONException, GalroliaException {
		JSONArray params = new JSONArray();
		for (StatusParam param : status.getParamList()) {
			JSONObject paramJson = new JSONObject();
			paramJson.put(ID, toJson(param.getSubDeviceId()));
			if (param.hasValue()) {
				EParamType type = param.getValueType();
				Object value = param.getValue();
				// The type name is written so that createStatus can restore the exact Java type.
				paramJson.put(TYPE, type.name());
				// A char has no JSON form of its own: it is written as a one-letter string.
				paramJson.put(VALUE, value instanceof Character ? value.toString() : value);
			}
			params.put(paramJson);
		}
		JSONObject json = new JSONObject();
		json.put(PARAMS, params);
		// Tags are written even when empty, so the output always has both keys.
		json.put(TAGS, new JSONArray(status.getTags()));
		return json;
	}

	/**
	 * A JSON value as the program keeps it: decimals become Double (org.json reads them as
	 * BigDecimal, which a Status would store as text) and JSON null becomes null.
	 */
	public static Object createValue(Object json) {
		if (json == null || JSONObject.NULL.equals(json)) {
			return null;
		}
		if (json instanceof BigDecimal decimal) {
			// The conversion may round: a decimal with more than about 17 significant digits loses
			// precision.
			return decimal.doubleValue();
		}
		return json;
	}

	/**
	 * The enum constant named by key, or def when the key is absent. Unlike JSONObject.optEnum, a
	 * name that is not a constant is an error rather than the default, so a misspelt value is
	 * reported.
	 */
	public static <E extends Enum<E>> E createEnum(Class<E> type, JSONObject json, String key, E def) throws JSONException {
		// A key that is present but holds null or an unknown name throws JSONException.
		return json.has(key) ? json.getEnum(type, key) : def;
	}

	private static Object readParamValue(JSONObject param) throws JSONException {
		if (!param.has(TYPE)) {
			return createValue(param.get(VALUE));
		}
		// An unknown type name throws IllegalArgumentException, which is not a JSONException.
		return switch (EParamType.valueOf(param.getString(TYPE))) {
			// Each unsigned type is read into the next wider signed Java type so its range fits;
			// for example, UINT8 255 becomes a short.
			case UINT8, INT16 -> (short) param.getInt(VALUE);
			// INT8 is kept as a char, written by toJson as a one-letter string; an empty string
			// throws.
			case INT8 -> param.getString(VALUE).charAt(0);
			case UINT16, INT32 -> param.getInt(VALUE);
			case UINT32, INT64 -> param.getLong(VALUE);
			case UINT64 -> param.getBigInteger(VALUE);
			case FLOAT -> param.getFloat(VALUE);
			case DOUBLE -> param.getDouble(VALUE);
			// Any other type is read as text.
			default -> param.getString(VALUE);
		};
	}
}
