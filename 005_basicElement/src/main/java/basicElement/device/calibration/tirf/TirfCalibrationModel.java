/*
 * Contract for calibration shapes: computeModel fits the points, then getPoint returns a position
 * for an angle and a ratio.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.math.PointDouble;

import java.util.Collection;

public interface TirfCalibrationModel {

	public void computeModel(Collection<PointDouble> points);
	
	public PointDouble getPoint(double theta, double ratio);
	
}
