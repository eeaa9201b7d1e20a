package testsupport;

import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.device.IldaFrapMode;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.utils.lang.Pair;

import java.lang.reflect.Field;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;

import view.TabSelecter;
import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

/**
 * Starts a calibration as the user does from the Settings tab's calibration bar, on the main window
 * of SampleMicroscope (with a camera selected): the manager's calibration is added to the camera
 * pane when it is not there yet (as CameraPaneCtrl.addCalibrationManagers does for the ones the
 * licence and config allow), then its button is pressed. Call on the FX thread.
 */
public final class Calibrations {

	private Calibrations() { }

	@SuppressWarnings("unchecked")
	public static <T> CalibrationCtrl<T> start(CalibrationManager<T> manager) throws Exception {
		// Adds the calibration; the private calibMap then gives back the view and controller built
		// for this manager.
		TabSelecter.get().getCameraPane().addCalibration(manager);
		Field calibMap = TabSelecter.get().getCameraPane().getClass().getDeclaredField("calibMap");
		calibMap.setAccessible(true);
		// The map is keyed by the manager itself.
		Pair<CalibrationView<T>, CalibrationCtrl<T>> viewAndCtrl = ((Map<Object, Pair<CalibrationView<T>, CalibrationCtrl<T>>>) calibMap.get(TabSelecter.get().getCameraPane())).get(manager);
		// The button is fired only when it sits in one of the Settings calibration bar's groups;
		// otherwise the controller is returned with nothing started.
		for (Node node : ((Parent) TabSelecter.get().getSettings().lookup("#calibrationBtns")).getChildrenUnmodifiable()) {
			if (((Parent) node).getChildrenUnmodifiable().contains(viewAndCtrl.getFirst().getCalibBtn())) {
				viewAndCtrl.getFirst().getCalibBtn().fire();
			}
		}
		return viewAndCtrl.getSecond();
	}

	/**
	 * Behind the FRAP gate: gives the FRAP scanner the FRAP mode it builds when the licence has
	 * FRAP (null: back to the refused licence).
	 */
	public static IldaFrapMode frapMode(IldaFrapMode mode) throws Exception {
		Field frap = FrapScannerDevice.class.getDeclaredField("frap");
		frap.setAccessible(true);
		// Set on the shared FRAP device, so it holds for every later test in the run until set
		// back to null.
		frap.set(AllDevices.getFrap(), mode);
		return mode;
	}
}
