/*
 * Turns a grid description into field centres: generatePositions lays the fields out symmetrically
 * about the area centre, then passes each point through WellPlatePatternPointFactory.toStage with
 * the area and calibration. The JSON constructor reads the keys that toJson writes, and toJson
 * also adds a Type key, which WellPlatePattern reads to choose this class. Equality covers every
 * field, comparing doubles with Double.compare.
 */
package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.StageCalibration;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grid of xSize by ySize camera fields centred on the area centre moved by the offsets, with
 * gap stage units between neighbouring fields. Fields are not clipped to the area.
 */
public class WellPlateGridPattern implements WellPlatePatternPointFactory {

	private final int xSize;
	private final int ySize;
	private final double gap;
	private final double xOffset;
	private final double yOffset;

	public WellPlateGridPattern(int xSize, int ySize, double gap, double xOffset, double yOffset) {
		this.xSize = xSize;
		this.ySize = ySize;
		this.gap = gap;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	WellPlateGridPattern(JSONObject json) throws JSONException {
		this(json.getInt("XSize"), json.getInt("YSize"), json.getDouble("Gap"), json.getDouble("XOffset"), json.getDouble("YOffset"));
	}

	@Override
	public WellPlatePatternType getType() {
		return WellPlatePatternType.GRID;
	}

	/**
	 * Row after row, each row from the lowest x. Example: 2 x 1 fields of width 10 with gap 2
	 * around centre 0 give x = -6 and 6.
	 */
	@Override
	public List<PointDouble> generatePositions(PatternArea area, double cameraWidth, double cameraHeight, StageCalibration calibration) {
		List<PointDouble> points = new ArrayList<>();
		// When xSize or ySize is zero or negative, the loops never run and the list is empty.
		for (int j = 0; j < ySize; j++) {
			for (int i = 0; i < xSize; i++) {
				// (xSize - 1) / 2d centres the row about the area centre: for xSize 3 the factors
				// are -1, 0 and 1, so fields sit one pitch of cameraWidth + gap apart. Dividing by
				// 2d keeps the half step for even sizes.
				double x = area.getCenterX() + xOffset + (i - (xSize - 1) / 2d) * (cameraWidth + gap);
				double y = area.getCenterY() + yOffset + (j - (ySize - 1) / 2d) * (cameraHeight + gap);
				// Each grid point is passed through toStage with the area and calibration before
				// it is returned.
				points.add(WellPlatePatternPointFactory.toStage(area, x, y, calibration));
			}
		}
		return points;
	}

	public int getXSize() {
		return xSize;
	}

	public int getYSize() {
		return ySize;
	}

	public double getGap() {
		return gap;
	}

	public double getXOffset() {
		return xOffset;
	}

	public double getYOffset() {
		return yOffset;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Type is written for WellPlatePattern, which reads it to choose the factory class; the
		// other keys match the JSON constructor.
		json.put("Type", getType().toString());
		json.put("XSize", xSize);
		json.put("YSize", ySize);
		json.put("Gap", gap);
		json.put("XOffset", xOffset);
		json.put("YOffset", yOffset);
		return json;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the doubles, and Double.hashCode agrees with Double.compare, so
		// hashCode stays consistent with equals. This includes NaN against NaN, and 0.0 against
		// -0.0.
		return Objects.hash(xSize, ySize, gap, xOffset, yOffset);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		WellPlateGridPattern other = (WellPlateGridPattern) obj;
		return xSize == other.xSize && ySize == other.ySize && Double.compare(gap, other.gap) == 0
				&& Double.compare(xOffset, other.xOffset) == 0 && Double.compare(yOffset, other.yOffset) == 0;
	}
}
