/*
 * Manages fast FLIM calibrations stored in FastFlim.json under the calibration directory and keeps
 * the delay generator in step with them. The constructor registers a listener on each discriminant
 * device and then loads the stored calibrations. Whenever a watched device changes and no
 * calibration run is in progress, update picks a camera, looks up the calibration matching the
 * current device status and writes its initial delay to the delay generator. createViewAndCtrl
 * builds the editing view and controller pair, while parseJson and toJson delegate to
 * FlimCalibration.
 */
package basicElement.device.calibration.fastflim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.FlimData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.camera.flim.AutoDelayCtrl;

import java.io.File;
import java.util.Set;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;
import view.configuration.camera.flim.AutoDelayView;

public class FlimCalibrationManager extends CalibrationManager<FlimCalibration> {

	private static final File CALIB_FILE = new File(Resources.CALIB_DIR, "FastFlim.json");
	private final FlimData flimDevices;

	public FlimCalibrationManager(FlimData params){
		super(params.getDiscriminants(), true);
		// flimDevices must be set before the listeners are registered, because update reads it to
		// find the delay generator.
		this.flimDevices = params;
		initDeviceListeners();
		reloadCalibs();
	}
	
	private void initDeviceListeners() {
		// The same listener instance is shared by every discriminant device.
		Runnable listener = this::update;

		for (SubDeviceId sdi : getCalibDiscriminantDevices()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(sdi, listener);
		}
	}
	
	private void update() {
		// While a calibration run is in progress, device changes are ignored and the delay
		// generator is left as it is.
		if(!isCalibrating()) {
			Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
			if(!cameras.isEmpty()){
				// Only the first camera from the set's iterator is used; with several cameras,
				// which one that is depends on the set's order.
				Camera camera = cameras.iterator().next();
				FlimCalibration calibration = null;
				try {
					calibration = getCalibration(camera, AllDevices.getLocalDevicesStatus());
				} catch (GalroliaException e) {
					e.printStackTrace();
				}
				if(calibration != null) {
					Device delay = AllDevices.getDevice(flimDevices.getDelayGeneratorSubDeviceId());
					delay.setValue(Integer.valueOf(calibration.getInitialDelay()));
				}
			}
		}
	}

	public FlimData getFlimDevices() {
		return flimDevices;
	}

	@Override
	public File getCalibFile() {
		return CALIB_FILE;
	}

	@Override
	public String getName() {
		return I18N.get(71);
	}

	/**
	 * camID is ignored; every stored entry is parsed the same way.
	 */
	@Override
	protected FlimCalibration parseJson(JSONObject jo, UUID camID) throws JSONException {
		return new FlimCalibration(jo);
	}

	@Override
	protected JSONObject toJson(FlimCalibration calib) throws JSONException {
		return calib.toJson();
	}

	/**
	 * The view is created before the controller and then linked to it with setCtrl, because each
	 * needs the other.
	 */
	@Override
	public Pair<CalibrationView<FlimCalibration>, CalibrationCtrl<FlimCalibration>> createViewAndCtrl() {
		AutoDelayView view = new AutoDelayView(this);
		AutoDelayCtrl ctrl = new AutoDelayCtrl(this, view);
		view.setCtrl(ctrl);
		return new Pair<>(view, ctrl);
	}

}
