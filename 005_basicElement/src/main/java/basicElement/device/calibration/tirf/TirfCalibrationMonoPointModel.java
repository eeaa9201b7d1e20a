/*
 * Fixed-point model: computeModel ignores the points, and getPoint returns the same PointDouble
 * instance given to the constructor for any angle and ratio.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.math.PointDouble;

import java.util.Collection;

public class TirfCalibrationMonoPointModel implements TirfCalibrationModel{

	private PointDouble point;
	
	public TirfCalibrationMonoPointModel(PointDouble point) {
		this.point = point;
	}
	
	@Override
	public void computeModel(Collection<PointDouble> points) { 
		return;
	}

	@Override
	public PointDouble getPoint(double theta, double ratio) {
		return point;
	}

}
