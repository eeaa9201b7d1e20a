/*
 * Builds TIRF scan commands from a polygon ROI that the TIRF mode generates from a calibration, a
 * mode value, an angle and a penetration depth. The base class gets no camera, so offsets stay 0
 * and binnings stay 1. The three values are read from the Status once, at construction. equals and
 * hashCode compare only these three values, the mode and the calibration.
 */
package basicElement.device;

import basicElement.device.calibration.tirf.TirfCalibration;
import basicElement.roi.RoiDataPolygon;

import com.galrolia.api.Status;

public class RoiIldaParametersGeneratorTirf extends RoiIldaParametersGenerator {

	private IldaTirfMode tirfMode;
	private TirfCalibration calibration;
	private double angleTirfMode;
	private double angleTirf;
	private double penetrationDepth;

	public RoiIldaParametersGeneratorTirf(Status status, IldaTirfMode tirfMode, TirfCalibration calibration) {
		// Passing null for the camera makes the base constructor skip crop, binning and
		// calibration offset.
		super(status, null, tirfMode);
		this.tirfMode = tirfMode;
		this.calibration = calibration;
		// These are snapshots, so later changes to the Status do not reach getRoi.
		this.angleTirfMode = tirfMode.getTirfMode(status);
		this.angleTirf = tirfMode.getTirfAngle(status);
		this.penetrationDepth = tirfMode.getPenetrationDepth(status);
	}

	@Override
	public RoiDataPolygon getRoi() {
		return this.tirfMode.generateRoi(this.calibration, this.angleTirfMode, this.angleTirf, this.penetrationDepth);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Hashing the raw bits matches equals, which compares doubleToLongBits. Under that
		// comparison NaN equals NaN, but 0.0 and -0.0 differ.
		temp = Double.doubleToLongBits(angleTirf);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(angleTirfMode);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((calibration == null) ? 0 : calibration.hashCode());
		temp = Double.doubleToLongBits(penetrationDepth);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((tirfMode == null) ? 0 : tirfMode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means a subclass instance is never equal to this class.
		if (getClass() != obj.getClass())
			return false;
		RoiIldaParametersGeneratorTirf other = (RoiIldaParametersGeneratorTirf) obj;
		if (Double.doubleToLongBits(angleTirf) != Double.doubleToLongBits(other.angleTirf))
			return false;
		if (Double.doubleToLongBits(angleTirfMode) != Double.doubleToLongBits(other.angleTirfMode))
			return false;
		if (calibration == null) {
			if (other.calibration != null)
				return false;
		} else if (!calibration.equals(other.calibration))
			return false;
		if (Double.doubleToLongBits(penetrationDepth) != Double.doubleToLongBits(other.penetrationDepth))
			return false;
		if (tirfMode == null) {
			if (other.tirfMode != null)
				return false;
		} else if (!tirfMode.equals(other.tirfMode))
			return false;
		return true;
	}
	
}
