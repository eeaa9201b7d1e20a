/*
 * Pairs a name with one point factory. generatePositions only delegates, so the layout rules live
 * in the factory. The JSON constructor reads the nested factory's Type string and picks the grid
 * or random class through WellPlatePatternType.valueOf. toJson nests the factory's own JSON under
 * PointFactory. set copies another pattern's name and factory reference, so both patterns then
 * share one factory object.
 */
package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.StageCalibration;
import basicElement.mda.summary.xyDimension.MosaicElem;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ParameterWithName;

/**
 * A named point pattern, saved as one JSON file in the well plate pattern folder.
 */
public class WellPlatePattern implements ParameterWithName<WellPlatePattern> {

	private static final String NAME = "Name";
	private static final String POINT_FACTORY = "PointFactory";

	private String name;
	private WellPlatePatternPointFactory pointFactory;

	public WellPlatePattern(String name, WellPlatePatternPointFactory pointFactory) {
		this.name = name;
		this.pointFactory = pointFactory;
	}

	/**
	 * Throws JSONException when a key is missing or the factory type is unknown.
	 */
	public WellPlatePattern(JSONObject json) throws JSONException {
		this.name = json.getString(NAME);
		JSONObject factoryJson = json.getJSONObject(POINT_FACTORY);
		String type = factoryJson.getString("Type");
		try {
			// valueOf throws IllegalArgumentException for a name outside the enum; the catch below
			// rethrows it as a JSONException that keeps the original as its cause.
			switch (WellPlatePatternType.valueOf(type)) {
			case GRID:
				this.pointFactory = new WellPlateGridPattern(factoryJson);
				break;
			case RANDOM:
				this.pointFactory = new WellPlateRandomPattern(factoryJson);
				break;
			}
		} catch (IllegalArgumentException e) {
			throw new JSONException("Unknown well plate pattern type " + type, e);
		}
	}

	/**
	 * The field centres of the pattern inside the mosaic area, in stage coordinates.
	 */
	public List<PointDouble> generatePositions(MosaicElem area, double cameraWidth, double cameraHeight, StageCalibration calibration) {
		// The mosaic is handed to the factory as its PatternArea, so the area centre and bounds
		// come from the mosaic.
		return pointFactory.generatePositions(area, cameraWidth, cameraHeight, calibration);
	}

	@Override
	public String getName() {
		return name;
	}

	public WellPlatePatternPointFactory getPointFactory() {
		return pointFactory;
	}

	@Override
	public void set(WellPlatePattern pattern) {
		// The factory is shared, not copied, so changing it through either pattern affects both.
		this.name = pattern.name;
		this.pointFactory = pattern.pointFactory;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(NAME, name);
		json.put(POINT_FACTORY, pointFactory.toJson());
		return json;
	}

	@Override
	public String toString() {
		return name;
	}
}
