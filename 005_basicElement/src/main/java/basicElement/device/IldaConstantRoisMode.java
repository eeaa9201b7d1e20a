/*
 * An ILDA mode whose ROIs are fixed by configuration. The constructor turns each configured ROI
 * into RoiData, names it, and pairs it with its camera name. These pairs feed the ROI list, the
 * sub-device dependencies and the activity test. The calibration index and discriminants are
 * borrowed from the FRAP mode of the shared scanner. The mode counts as active only when its
 * channel is active and at least one of its ROIs is switched on.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataLine;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.ilda.ConstantRoisModeData;
import com.galrolia.config.ilda.roi.RoiSubDeviceLine;
import com.galrolia.config.ilda.roi.RoiSubDeviceVisitor;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IldaConstantRoisMode extends IldaMode {

    private static final Set<String> TAGS = Collections.singleton("MaxiIldaCustom");
    private List<Pair<String, RoiData>> constantRois = new ArrayList<>();

    public IldaConstantRoisMode(String ildaDeviceName, ConstantRoisModeData data) throws JSONException {
        super(ildaDeviceName, data);
        // Only line ROIs are handled here; each becomes a RoiDataLine built from its used, shown,
        // start and end sub-device ids.
        RoiSubDeviceVisitor<RoiData> roiSubDeviceVisitor = new RoiSubDeviceVisitor<RoiData>() {
            @Override
            public RoiData visitLine(RoiSubDeviceLine roiLineDevice) {
                return new RoiDataLine(roiLineDevice.getUsedSubDeviceId(), roiLineDevice.getShownSubDeviceId(),
                        roiLineDevice.getXStartSubDeviceId(), roiLineDevice.getYStartSubDeviceId(),
                        roiLineDevice.getXEndSubDeviceId(), roiLineDevice.getYEndSubDeviceId()
                );
            }
        };
        // Stream.toList returns an unmodifiable list, so the ROI set stays fixed after
        // construction.
        constantRois = data.getRoiNameCameraList().stream()
                .map(elem -> {
                    RoiData roiData = elem.getRoi().visit(roiSubDeviceVisitor);
                    roiData.setName(elem.getRoiName());
                    return new Pair<>(elem.getCameraName(), roiData);
                })
                .toList();
    }

    @Override
    public List<RoiCameraPosition> getRoiCameraList(Status preset) {
        // A new list is built on every call and the preset is not read; the third
        // RoiCameraPosition argument is left null.
        List<RoiCameraPosition> res = new ArrayList<>();
        for (Pair<String, RoiData> pair : this.constantRois) {
            res.add(new RoiCameraPosition(pair.getFirst(), pair.getSecond(), null));
        }
        return res;
    }

    @Override
    public int getCalibrationIndex(Camera camera, Status discriminantStatus) {
        // Delegates to the scanner's FRAP mode, so AllDevices.getFrap() and its getFrap() must
        // both be non-null here.
        return AllDevices.getFrap().getFrap().getCalibrationIndex(camera, discriminantStatus);
    }

    public List<Pair<String, RoiData>> getConstantRois() {
        return constantRois;
    }

    @Override
    public List<SubDeviceId> getDependencies() {
        // Appends each ROI's sub-device ids to the list returned by the superclass, which must
        // therefore be mutable.
        List<SubDeviceId> dependencies = super.getDependencies();
        for (Pair<String, RoiData> p : this.constantRois) {
            dependencies.addAll(p.getSecond().getSubDeviceIds());
        }
        return dependencies;
    }

    @Override
    public boolean isActive(Status status) {
        boolean channelActive = super.isActive(status);
        boolean oneRoiActive = false;
        // ORs over all ROIs. A value carried in the status takes precedence over the device's
        // current state, and a value that fails to read leaves that ROI counted as off.
        for (Pair<String, RoiData> p : this.constantRois) {
            SwitcherDevice usedDevice = p.getSecond().getUsedDevice();
            if (status.containsParam(usedDevice.getIdentifier())) {
                try {
                    Object usedObj = status.getValue(usedDevice.getIdentifier());
                    oneRoiActive |= usedDevice.convertToBooleanValue(usedObj);
                } catch (GalroliaException e) {
                    e.printStackTrace();
                }
            } else {
                oneRoiActive |= usedDevice.getBooleanValue();
            }
        }
        // With no ROIs, oneRoiActive stays false, so the mode is inactive.
        return channelActive && oneRoiActive;
    }

    @Override
    protected Collection<String> getTags() {
        return TAGS;
    }

    @Override
    public Iterable<SubDeviceId> getDiscriminantIds() {
        return AllDevices.getFrap().getFrap().getDiscriminantIds();
    }

    @Override
    protected int getDensityIndex() {
        // Index 3, where the FRAP mode returns 1 and the illumination mode 4.
        return 3;
    }

}
