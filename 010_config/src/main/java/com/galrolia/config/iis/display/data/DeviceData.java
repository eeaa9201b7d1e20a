/*
 * Holds the display settings shared by every kind of sub-device, with two ways in: the JSON
 * constructor used by the subclasses, or the empty constructor followed by setters for data built
 * in code. create reads "Type" and calls the matching subclass constructor, and visit lets callers
 * branch on the kind without instanceof. Only some fields have setters. The tooltip, the
 * state-changed message, the disabled and acquisition flags and the performance dependencies come
 * only from JSON or keep their defaults.
 */
package com.galrolia.config.iis.display.data;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.display.DisplayType;
import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the program shows and handles one sub-device: read from a device node of the interface file
 * (its "Type" picks the subclass, see create) or built in code for sub-devices the file does not
 * describe. A device without "LocationType" is hidden.
 */
public abstract class DeviceData {

	private SubDeviceId subDeviceId;
	private String displayedName;
	private String category;
	private String toolTip;
	private String stateChangedMessage;
	/**
	 * This initializer also covers the empty constructor, so data built in code starts hidden
	 * until setLocationType is called.
	 */
	private DisplayLocationType locationType = DisplayLocationType.HIDDEN;
	private boolean expertMode;
	private boolean disabled;
	private boolean channelExtraParam;
	private boolean acquisitionExtraParam;
	/**
	 * Starts as an empty list so that data built in code does not return null here; the JSON
	 * constructor replaces it.
	 */
	private List<SubDeviceId> performanceDependencies = new ArrayList<>();

	/**
	 * For data built in code: subDeviceId stays null until setSubDeviceId is called, and every
	 * string stays null.
	 */
	protected DeviceData() {
	}

	protected DeviceData(JSONObject json) throws JSONException {
		// This is the only required key of the base: getJSONObject throws JSONException when
		// "SubDeviceId" is missing.
		this.subDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("SubDeviceId"));
		this.displayedName = json.optString("DisplayedName", null);
		this.category = json.optString("Category", null);
		this.toolTip = json.optString("ToolTip", null);
		this.stateChangedMessage = json.optString("StateChangedMessage", null);
		// Falls back to HIDDEN when "LocationType" is absent.
		this.locationType = ConfigJsonConverter.createEnum(DisplayLocationType.class, json, "LocationType", DisplayLocationType.HIDDEN);
		this.expertMode = json.optBoolean("ExpertMode");
		this.disabled = json.optBoolean("Disabled");
		this.channelExtraParam = json.optBoolean("ChannelExtraParam");
		this.acquisitionExtraParam = json.optBoolean("AcquisitionExtraParam");
		this.performanceDependencies = JsonConvertible.getList(json.optJSONArray("PerformanceDependencies"), ConfigJsonConverter::createSubDeviceId);
	}

	/**
	 * Builds the subclass named by the node's "Type" (a DisplayType name).
	 */
	public static DeviceData create(JSONObject json) throws JSONException {
		// getEnum throws JSONException for a missing or unknown "Type". The switch has no default,
		// so a new DisplayType constant needs a case here before the code compiles.
		return switch (json.getEnum(DisplayType.class, "Type")) {
			case NUMBER -> new NumberDeviceData(json);
			case STATE -> new StateDeviceData(json);
			case STRING -> new StringDeviceData(json);
			case SWITCHER -> new SwitcherDeviceData(json);
			case BUTTON -> new ButtonDeviceData(json);
			case VOID -> new VoidDeviceData(json);
		};
	}

	public abstract <T> T visit(DeviceDataVisitor<T> visitor);

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public void setSubDeviceId(String deviceId, String subDeviceId) {
		// Replaces the id with a new SubDeviceId instead of changing the old one, so code holding
		// the previous object keeps that object.
		this.subDeviceId = new SubDeviceId(deviceId, subDeviceId);
	}

	public String getDisplayedName() {
		return displayedName;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getStateChangedMessage() {
		return stateChangedMessage;
	}

	public DisplayLocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(DisplayLocationType locationType) {
		this.locationType = locationType;
	}

	public boolean isExpertMode() {
		return expertMode;
	}

	public void setExpertMode(boolean expertMode) {
		this.expertMode = expertMode;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isChannelExtraParam() {
		return channelExtraParam;
	}

	public void setChannelExtraParam(boolean channelExtraParam) {
		this.channelExtraParam = channelExtraParam;
	}

	public boolean isAcquisitionExtraParam() {
		return acquisitionExtraParam;
	}

	public List<SubDeviceId> getPerformanceDependencies() {
		return performanceDependencies;
	}
}
