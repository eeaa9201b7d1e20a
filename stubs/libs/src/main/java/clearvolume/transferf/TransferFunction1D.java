package clearvolume.transferf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for clearvolume.transferf.TransferFunction1D (ClearVolume, not available here): the
 * colours, as RGBA in 0..1, that a layer's values map to from low to high.
 */
public class TransferFunction1D {

	private final List<float[]> points = new ArrayList<>();

	public void addPoint(float... rgba) {
		points.add(rgba.clone());
	}
}
