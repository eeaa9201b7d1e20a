/*
 * Builds a joystick for a stage from its x and y axes, using the x axis's unit property and a
 * calibrated consumer to turn moves into positions.
 */
package basicElement.fxElement.joystick;

import basicElement.device.Stage;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.joystick.StageJoystick;

public class DeviceFieldUtils {
	
	private DeviceFieldUtils() {}
	
	public static StageJoystick createStageJoystick(Stage stage) {
		// Get axes
		NumberDevice xAxis = stage.getXAxis();
		NumberDevice yAxis = stage.getYAxis();
		// Without both axes no joystick can be built, so callers get null and must check for it.
		if(xAxis == null || yAxis == null)
			return null;
		
		// Create joystick
		return new StageJoystick(stage.getName(), xAxis, yAxis, xAxis.getUnitProperty(), new JoystickCalibratedStageDeviceConsumer(stage));
	}
	
	
}
