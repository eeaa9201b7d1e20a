/*
 * An ILDA illumination mode that always uses one ROI and calibration index 0, with no
 * discriminants. The ROI is loaded once, when the class is initialised, from illuminationRoi.json.
 * If that file is absent or unreadable, a point at (30000, 30000) is used instead. Starting a
 * manipulation also disables repetition.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.tirf.IldaCalibrationIdentity;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPoint;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.ilda.IlluminationModeData;
import com.galrolia.utils.file.FileUtils;

import controller.configuration.camera.RoiCameraPosition;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IldaIlluminationMode extends IldaMode {


    private static final RoiData ROI;
    static {
        // The path is relative, so it resolves against the process's working directory, not the
        // settings directory.
        File file = new File("illuminationRoi.json");
        RoiData roi = null;
        if (file.exists()) {
            try {
                roi = RoiData.importRoi(new JSONObject(FileUtils.readFile(file)));
            } catch (Exception e) {
            }
        }

        // An import failure is silent, so this branch covers both a missing file and one that
        // fails to import; the fallback point's JSON is printed to standard output.
        if (roi == null) {
            RoiDataPoint roiRect = new RoiDataPoint(30000.0, 30000.0);
            System.out.println(roiRect.toJson());
            roi = roiRect;
        }

        ROI = roi;
    }

    /**
     * One shared entry, with a null camera and a null third argument, returned to every caller.
     */
    private static final List<RoiCameraPosition> ROIS = Collections.singletonList(new RoiCameraPosition(null, ROI, null));
    private static final Set<String> TAGS = Collections.singleton("Ilda_Illumination");

    public IldaIlluminationMode(String ildaDeviceName, IlluminationModeData tirfModeData) throws JSONException {
        super(ildaDeviceName, tirfModeData);
        // Sets up identity calibration for this device name during construction.
        IldaCalibrationIdentity.init(ildaDeviceName);
    }

    @Override
    public List<RoiCameraPosition> getRoiCameraList(Status status) {
        return ROIS;
    }

    @Override
    public int getCalibrationIndex(Camera camera, Status status) {
        return 0;
    }

    @Override
    protected Collection<String> getTags() {
        return TAGS;
    }

    @Override
    public Iterable<SubDeviceId> getDiscriminantIds() {
        return Collections.emptyList();
    }

    @Override
    public void adjustStartManipStatus(Status statusStart) {
        super.adjustStartManipStatus(statusStart);
        // Runs after the parent's adjustments, so repetition is disabled last.
        disableRepetition(statusStart);
    }

    @Override
    protected int getDensityIndex() {
        return 4;
    }

}
