/*
 * Turns joystick steps into absolute targets for a stage's x and y axes by adding the raw step to
 * each axis's current value; getNextValues applies no calibration. The default constructor builds
 * a supplier that queries the stage's calibration manager with the first snap-and-live camera, and
 * the axes are registered as x then y.
 */
package basicElement.fxElement.joystick;

import basicElement.cameraManager.Camera;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibrationManager;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.joystick.JoystickDeviceConsumer;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class JoystickStageDeviceConsumer extends JoystickDeviceConsumer<NumberDevice>{
	private Supplier<StageCalibration> calibSupplier;	
	
	

	public JoystickStageDeviceConsumer(Stage device) {
		this(device, () -> {
			MosaicCalibrationManager calibManager = device.getCalibManager();
			// TODO replace with selected objective
			@SuppressWarnings("unused")
			PresetChannel channel = TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel();
			Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
			// An empty camera set makes the lookup use a null camera.
			Camera camera = cameras.isEmpty() ? null : cameras.iterator().next();
			return calibManager.getCalibration(camera, null);
		});
	}
	
	public JoystickStageDeviceConsumer(Stage stage, Supplier<StageCalibration> calibSupplier) {
		// Index 0 is x and index 1 is y, and getNextValues relies on this order.
		super(Arrays.asList(new NumberDevice[] {stage.getXAxis(), stage.getYAxis()}));
		this.calibSupplier = calibSupplier;
	}

	@Override
	protected List<Object> getNextValues(double[] step) {
		double xStep = step[0];
		double yStep = step[1];
		NumberDevice xAxis = devices.get(0);
		NumberDevice yAxis = devices.get(1);
		
		// Compute the new position. Position could be null if the axis isn't initialized,
		// in this case, init the new position at step value.
		Number x = xAxis.getNumberValue();
		// Example: x at 4.0 with a step of -1.0 gives 3.0, while a null reading makes the step
		// itself the target, -1.0.
		Number xNew = (x != null) ? x.doubleValue() + xStep : xStep;
		Number y = yAxis.getNumberValue();
		Number yNew = y != null ? y.doubleValue() + yStep : yStep;
		return Arrays.asList(new Object[] {xNew, yNew});
	}
	
	

}
