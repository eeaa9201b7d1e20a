/*
 * Manages TIRF calibrations through the generic CalibrationManager, converting each to and from
 * JSON and supplying its display name, view and controller. It also exposes offset and gain, which
 * are kept as the base class's static parameters. The file location is a static setting shared by
 * every instance; passing null restores the default file in the FRAP calibration directory.
 */
package basicElement.device.calibration.tirf;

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

public class TirfCalibrationManager extends CalibrationManager<TirfCalibration> {

	public final static File CALIB_FILE_DEFAULT = new File(Resources.FRAP_CALIB_DIR, "TirfCalibration.json");

	/**
	 * Shared by all instances, and getCalibFile reads it on every call, so setCalibFile changes
	 * what every manager reports.
	 */
	private static File calibFile = CALIB_FILE_DEFAULT;

	public static void setCalibFile(File calibFile) {
		if (calibFile == null) {
			TirfCalibrationManager.calibFile = CALIB_FILE_DEFAULT;
		} else {
			TirfCalibrationManager.calibFile = calibFile;
		}
	}

	public static String OFFSET_X = "OffsetX";
	public static String OFFSET_Y = "OffsetY";
	public static String GAIN_X = "GainX";
	public static String GAIN_Y = "GainY";

	/**
	 * The ILDA device identity is initialised before reloadCalibs runs.
	 */
	public TirfCalibrationManager(String ildaDeviceName, Collection<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, false);
		IldaCalibrationIdentity.init(ildaDeviceName);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return calibFile;
	}

	@Override
	public String getName() {
		return I18N.get(836);
	}

	@Override
	protected TirfCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
		return new TirfCalibration(jsonObject);
	}

	@Override
	protected JSONObject toJson(TirfCalibration calib) throws JSONException {
		return calib.toJson();
	}

	@Override
	public Pair<CalibrationView<TirfCalibration>, CalibrationCtrl<TirfCalibration>> createViewAndCtrl() {
		// The controller needs the view, so the view is built first and receives its controller
		// afterwards, linking the two both ways.
		TirfCalibrationView view = new TirfCalibrationView(this);
		TirfCalibrationCtrl ctrl = new TirfCalibrationCtrl(this, view);
		view.setCtrl(ctrl);
		return new Pair<>(view, ctrl);
	}

	/**
	 * OffsetAndGain converts to and from the static parameters in both directions, so these two
	 * methods round-trip through the base class.
	 */
	public OffsetAndGain getOffsetAndGain() {
		return OffsetAndGain.fromStaticParameters(getStaticParameters());
	}

	public void setOffsetAndGain(OffsetAndGain offsetAndGain) {
		setStaticParameters(offsetAndGain.toStaticParameters());
	}

}
