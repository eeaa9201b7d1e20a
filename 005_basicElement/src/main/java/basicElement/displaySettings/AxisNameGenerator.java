/*
 * Name element that writes the name of one axis device into a generated image name. The device is
 * chosen by the X, Y or Z setting, with Z mapped to the focus axis. The axis set comes from the
 * image tags through MMTags.getAxis. The setting is saved under the Type key in JSON and can be
 * copied from another element with set.
 */
package basicElement.displaySettings;

import basicElement.device.AllDevices;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.AxisNameGeneratorView;

public class AxisNameGenerator extends NameGeneratorElementParameter<AxisNameGenerator.AxisType> {
	private static final long serialVersionUID = -663706007890016326L;

	public static enum AxisType {
		X, Y, Z
	}

	private AxisType axisType;

	public AxisNameGenerator() {
		super();
	}

	public AxisNameGenerator(AxisType axisType) {
		super();
		this.axisType = axisType;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// A missing Type key throws JSONException; a stored name other than X, Y or Z makes
		// valueOf throw IllegalArgumentException.
		axisType = AxisType.valueOf(json.getString("Type"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Type", axisType);
		return json;
	}


	@Override
	public String generateName(ImageIndex params, JSONObject tags) {
			AxisEditorParams axis = MMTags.getAxis(tags);
			if (axis != null) {
				SubDeviceId axisId;
				switch (axisType) {
				case X:
					axisId = axis.getxAxis();
					break;
				case Y:
					axisId = axis.getyAxis();
					break;
				case Z:
					axisId = axis.getFocusAxis();
					break;
				default:
					axisId = null;
					break;
				}
				// When the tags carry no axis set, or getDevice finds no device for the chosen id,
				// the name falls back to the fixed text "XY".
				Device axisDevice = AllDevices.getDevice(axisId);
				if (axisDevice != null)
					return axisDevice.getName();
			}
		return "XY";
	}

	public AxisType getAxisType() {
		return axisType;
	}

	@Override
	public AxisNameGeneratorView createView() {
		return new AxisNameGeneratorView();
	}

	@Override
	public String toString() {
		return "Axis Name";
	}

	@Override
	public boolean isValid() {
		return axisType != null;
	}

	@Override
	public void set(NameGeneratorElementParameter<AxisType> t) {
		// Only the axis type is taken from the other element, through its getData.
		axisType=t.getData();
	}

	@Override
	AxisType getData() {
		return getAxisType();
	}
}
