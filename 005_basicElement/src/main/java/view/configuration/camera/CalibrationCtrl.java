/*
 * Base for calibration controllers that ties a CalibrationManager to a CalibrationView. The view's
 * tooltip button is refreshed whenever the selected camera set changes or one of the manager's
 * discriminant sub-devices fires an event, and clear removes both listeners again.
 * startCalibration and stopCalibration toggle the manager's calibrating flag and the controller's
 * disabled state. confirm stops, returns the camera pane to configuration, and stores the
 * subclass's getCurrentCalibration for each of the view's cameras together with the local device
 * status.
 */
package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import javafx.collections.SetChangeListener;

import utils.Utilities;

public abstract class CalibrationCtrl<T> extends ImageDisplayerBaseCtrl {
	protected final CalibrationManager<T> manager;
	private CameraPane cameraPane;
	private CalibrationView<T> view;
	/**
	 * Both listeners are kept as fields so the same instances can be removed in clear.
	 */
	private final Runnable updaterListener;
	private final SetChangeListener<Camera> selectedCameraListener;

	public CalibrationCtrl(CalibrationManager<T> manager, CalibrationView<T> view) {
		this.manager = manager;
		this.view = view;
		
		selectedCameraListener = change -> {
			updateCalibration();
		};
		
		SnapAndLiveCtrl.getCameras().addListener(selectedCameraListener);
		
		updaterListener = () -> updateCalibration();
		
		for(SubDeviceId id : manager.getCalibDiscriminantDevices()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, updaterListener);
		}
		
	}
	
	public void startCalibration(String cameraName) {
		manager.setCalibrating(true);
		setDisable(false);
	}
	
	public void setCameraPane(CameraPane cameraPane) {
		this.cameraPane = cameraPane;
	}
	
	protected CameraPane getCameraPane() {
		return cameraPane;
	}
	
	/**
	 * Stops without saving anything and needs setCameraPane to have been called first.
	 */
	public void cancel() {
		stopCalibration();
		cameraPane.switchToCameraConfig();
	}
	
	public void stopCalibration() {
		manager.setCalibrating(false);
		setDisable(true);
	}
	
	public void confirm() {
		stopCalibration();
		
		if(cameraPane != null)
			cameraPane.switchToCameraConfig();
		
		for(Camera camera : view.getCameras()) {
			Status status;

			// If the status query fails, an empty Status is used so the calibration is still
			// stored.
			try {
				status = AllDevices.getLocalDevicesStatus();
			} catch (GalroliaException e) {
				status = new Status();
				e.printStackTrace();
			}

			manager.setCalibration(camera, status, getCurrentCalibration());
		}
		
		view.updateTooltipBtn();
	}

	public CalibrationView<T> getView() {
		return view;
	}
	
	public abstract T getCurrentCalibration();
	
	@Override
	public void clear() {
		super.clear();
		
		for(SubDeviceId id : manager.getCalibDiscriminantDevices()) {
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(id, updaterListener);
		}
		SnapAndLiveCtrl.getCameras().removeListener(selectedCameraListener);
	}
	
	/**
	 * Runs whenever a listener fires, through Utilities.runSafe.
	 */
	protected void updateCalibration() {
		Utilities.runSafe(() -> view.updateTooltipBtn());
	}
}
