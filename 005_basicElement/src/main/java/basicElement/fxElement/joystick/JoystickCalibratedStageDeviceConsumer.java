/*
 * Turns joystick steps into absolute targets for a stage's x and y axes, after passing each step
 * through a stage calibration fetched again on every move. The default supplier asks the stage's
 * calibration manager for the calibration of the first snap-and-live camera, or of none.
 * getNextValues converts the step, adds it to each axis's current value and returns both positions
 * in device order.
 */
package basicElement.fxElement.joystick;

import basicElement.cameraManager.Camera;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.MosaicCalibrationManager;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.joystick.JoystickDeviceConsumer;
import com.galrolia.utils.math.PointDouble;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class JoystickCalibratedStageDeviceConsumer extends JoystickDeviceConsumer<NumberDevice>{
	/**
	 * Queried on every move, so the calibration follows the current camera. It may return null.
	 */
	private Supplier<StageCalibration> calibSupplier;	
	
	

	public JoystickCalibratedStageDeviceConsumer(Stage device) {
		this(device, () -> {
			MosaicCalibrationManager calibManager = device.getCalibManager();
			// TODO replace with selected objective
			@SuppressWarnings("unused")
			PresetChannel channel = TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel();
			Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
			// Takes whichever camera the set's iterator yields first; an empty set makes the
			// manager look up a null camera.
			Camera camera = cameras.isEmpty() ? null : cameras.iterator().next();
			return calibManager.getCalibration(camera, null);
		});
	}
	
	public JoystickCalibratedStageDeviceConsumer(Stage stage, Supplier<StageCalibration> calibSupplier) {
		// Device order is fixed here as x then y; getNextValues reads indices 0 and 1 and returns
		// its values in the same order.
		super(Arrays.asList(new NumberDevice[] {stage.getXAxis(), stage.getYAxis()}));
		this.calibSupplier = calibSupplier;
	}

	@Override
	protected List<Object> getNextValues(double[] step) {
		// Expects at least two entries: the x step, then the y step.
		double xStep = step[0];
		double yStep = step[1];
		NumberDevice xAxis = devices.get(0);
		NumberDevice yAxis = devices.get(1);
		
		// Calibrate the move
		StageCalibration calib = calibSupplier.get();
		// With no calibration, the identity calibration leaves the step unchanged.
		if(calib == null)
			calib = MosaicCalibration.IDENTITY_CALIBRATION;
		PointDouble effStep = calib.convert(xStep, yStep);
		
		// Compute the new position. Position could be null if the axis isn't initialized,
		// in this case, init the new position at step value.
		Number x = xAxis.getNumberValue();
		// Example: current x 10.0 with a calibrated step of 0.5 gives 10.5, while an axis reading
		// null gives 0.5 as the absolute target.
		Number xNew = (x != null) ? x.doubleValue() + effStep.getX() : effStep.getX();
		Number y = yAxis.getNumberValue();
		Number yNew = y != null ? y.doubleValue() + effStep.getY() : effStep.getY();
		return Arrays.asList(new Object[] {xNew, yNew});
	}
	
	

}
