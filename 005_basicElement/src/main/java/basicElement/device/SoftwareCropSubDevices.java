/*
 * Creates the five sub-devices for one software-crop slot of a camera: an enable switch plus x, y,
 * width and height numbers. Each is registered under the camera's device name, shown as a camera
 * parameter in the camera's category, and named with a 1-based slot number. The getters return the
 * same instances for the object's whole life.
 */
package basicElement.device;

import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;

public class SoftwareCropSubDevices {

	private final SwitcherDevice enabled;
	private final NumberDevice x;
	private final NumberDevice y;
	private final NumberDevice width;
	private final NumberDevice height;

	/**
	 * The index is 0-based, but names use index + 1, so index 0 yields "SoftwareCrop_Enabled 1".
	 */
	public SoftwareCropSubDevices(CameraDevice camera, int index) {
		this.enabled = createSwitcher(camera.getDeviceName(),
				"SoftwareCrop_Enabled " + (index + 1));
		this.x = createNumber(camera.getDeviceName(),
				"SoftwareCrop_X " + (index + 1));
		this.y = createNumber(camera.getDeviceName(),
				"SoftwareCrop_Y " + (index + 1));
		this.width = createNumber(camera.getDeviceName(),
				"SoftwareCrop_Width " + (index + 1));
		this.height = createNumber(camera.getDeviceName(),
				"SoftwareCrop_Height " + (index + 1));
	}

	public SwitcherDevice getEnabled() {
		return enabled;
	}

	public NumberDevice getX() {
		return x;
	}

	public NumberDevice getY() {
		return y;
	}

	public NumberDevice getWidth() {
		return width;
	}

	public NumberDevice getHeight() {
		return height;
	}

	private SwitcherDevice createSwitcher(String hardware, String device) {
		SwitcherDeviceData data = new SwitcherDeviceData();
		data.setSubDeviceId(hardware, device);
		data.setExpertMode(false);
		data.setLocationType(DisplayLocationType.CAMERA_PARAM);
		data.setChannelExtraParam(false);
		data.setDisplayedName(device);
		data.setCategory(hardware);
		// The switch's open state maps to true and its closed state to false.
		data.setOpenValue(true);
		data.setCloseValue(false);

		// Both factory methods connect the device to the shared event dispatcher and display
		// context from AllDevices.
		return new SwitcherDevice(data, null, AllDevices.getEventDeviceDispatcher(), null,
				AllDevices.getDisplaycontext());
	}

	private NumberDevice createNumber(String hardware, String device) {
		NumberDeviceData data = new NumberDeviceData();
		data.setSubDeviceId(hardware, device);
		data.setExpertMode(false);
		data.setLocationType(DisplayLocationType.CAMERA_PARAM);
		data.setChannelExtraParam(false);
		data.setDisplayedName(device);
		data.setCategory(hardware);
		data.setUnit(NumberDeviceUnitType.NO_UNIT);
		// Each crop number has no unit and accepts 0 to 1 in steps of 0.0001.
		data.setMin(0);
		data.setMax(1);
		data.setStep(0.0001);

		return new NumberDevice(data, null, AllDevices.getEventDeviceDispatcher(), null, AllDevices.getDisplaycontext());
	}
}
