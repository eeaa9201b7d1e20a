/*
 * Registers shading correction as a calibration type. It names the JSON file under the calibration
 * directory, turns stored JSON into calibrations and back through the calibration's own JSON
 * methods, and pairs a new view with its controller. The constructor loads stored calibrations at
 * once through reloadCalibs.
 */
package basicElement.device.calibration.shadingcorrection;

import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class ShadingCorrectionManager extends CalibrationManager<ShadingCorrectionCalibration> {

	public ShadingCorrectionManager(Collection<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, true);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.CALIB_DIR, "ShadingCorrection.json");
	}

	@Override
	public String getName() {
		return I18N.get(699);
	}

	@Override
	protected ShadingCorrectionCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
		return new ShadingCorrectionCalibration(jsonObject);
	}

	@Override
	protected JSONObject toJson(ShadingCorrectionCalibration calib) throws JSONException {
		return calib.toJson();
	}

	@Override
	public Pair<CalibrationView<ShadingCorrectionCalibration>, CalibrationCtrl<ShadingCorrectionCalibration>> createViewAndCtrl() {
		// The view is created first because the controller's constructor wraps the view's image
		// view and registers itself through setCtrl.
		ShadingCorrectionCalibrationView view = new ShadingCorrectionCalibrationView(this);
		ShadingCorrectionCalibrationCtrl ctrl = new ShadingCorrectionCalibrationCtrl(this, view);
		return new Pair<>(view, ctrl);
	}

}
