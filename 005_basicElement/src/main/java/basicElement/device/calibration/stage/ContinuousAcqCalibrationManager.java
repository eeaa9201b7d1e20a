/*
 * Keeps the continuous-acquisition calibrations for one stage in a JSON file in the stage
 * calibration directory. The parse and serialize overrides turn entries into
 * ContinuousAcqCalibration objects and back. The base CalibrationManager does the loading, which
 * the constructor starts through reloadCalibs. The stage is used only to build the configuration
 * view and its controller.
 */
package basicElement.device.calibration.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.stage.ContinuousAcqCalibCtrl;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;
import view.configuration.camera.stage.ContinuousAcqCalibView;

public class ContinuousAcqCalibrationManager extends CalibrationManager<ContinuousAcqCalibration> {

    private static final File CALIB_FILE = new File(Resources.STAGE_CALIB_DIR, "ContinuousAcquisition.json");

    private Stage stage;

    public ContinuousAcqCalibrationManager(Stage stage, Collection<SubDeviceId> discriminantDevices) {
        super(discriminantDevices, false);
        this.stage = stage;
        // The stage field is assigned before this call, so it is already set when loading begins.
        reloadCalibs();
    }

    @Override
    public File getCalibFile() {
        return CALIB_FILE;
    }

    @Override
    public String getName() {
        return I18N.get(178);
    }

    @Override
    protected ContinuousAcqCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        return new ContinuousAcqCalibration(jsonObject);
    }

    @Override
    protected JSONObject toJson(ContinuousAcqCalibration calib) throws JSONException {
        return calib.toJson();
    }

    @Override
    public Pair<CalibrationView<ContinuousAcqCalibration>, CalibrationCtrl<ContinuousAcqCalibration>> createViewAndCtrl() {
        ContinuousAcqCalibView view = new ContinuousAcqCalibView(this);
        // The view is built first without a controller and is handed the controller afterwards;
        // the controller holds both the stage and the view.
        ContinuousAcqCalibCtrl ctrl = new ContinuousAcqCalibCtrl(stage, this, view);
        view.setCtrl(ctrl);
        return new Pair<>(view, ctrl);
    }

    @Override
    protected ContinuousAcqCalibration getDefaultCalib(){
        // DEFAULT_CALIB is null, so this returns null rather than a calibration with values.
        return ContinuousAcqCalibration.DEFAULT_CALIB;
    }
}
