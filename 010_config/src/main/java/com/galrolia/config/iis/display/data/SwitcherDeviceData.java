/*
 * Reads a two-state sub-device from a JSON node and keeps the field defaults for every key the
 * node omits. visit hands it to the matching DeviceDataVisitor overload, and the open and close
 * values stay settable after parsing.
 */
package com.galrolia.config.iis.display.data;

import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.display.SwitcherDisplayType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A two-state sub-device (a shutter for instance). The driver's open and close values default to
 * true and false; the names shown for them are optional.
 */
public class SwitcherDeviceData extends DeviceData {

	private Object openValue = Boolean.TRUE;
	private Object closeValue = Boolean.FALSE;
	private String openName;
	private String closeName;
	private SwitcherDisplayType displayType = SwitcherDisplayType.SWITCHER;

	public SwitcherDeviceData() {
	}

	public SwitcherDeviceData(JSONObject json) throws JSONException {
		super(json);
		// Only a key that is present replaces its Boolean default, so a node with neither
		// OpenValue nor CloseValue switches between true and false.
		if (json.has("OpenValue"))
			this.openValue = ConfigJsonConverter.createValue(json.get("OpenValue"));
		if (json.has("CloseValue"))
			this.closeValue = ConfigJsonConverter.createValue(json.get("CloseValue"));
		// Absent names stay null rather than empty, so callers can tell a missing name from a
		// given one.
		this.openName = json.optString("OpenName", null);
		this.closeName = json.optString("CloseName", null);
		// An absent DisplayType falls back to SWITCHER, the field's initial value, so both
		// constructors agree.
		this.displayType = ConfigJsonConverter.createEnum(SwitcherDisplayType.class, json, "DisplayType", SwitcherDisplayType.SWITCHER);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public Object getOpenValue() {
		return openValue;
	}

	public void setOpenValue(Object openValue) {
		this.openValue = openValue;
	}

	public Object getCloseValue() {
		return closeValue;
	}

	public void setCloseValue(Object closeValue) {
		this.closeValue = closeValue;
	}

	public String getOpenName() {
		return openName;
	}

	public String getCloseName() {
		return closeName;
	}

	public SwitcherDisplayType getDisplayType() {
		return displayType;
	}
}
