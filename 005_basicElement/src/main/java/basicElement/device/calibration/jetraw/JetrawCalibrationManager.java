/*
 * Supplies the Jetraw-specific parts of the shared calibration manager. These are the jetraw.json
 * file in the calibration directory, a localized display name, JSON conversion that delegates to
 * JetrawCalib, and a view and controller created as a pair.
 */
package basicElement.device.calibration.jetraw;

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

public class JetrawCalibrationManager extends CalibrationManager<JetrawCalib> {

    public JetrawCalibrationManager(Collection<SubDeviceId> discriminantDevices) {
        super(discriminantDevices, true);
        // The stored calibrations are loaded as soon as the manager is built.
        reloadCalibs();
    }

    @Override
    public File getCalibFile() {
        return new File(Resources.CALIB_DIR, "jetraw.json");
    }

    @Override
    public String getName() {
        return I18N.get(409);
    }

    @Override
    protected JetrawCalib parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        // The uuid argument is not read; the calibration is rebuilt from its Name and Calib keys
        // alone.
        return new JetrawCalib(jsonObject);
    }

    @Override
    protected JSONObject toJson(JetrawCalib calib) throws JSONException {
        return calib.toJson();
    }

    @Override
    public Pair<CalibrationView<JetrawCalib>, CalibrationCtrl<JetrawCalib>> createViewAndCtrl() {
        JetrawCalibrationView view = new JetrawCalibrationView(this);
        JetrawCalibrationCtrl ctrl = new JetrawCalibrationCtrl(this, view);
        // The view is given its controller only after both exist, because the controller's
        // constructor needs the view, and the view's getCtrl returns this field.
        view.setCtrl(ctrl);
        return new Pair<>(view, ctrl);
    }
}
