package com.galrolia.config.iis.display.data;

import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.display.StateDisplayType;
import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-device with a list of states. The list is mutable: for a sub-device the file does not
 * describe, the program fills it from the driver's values. The display type is null when not given
 * (the device then picks its default).
 */
public class StateDeviceData extends DeviceData {

	private final List<StateDeviceDataInstance> instances;
	private StateDisplayType displayType;

	/**
	 * Starts with an empty, mutable list for the program to fill; displayType stays null.
	 */
	public StateDeviceData() {
		this.instances = new ArrayList<>();
	}

	public StateDeviceData(JSONObject json) throws JSONException {
		super(json);
		// Each entry goes through StateDeviceDataInstance's JSON constructor, which requires
		// ValueId.
		this.instances = JsonConvertible.getList(json.optJSONArray("Instances"), StateDeviceDataInstance::new);
		this.displayType = ConfigJsonConverter.createEnum(StateDisplayType.class, json, "DisplayType", null);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public List<StateDeviceDataInstance> getInstances() {
		return instances;
	}

	public StateDisplayType getDisplayType() {
		return displayType;
	}
}
