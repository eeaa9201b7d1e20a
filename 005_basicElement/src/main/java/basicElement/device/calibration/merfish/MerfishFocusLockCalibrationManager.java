/*
 * Manages Merfish focus-lock calibrations stored in MerfishFocusLock.json, inside a Merfish folder
 * under the calibration directory. It adds to the shared calibration manager the focus device id
 * and focus-lock camera name given at construction, plus a nullable locked-focus value that
 * callers set and read. Its createKey ignores the camera name, so calibrations are keyed by the
 * channel status alone, filtered to the discriminant devices.
 */
package basicElement.device.calibration.merfish;

import basicElement.device.calibration.CalibrationManager;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.merfish.MerfishFocusLockCalibCtrl;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.StatusUtils;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;
import view.configuration.camera.merfish.MerfishFocusLockCalibView;

public class MerfishFocusLockCalibrationManager extends CalibrationManager<MerfishCalibration>{
    private static final File CALIB_ROOT = new File(Resources.CALIB_DIR, "Merfish");
    private static final File CALIB_FILE = new File(CALIB_ROOT, "MerfishFocusLock.json");
    private final SubDeviceId focusId;
    private final String focusLockCameraName;
    /**
     * This stays null until setLockedFocus is given a value, and passing null clears it again.
     */
    private Double lockedFocus = null;

    public MerfishFocusLockCalibrationManager(Collection<SubDeviceId> discriminantDevices, SubDeviceId focusId, String focusLockCameraName) {
        super(discriminantDevices, true);
        this.focusId = focusId;
        this.focusLockCameraName = focusLockCameraName;
        // Calibrations are loaded only after the focus id and camera name fields have been
        // assigned.
        reloadCalibs();
    }

    @Override
    public File getCalibFile() {
        return CALIB_FILE;
    }

    @Override
    public String getName() {
        return I18N.get(333);
    }

    @Override
    protected MerfishCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        return new MerfishCalibration(jsonObject);
    }

    @Override
    protected JSONObject toJson(MerfishCalibration calib) throws JSONException {
        // A null calibration gives null instead of an exception.
        return calib != null ? calib.toJson() : null;
    }

    @Override
    public Pair<CalibrationView<MerfishCalibration>, CalibrationCtrl<MerfishCalibration>> createViewAndCtrl() {
        MerfishFocusLockCalibView view = new MerfishFocusLockCalibView(this);
        MerfishFocusLockCalibCtrl ctrl = new MerfishFocusLockCalibCtrl(this, view);
        // The view receives its controller after both are built, because the controller is
        // constructed with the view.
        view.setCtrl(ctrl);
        return new Pair<>(view, ctrl);
    }

    @Override
    public CameraAndChannel createKey(String cameraName, Status channel) {
        Status filteredPreset;
        try {
            // The channel status is reduced using the discriminant devices from the base class. On
            // GalroliaException the stack trace is printed and an empty Status is used instead, so
            // every channel whose filtering fails maps to one shared key.
            filteredPreset = StatusUtils.createFilteredStatus(false, getCalibDiscriminantDevices(), channel);
        } catch (GalroliaException e) {
            filteredPreset = new Status();
            e.printStackTrace();
        }
        return new CameraAndChannel(null, filteredPreset);
    }

    public void setLockedFocus(Double lockedFocus){
        this.lockedFocus = lockedFocus;
    }

    public Double getLockedFocus(){
        return lockedFocus;
    }

    public SubDeviceId getFocusId() {
        return focusId;
    }

    public String getFocusLockCameraName(){
        return focusLockCameraName;
    }
}
