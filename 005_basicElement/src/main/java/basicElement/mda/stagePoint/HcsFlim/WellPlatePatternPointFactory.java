package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.StageCalibration;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointDouble;

import java.util.List;

/**
 * Places the camera fields of a pattern inside an area. Implementations write their type under
 * "Type" so that a saved pattern can rebuild the right factory.
 */
public interface WellPlatePatternPointFactory extends JsonConvertible {

	public WellPlatePatternType getType();

	/**
	 * @param area         the area to cover, in stage coordinates
	 * @param cameraWidth  width of one camera field, in stage units
	 * @param cameraHeight height of one camera field, in stage units
	 * @param calibration  turns offsets in the camera frame into stage offsets around the area
	 *                     centre; null leaves them as they are
	 * @return the field centres, in stage coordinates
	 */
	public List<PointDouble> generatePositions(PatternArea area, double cameraWidth, double cameraHeight, StageCalibration calibration);

	/**
	 * The point expressed in the camera frame around the area centre, in stage coordinates.
	 */
	static PointDouble toStage(PatternArea area, double x, double y, StageCalibration calibration) {
		// Without calibration the point is returned as it is, because x and y already include the
		// area centre.
		if (calibration == null) {
			return new PointDouble(x, y);
		}
		// The centre is passed separately so the calibration can work on the offsets of x and y
		// from it.
		return calibration.convert(area.getCenterX(), area.getCenterY(), x, y);
	}
}
