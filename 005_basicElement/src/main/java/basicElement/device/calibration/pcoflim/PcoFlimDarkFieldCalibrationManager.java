/*
 * Stores dark-field calibrations in two places. The ROI goes through the JSON handled by the base
 * class in Darkfield.json. Each calibration's coefficient map goes to a separate object file in
 * the same directory, named from its UUID plus "_darkfield". parseJson, saveExtra and removeExtra
 * each build that same file name, so they must stay in step. createViewAndCtrl builds a view and a
 * controller that registers itself with that view.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class PcoFlimDarkFieldCalibrationManager extends CalibrationManager<PcoFlimDarkFieldCalibration> {

	private static final File CALIB_FILE = new File(Resources.PCO_FLIM_CALIB_DIR, "Darkfield.json");
	private static final String DARKFIELD_COEFF_FILE = "_darkfield";

	public PcoFlimDarkFieldCalibrationManager(Collection<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, true);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return CALIB_FILE;
	}

	@Override
	public String getName() {
		return I18N.get(557);
	}

	@Override
	protected PcoFlimDarkFieldCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
		PcoFlimDarkFieldCalibration calib = new PcoFlimDarkFieldCalibration(jsonObject);
		File darkfieldFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + DARKFIELD_COEFF_FILE);
		// The loaded map is merged with putAll into the empty map the JSON constructor leaves.
		calib.setCoeff((Map<String, PcoFlimDarkFieldCalibration.DarkfieldCoeff[]>) FileUtils.readFileObj(darkfieldFile));
		return calib;
	}

	@Override
	protected JSONObject toJson(PcoFlimDarkFieldCalibration calib) throws JSONException {
		return calib.toJson();
	}

	@Override
	protected void saveExtra(PcoFlimDarkFieldCalibration calib, UUID uuid) {
		super.saveExtra(calib, uuid);
		File darkfieldFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + DARKFIELD_COEFF_FILE);
		// Writes the live coefficient map returned by getCoeffMap, keyed by tap name.
		FileUtils.saveFileObj(darkfieldFile, calib.getCoeffMap());
	}

	@Override
	protected void removeExtra(PcoFlimDarkFieldCalibration calib, UUID uuid) {
		super.removeExtra(calib, uuid);
		File darkfieldFile = new File(Resources.PCO_FLIM_CALIB_DIR, uuid.toString() + DARKFIELD_COEFF_FILE);
		darkfieldFile.delete();
	}

	@Override
	public Pair<CalibrationView<PcoFlimDarkFieldCalibration>, CalibrationCtrl<PcoFlimDarkFieldCalibration>> createViewAndCtrl() {
		PcoFlimDarkFieldCalibView view = new PcoFlimDarkFieldCalibView(this);
		// The controller's constructor calls view.setCtrl, so the pair is fully linked on return.
		PcoFlimDarkFieldCalibCtrl ctrl = new PcoFlimDarkFieldCalibCtrl(this, view);
		return new Pair<>(view, ctrl);
	}
}
