/*
 * Holds one position of an XY summary as channel elements keyed by sub-device id, plus an optional
 * exposure array per channel group or a legacy one. Instances come from parameters, from JSON, or
 * from another instance, and toJson writes back at most one exposure array, preferring the current
 * one over the legacy one. Element values are read as numbers to build XY points, and validity is
 * checked against each element's device. As a single position, it reports itself as a one-item
 * position list.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointDouble;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionObj extends XYElemData{
	private static final String EXPOSURE_PER_CHANNEL_GROUP = "ExposurePerChannelGroup";
	private static final String LEGACY_EXPOSURE_PER_CAMERA = "ExposurePerChannel";
    private double[] exposurePerChannelGroup;
    private double[] legacyExposurePerCamera;

	public PositionObj() {}
	
	public PositionObj(Map<SubDeviceId, ChannelElement> parameters, String tag, AxisEditorParams axis, boolean isOn) {
		super(null, tag, parameters, axis, isOn);
	}
	
	public PositionObj(String groupName, String tag, Map<SubDeviceId, ChannelElement> parameters, AxisEditorParams axis, boolean isOn) {
		super(groupName, tag, parameters, axis, isOn);
	}
	
	/**
	 * Only one exposure array is read, so when both keys are present the legacy one is ignored.
	 */
	public PositionObj(JSONObject point) throws JSONException {
		super(point);
		if (point.has(EXPOSURE_PER_CHANNEL_GROUP))
			this.exposurePerChannelGroup = JsonConvertible.getDoubleArray(point.getJSONArray(EXPOSURE_PER_CHANNEL_GROUP));
		else if (point.has(LEGACY_EXPOSURE_PER_CAMERA))
			this.legacyExposurePerCamera = JsonConvertible.getDoubleArray(point.getJSONArray(LEGACY_EXPOSURE_PER_CAMERA));
        
	}
	
	/**
	 * The arrays are assigned by reference, so the copy and the source share the same exposure
	 * arrays.
	 */
	public PositionObj(PositionObj pos) {
		super(pos);
		this.exposurePerChannelGroup = pos.exposurePerChannelGroup;
		this.legacyExposurePerCamera = pos.legacyExposurePerCamera;
	}
	
	@Override
	public Collection<PositionObj> getPositionList() {
		return Arrays.asList(this);
	}

	@Override
	public int getPositionNb() {
		return 1;
	}
	
	@Override
	public PositionObj clone() {
		return new PositionObj(this);
	}
	
	/**
	 * Stops at the first used element whose device rejects its value. Unused elements and elements
	 * with no device found count as valid, and an empty element map gives true.
	 */
	public boolean isValidPosition() {
		boolean res = true;
		Collection<ChannelElement> channelElems = getAllElements().values();
		Iterator<ChannelElement> it = channelElems.iterator();
		while (it.hasNext() && res) {
			ChannelElement elem = it.next();
			if (elem.isUsed()) {
				Device device = AllDevices.getDevice(elem.getId());
				res &= device == null || device.isValueValid(elem.getValue());
			}
		}
		return res;
	}

	/**
	 * Numbers are returned as they are, and strings are parsed, so "2.5" gives 2.5. Unparsable
	 * strings, other types, null values and absent keys give null.
	 */
	public Number getNumberValue(SubDeviceId key) {
		ChannelElement ce = get(key);
		if (ce != null) {
			Object value = ce.getValue();
			if (value instanceof Number)
				return (Number) value;
			else if (value instanceof String) {
				try {
					return Double.valueOf(value.toString());
				} catch (Exception e) {}
			}
		}
		return null;
	}
	
	public Object getValue(SubDeviceId key) {
		ChannelElement ce = get(key);
		return ce != null && ce.getValue() != null ? ce.getValue() : null;
	}
	
	/**
	 * A missing or non-numeric axis value becomes NaN, so with x=3 and y absent the point is (3,
	 * NaN).
	 */
	public PointDouble getPointXY(AxisEditorParams axisParams) {
		Number x = getNumberValue(axisParams.getxAxis());
		Number y = getNumberValue(axisParams.getyAxis());
		return new PointDouble(x == null ? Double.NaN : x.doubleValue(), y == null ? Double.NaN : y.doubleValue());
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		if (exposurePerChannelGroup != null) {
			json.put(EXPOSURE_PER_CHANNEL_GROUP, JsonConvertible.toJsonArray(exposurePerChannelGroup));
		} else if (legacyExposurePerCamera != null) {
			json.put(LEGACY_EXPOSURE_PER_CAMERA, JsonConvertible.toJsonArray(legacyExposurePerCamera));
		}
		return json;
	}
	
	@Override
	public String toString() {
		return "(" + getName() + " " + getAllElements().values() + ")";
	}
	
	/**
	 * Clearing the legacy array here makes toJson write only the new key.
	 */
	public void setExposurePerChannelGroup(double[] exposurePerChannelGroup) {
		this.exposurePerChannelGroup = exposurePerChannelGroup;
		this.legacyExposurePerCamera = null;
	}
	
	public double[] getExposurePerChannelGroup() {
		return exposurePerChannelGroup;
	}
	
	public double[] getLegacyExposurePerCamera() {
		return legacyExposurePerCamera;
	}

	/**
	 * Removes both overrides from a copy and leaves this instance unchanged, so getExposure on the
	 * copy returns the global value.
	 */
	public PositionObj withoutCustomExposure() {
		PositionObj clone = new PositionObj(this);
		clone.exposurePerChannelGroup = null;
		clone.legacyExposurePerCamera = null;
		return clone;
	}
	
	/**
	 * Legacy values are not used here. An index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double getExposure(int channelGroupIndex, double globalExposure) {
		if (exposurePerChannelGroup == null)
			return globalExposure;
		return exposurePerChannelGroup[channelGroupIndex];
	}

}
