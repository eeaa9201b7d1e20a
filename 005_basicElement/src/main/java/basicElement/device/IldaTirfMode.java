/*
 * Mode whose single ROI is a polygon computed from a TIRF calibration rather than taken from
 * configured ROIs. The calibration is picked by the manager from a status, and the shape is set by
 * three values. These are a span in degrees (default 360), a start angle in degrees (default 0),
 * and a penetration depth stored in hundredths (default 0). Each value can be read from a Status
 * or a PresetChannel. Parameter generation bypasses the base filtering and yields at most one
 * RoiIldaParametersGeneratorTirf. Starting a manipulation also clears repetition through the base
 * helper.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.tirf.TirfCalibration;
import basicElement.device.calibration.tirf.TirfCalibrationManager;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.roi.RoiDataPolygon;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.ilda.TirfModeData;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IldaTirfMode extends IldaMode {

	private static final Set<String> TAGS = Collections.singleton("TIRF");

	private SubDeviceId tirfAngleDeviceId;

	private SubDeviceId tirfModeDeviceId;

	private SubDeviceId penetrationDepthDeviceId;

	private TirfCalibrationManager tirfCalibManager;

	public IldaTirfMode(String ildaDeviceName, TirfModeData ildaData) throws JSONException {
		super(ildaDeviceName, ildaData);
		this.tirfAngleDeviceId = ildaData.getTirfAngleDeviceId();
		this.tirfModeDeviceId = ildaData.getTirfModeDeviceId();
		this.penetrationDepthDeviceId = ildaData.getPenetrationDepthDeviceId();
		this.tirfCalibManager = new TirfCalibrationManager(ildaDeviceName, ildaData.getCalibrationDiscriminants());
		// Whenever the calibration manager notifies its listeners, the frap device's continuous
		// scan is refreshed.
		this.tirfCalibManager.addListener(() -> AllDevices.getFrap().updateContinuousScan());
	}

	@Override
	public List<RoiCameraPosition> getRoiCameraList(Status status) {
		// The calibration is looked up with the status filtered to discriminant ids, and the
		// resulting ROI is returned with no camera. When no calibration matches, the list is
		// empty.
		var calibration = tirfCalibManager.getCalibration(null, getDiscriminantStatus(status));
		var roi = generateRoi(calibration, status);
		if (roi != null)
			return Collections.singletonList(new RoiCameraPosition(null, roi, null));
		return Collections.emptyList();
	}

	@Override
	public List<RoiIldaParametersGenerator> getRoiParamGenerator(SimpleImageParameters imgParam) {
		// Unlike getRoiCameraList, this passes the full status to the manager; with no calibration
		// it yields no generator.
		var calibration = tirfCalibManager.getCalibration(null, imgParam.getStatus());
		if (calibration != null)
			return Collections.singletonList(new RoiIldaParametersGeneratorTirf(imgParam.getStatus(), this, calibration));
		return Collections.emptyList();
	}

	public RoiDataPolygon generateRoi(TirfCalibration calibration, Status status) {
		if (calibration != null) {
			double tirfModeDegree = getTirfMode(status);
			double tirfAngleDegree = getTirfAngle(status);
			double penetrationDepth = getPenetrationDepth(status);
			return generateRoi(calibration, tirfModeDegree, tirfAngleDegree, penetrationDepth);
		}
		return null;
	}

	public RoiDataPolygon generateRoi(TirfCalibration calibration, double angleLengthDegree, double angleDegree, double radius) {
		var roi = new RoiDataPolygon();
		roi.setFixedPointNumber(true);

		var offsetAndGain = tirfCalibManager.getOffsetAndGain();
		// The point count scales with the span: 360 degrees gives 200 points, 90 gives 50, and 1
		// gives 0, which is clamped to 1. Both angles are converted to radians, and the depth is
		// passed as the radius.
		var asymutalPoints = calibration.getAsymutalPoints(Math.max((int) (200*angleLengthDegree/360), 1), radius, Math.toRadians(angleDegree), Math.toRadians(angleLengthDegree), offsetAndGain);
		for (var p : asymutalPoints)
			roi.addRealPoint(new PointDouble(p.x*65535, p.y*65535));
		return roi;
	}

	public double getPenetrationDepth(PresetChannel preset) {
		// The stored value is in hundredths, so 250 reads as 2.5.
		return getNumberValue(preset, penetrationDepthDeviceId, 0).doubleValue()/100;
	}

	public double getTirfAngle(PresetChannel preset) {
		return getNumberValue(preset, tirfAngleDeviceId, 0).doubleValue();
	}

	public double getTirfMode(PresetChannel preset) {
		// A missing span defaults to 360, which yields the full 200-point ring.
		return getNumberValue(preset, tirfModeDeviceId, 360).doubleValue();
	}

	public double getPenetrationDepth(Status status) {
		return getDoubleValue(status, penetrationDepthDeviceId, 0)/100;
	}

	public double getTirfAngle(Status status) {
		return getDoubleValue(status, tirfAngleDeviceId, 0);
	}

	public double getTirfMode(Status status) {
		return getDoubleValue(status, tirfModeDeviceId, 360);
	}

	private static Number getNumberValue(PresetChannel chan, SubDeviceId id, Number defaultVal) {
		var channelElement = chan.get(id);
		if (channelElement != null) {
			var value = channelElement.getValue();
			// A Number is returned unchanged and a String is parsed as a double, so non-numeric
			// text throws NumberFormatException. Any other type or a missing element falls back to
			// the default.
			if (value instanceof Number valueNumber)
				return valueNumber;
			else if (value instanceof String valueStr)
				return Double.parseDouble(valueStr);
		}
		return defaultVal;
	}

	private static double getDoubleValue(Status status, SubDeviceId id, double defaultVal) {
		// A missing parameter or a failed read both yield the default; the failure is only
		// printed.
		if (status.containsParam(id)) {
			try {
				return status.getParamDoubleValue(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	@Override
	public int getCalibrationIndex(Camera camera, Status discriminantStatus) {
		// Always 0, so every camera and status share one calibration slot.
		return 0;
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		// Adds the three TIRF value ids and every calibration discriminant device to the base
		// dependencies.
		List<SubDeviceId> dependencies = new ArrayList<>(super.getDependencies());
		dependencies.add(tirfAngleDeviceId);
		dependencies.add(tirfModeDeviceId);
		dependencies.add(penetrationDepthDeviceId);
		dependencies.addAll(tirfCalibManager.getCalibDiscriminantDevices());
		return dependencies;
	}

	@Override
	protected Collection<String> getTags() {
		return TAGS;
	}

	public TirfCalibrationManager getTirfCalibManager() {
		return tirfCalibManager;
	}

	@Override
	public boolean isCalibrating() {
		return tirfCalibManager.isCalibrating();
	}

	@Override
	public Iterable<SubDeviceId> getDiscriminantIds() {
		return tirfCalibManager.getCalibDiscriminantDevices();
	}

	@Override
	public void adjustStartManipStatus(Status statusStart) {
		super.adjustStartManipStatus(statusStart);
		disableRepetition(statusStart);
	}

	@Override
	protected int getDensityIndex() {
		return 2;
	}
}
