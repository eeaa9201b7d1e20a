package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.StageCalibration;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Up to pointNb camera fields drawn at random inside the area, each centre at least distMin stage
 * units away from the others. Each call draws new points.
 */
public class WellPlateRandomPattern implements WellPlatePatternPointFactory {

	/**
	 * Draws allowed per wanted point before giving up, when the area is too small for them all.
	 */
	private static final int DRAWS_PER_POINT = 1000;

	/**
	 * Zero or less gives an empty list.
	 */
	private final int pointNb;
	private final double distMin;
	/**
	 * Unseeded and kept per instance. equals and hashCode ignore it.
	 */
	private final Random random = new Random();

	public WellPlateRandomPattern(int pointNb, double distMin) {
		this.pointNb = pointNb;
		this.distMin = distMin;
	}

	WellPlateRandomPattern(JSONObject json) throws JSONException {
		this(json.getInt("PointNb"), json.getDouble("DistMin"));
	}

	@Override
	public WellPlatePatternType getType() {
		return WellPlatePatternType.RANDOM;
	}

	/**
	 * Fields must lie inside the area (PatternArea.isValid). When the area cannot hold pointNb of
	 * them, fewer points are returned.
	 */
	@Override
	public List<PointDouble> generatePositions(PatternArea area, double cameraWidth, double cameraHeight, StageCalibration calibration) {
		List<PointDouble> drawn = new ArrayList<>();
		double distMinSquare = distMin * distMin;
		// The budget is pointNb * 1000 draws, for example 5000 for 5 points. The loop stops early
		// once pointNb points are kept.
		for (int draw = 0; draw < pointNb * DRAWS_PER_POINT && drawn.size() < pointNb; draw++) {
			// Uniform over the area's width and height around its centre. isValid then rejects
			// fields that do not fit.
			double x = area.getCenterX() + (random.nextDouble() - 0.5) * area.getWidth();
			double y = area.getCenterY() + (random.nextDouble() - 0.5) * area.getHeight();
			// Distances are checked before toStage, in the frame the points were drawn in.
			if (area.isValid(x, y, cameraWidth, cameraHeight) && isFarEnough(drawn, x, y, distMinSquare)) {
				drawn.add(new PointDouble(x, y));
			}
		}
		List<PointDouble> points = new ArrayList<>();
		for (PointDouble point : drawn) {
			points.add(WellPlatePatternPointFactory.toStage(area, point.x, point.y, calibration));
		}
		return points;
	}

	private static boolean isFarEnough(List<PointDouble> points, double x, double y, double distMinSquare) {
		for (PointDouble point : points) {
			double dx = point.x - x;
			double dy = point.y - y;
			// Squares avoid the square root. A point exactly distMin away is accepted.
			if (dx * dx + dy * dy < distMinSquare) {
				return false;
			}
		}
		return true;
	}

	public int getPointNb() {
		return pointNb;
	}

	public double getDistMin() {
		return distMin;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Type", getType().toString());
		json.put("PointNb", pointNb);
		json.put("DistMin", distMin);
		return json;
	}

	@Override
	public int hashCode() {
		return Objects.hash(pointNb, distMin);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		WellPlateRandomPattern other = (WellPlateRandomPattern) obj;
		return pointNb == other.pointNb && Double.compare(distMin, other.distMin) == 0;
	}
}
