/*
 * Describes an image dimension that sweeps one device between limits handled by
 * AbstractDeviceMinMaxSummary. It adds the device id, a display name and the image index type. It
 * persists through toJson and update with a "Device" block, and reports itself as MinMaxDimension
 * to the extra-dimension display.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.devicecontrol.control.device.Device;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;

public class DeviceMinMaxSummary extends AbstractDeviceMinMaxSummary implements ExtraDimensionMonoDeviceSummary {
    private static final String DEVICE = "Device";
    private SubDeviceId deviceId;
	private IndexType indexType;
	private String name;

	public DeviceMinMaxSummary() {
		super();
	}

	public DeviceMinMaxSummary(JSONObject obj) throws JSONException {
		update(obj);
	}

	/**
	 * indexType is not set here, so getImageIndex returns null until setIndexType is called.
	 */
	public DeviceMinMaxSummary(String name, SubDeviceId deviceId, int index, double referenceValue, int imageNumber, double step, boolean isUsed, StackReferenceMode referenceMode, boolean centerFirst, StackOrderMode stackOrderMode) {
	    super(name, index, referenceValue, imageNumber, step, isUsed, referenceMode, centerFirst, stackOrderMode);
		this.deviceId = deviceId;
		this.name = name;
	}
	
	public DeviceMinMaxSummary(DeviceMinMaxSummary deviceMinMaxSummary) {
		super(deviceMinMaxSummary);
		this.deviceId = deviceMinMaxSummary.deviceId;
		this.indexType = deviceMinMaxSummary.indexType;
		this.name = deviceMinMaxSummary.name;
	}

	@Override
	public JSONObject toJson() throws JSONException {
	    JSONObject json = super.toJson();
		json.put(DEVICE, ConfigJsonConverter.toJson(deviceId));
		json.put("DisplayType", getDisplayType());
		json.put("Name", getName());
		return json;
	}

	/**
	 * Falls back in order: the stored name if non-empty, then the registered device's name, then
	 * the id's text, then an empty string.
	 */
	@Override
	public String getDefaultName() {
		if (name != null && !name.isEmpty())
			return name;

		Device device = AllDevices.getDevice(deviceId);
		if (null != device) {
			return device.getName();
		} else if (null != deviceId) {
			return deviceId.toString();
		} else {
			return "";
		}
	}

	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		this.deviceId = ConfigJsonConverter.createSubDeviceId(jsonObject.getJSONObject(DEVICE));
		this.name = jsonObject.optString("Name");
	}

	@Override
	public DeviceMinMaxSummary clone() {
		return new DeviceMinMaxSummary(this);
	}
	
	@Override
	public IndexType getImageIndex() {
		return this.indexType;
	}
	
	@Override
	public void setIndexType(IndexType indexType) {
		this.indexType = indexType;
	}

	@Override
	public String getIJName() {
		return "";
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	@Override
	public SubDeviceId getDeviceId() {
		return this.deviceId;
	}

	@Override
	public ExtraDimensionType getDisplayType() {
		return ExtraDimensionType.MinMaxDimension;
	}

	@Override
	public boolean isParameterDependant() {
		return false;
	}

	/**
	 * This null stage name is what the default getExtraDimensionSettings in
	 * ExtraDimensionMonoDeviceSummary passes on.
	 */
	@Override
	public String getStageName() {
		return null;
	}
}
