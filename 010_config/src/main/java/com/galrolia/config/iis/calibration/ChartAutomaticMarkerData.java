package com.galrolia.config.iis.calibration;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chart markers drawn automatically while devices change during an acquisition: for each device,
 * the marker (name, colour, type) of each of its values, and the width of the marker lines.
 */
public class ChartAutomaticMarkerData extends ChartCalibrationData implements ChartCalibration {

	private final int lineWidth;
	private final List<DeviceColorMap> deviceColorMaps;

	public ChartAutomaticMarkerData(JSONObject json) throws JSONException {
		// Three when LineWidth is absent or not a number.
		this.lineWidth = json.optInt("LineWidth", 3);
		// Required: getJSONArray throws JSONException when DeviceColorMaps is missing.
		this.deviceColorMaps = JsonConvertible.getList(json.getJSONArray("DeviceColorMaps"), DeviceColorMap::new);
	}

	@Override
	public <T> T visit(ChartCalibrationDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public List<DeviceColorMap> getDeviceColorMaps() {
		return deviceColorMaps;
	}

	/**
	 * The markers of one device, by device value (as text): {"DeviceId": SubDeviceId, "Values":
	 * [{"Value", "Name", "Color", "Type"}]}. A value not listed gives null everywhere.
	 */
	public static class DeviceColorMap {

		private final SubDeviceId deviceId;
		private final Map<String, String> names = new HashMap<>();
		private final Map<String, Color> colors = new HashMap<>();
		private final Map<String, ChartAutomaticMarkerType> types = new HashMap<>();

		public DeviceColorMap(JSONObject json) throws JSONException {
			this.deviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("DeviceId"));
			// Values is required, and each entry is taken as a JSONObject as it stands.
			for (JSONObject value : JsonConvertible.getList(json.getJSONArray("Values"), v -> v)) {
				// Value may be any JSON type, and its text is the key: 2 becomes "2" and true
				// "true". Lookups must pass that same text.
				String deviceValue = value.get("Value").toString();
				// The marker name defaults to the value text. A repeated Value replaces the
				// earlier entry in all three maps.
				names.put(deviceValue, value.optString("Name", deviceValue));
				// Color is required; Color.web throws IllegalArgumentException for text it cannot
				// parse.
				colors.put(deviceValue, Color.web(value.getString("Color")));
				// Type must exactly match a ChartAutomaticMarkerType constant name, or getEnum
				// throws JSONException.
				types.put(deviceValue, value.getEnum(ChartAutomaticMarkerType.class, "Type"));
			}
		}

		public SubDeviceId getDeviceId() {
			return deviceId;
		}

		public String getName(String deviceValue) {
			return names.get(deviceValue);
		}

		public Color getColor(String deviceValue) {
			return colors.get(deviceValue);
		}

		public ChartAutomaticMarkerType getType(String deviceValue) {
			return types.get(deviceValue);
		}
	}
}
