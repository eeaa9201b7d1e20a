/*
 * Keeps the tiling calibrations for one stage in a JSON file in the stage calibration directory.
 * Entries are converted with MosaicCalibration, and its identity calibration is the default. The
 * constructor starts loading through the base CalibrationManager's reloadCalibs. The stage is used
 * only to build the configuration view and its controller, which both receive it along with this
 * manager.
 */
package basicElement.device.calibration.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.stage.MosaicCalibCtrl;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;
import view.configuration.camera.stage.MosaicCalibView;

public class MosaicCalibrationManager extends CalibrationManager<MosaicCalibration> {

    private static final File CALIB_FILE = new File(Resources.STAGE_CALIB_DIR, "Tiling.json");

    private Stage stage;

    public MosaicCalibrationManager(Stage stage, Collection<SubDeviceId> discriminantDevices) {
        super(discriminantDevices, true);
        // The stage is assigned after this call; none of the overrides here that read, parse or
        // default a calibration uses it.
        reloadCalibs();
        this.stage = stage;
    }

    @Override
    public File getCalibFile() {
        return CALIB_FILE;
    }

    @Override
    protected MosaicCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        return new MosaicCalibration(jsonObject);
    }

    @Override
    protected JSONObject toJson(MosaicCalibration calib) throws JSONException {
        return calib.toJson();
    }

    @Override
    protected MosaicCalibration getDefaultCalib(){
        return MosaicCalibration.IDENTITY_CALIBRATION;
    }

    @Override
    public String getName() {
        return I18N.get(815);
    }

    @Override
    public Pair<CalibrationView<MosaicCalibration>, CalibrationCtrl<MosaicCalibration>> createViewAndCtrl() {
        MosaicCalibView view = new MosaicCalibView(stage, this);
        MosaicCalibCtrl ctrl = new MosaicCalibCtrl(stage, this ,view);
        return new Pair<> (view, ctrl);
    }
}
