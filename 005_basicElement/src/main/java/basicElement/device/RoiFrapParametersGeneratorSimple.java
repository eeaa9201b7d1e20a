/*
 * Generator for one ROI fixed at construction. Equality compares ROIs through RoiData.equals
 * together with each side's status, while the hash covers only the ROI.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.roi.RoiData;

import com.galrolia.api.Status;

public class RoiFrapParametersGeneratorSimple extends RoiIldaParametersGenerator {

	private RoiData roi;

	public RoiFrapParametersGeneratorSimple(Status status, Camera camera, IldaMode frapExtraRoi, RoiData roi) {
		super(status, camera, frapExtraRoi);
		this.roi = roi;
	}

	@Override
	public RoiData getRoi() {
		return roi;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((roi == null) ? 0 : roi.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiFrapParametersGeneratorSimple other = (RoiFrapParametersGeneratorSimple) obj;
		if (roi == null) {
			if (other.roi != null)
				return false;
		} else if (!roi.equals(status, other.roi, other.status))
			return false;
		return true;
	}
}
