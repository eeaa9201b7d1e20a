/*
 * Gives the stage calibration that leaves coordinates as they are, as one lazily created shared
 * instance.
 */
package basicElement.device.calibration.stage;

import com.galrolia.utils.math.PointDouble;

/**
* A Non-Calibration for {@link basicElement.device.Stage}.
 */
public class NoStageCalibration implements StageCalibration {
	
	private static final long serialVersionUID = 1L;
	
	private static NoStageCalibration instance;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized NoStageCalibration get() {
		if(instance == null) {
			instance = new NoStageCalibration();
		}
		return instance;
	}
	
	private NoStageCalibration() {
		
	}

	@Override
	public PointDouble convertInv(double x, double y) {
		return new PointDouble(x, y);
	}

	@Override
	public PointDouble convert(double x, double y) {
		return new PointDouble(x, y);
	}
 
}
