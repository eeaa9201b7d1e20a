/*
 * Reads a line ROI, which RoiSubDevice.create builds for type LINE. The constructor takes six
 * required sub-device ids, and visit hands the object to the visitor's visitLine, so
 * shape-specific code gets the concrete type without a cast.
 */
package com.galrolia.config.ilda.roi;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A line ROI: the sub-devices of its end points, and those telling whether it is used and shown.
 */
public class RoiSubDeviceLine extends RoiSubDevice {

	private final SubDeviceId usedSubDeviceId;
	private final SubDeviceId shownSubDeviceId;
	/**
	 * The start and end points are split into separate x and y sub-devices, four in all.
	 */
	private final SubDeviceId xStartSubDeviceId;
	private final SubDeviceId yStartSubDeviceId;
	private final SubDeviceId xEndSubDeviceId;
	private final SubDeviceId yEndSubDeviceId;

	public RoiSubDeviceLine(JSONObject json) throws JSONException {
		// Every key is read with getJSONObject, so a line missing any of the six throws
		// JSONException and no object is built.
		this.usedSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("UsedSubDeviceId"));
		this.shownSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("ShownSubDeviceId"));
		this.xStartSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("XStartSubDeviceId"));
		this.yStartSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("YStartSubDeviceId"));
		this.xEndSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("XEndSubDeviceId"));
		this.yEndSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("YEndSubDeviceId"));
	}

	@Override
	public <T> T visit(RoiSubDeviceVisitor<T> visitor) {
		// visitLine is the only method of RoiSubDeviceVisitor, as line is the only shape.
		return visitor.visitLine(this);
	}

	public SubDeviceId getUsedSubDeviceId() {
		return usedSubDeviceId;
	}

	public SubDeviceId getShownSubDeviceId() {
		return shownSubDeviceId;
	}

	public SubDeviceId getXStartSubDeviceId() {
		return xStartSubDeviceId;
	}

	public SubDeviceId getYStartSubDeviceId() {
		return yStartSubDeviceId;
	}

	public SubDeviceId getXEndSubDeviceId() {
		return xEndSubDeviceId;
	}

	public SubDeviceId getYEndSubDeviceId() {
		return yEndSubDeviceId;
	}
}
