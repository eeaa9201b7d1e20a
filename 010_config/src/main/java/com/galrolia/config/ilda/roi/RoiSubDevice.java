package com.galrolia.config.ilda.roi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configured ROI whose shape is held by sub-devices; "Type" picks the shape (LINE).
 */
public abstract class RoiSubDevice {

	public static RoiSubDevice create(JSONObject json) throws JSONException {
		String type = json.getString("Type");
		// Case-sensitive: any type but LINE, "line" included, throws and names the type.
		if (!type.equals("LINE")) {
			throw new JSONException("Unknown ROI type '" + type + "'");
		}
		return new RoiSubDeviceLine(json);
	}

	public abstract <T> T visit(RoiSubDeviceVisitor<T> visitor);
}
