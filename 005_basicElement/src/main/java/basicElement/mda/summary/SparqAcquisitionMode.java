/*
 * Enumerates acquisition modes with display names. getAvailableModes lists the three named modes
 * and leaves out DYNAMIC_PRECISION_MODE_VIRTUAL.
 */
package basicElement.mda.summary;

import java.util.Arrays;
import java.util.List;

public enum SparqAcquisitionMode {
	STRUCTURAL_IMAGING_MODE("Structural Imaging Mode"),
	DYNAMIC_FAST_MODE("Dynamic Fast Mode"),
	DYNAMIC_PRECISION_MODE("Dynamic Precision Mode"),
	/**
	 * getName returns null for this constant.
	 */
	DYNAMIC_PRECISION_MODE_VIRTUAL(null);

	public static List<SparqAcquisitionMode> getAvailableModes() {
		return Arrays.asList(
				STRUCTURAL_IMAGING_MODE,
				DYNAMIC_FAST_MODE,
				DYNAMIC_PRECISION_MODE
		);
	}

	private final String name;
	
	private SparqAcquisitionMode(String name) {
		this.name = name;	
	}
	
	public String getName() {
		return this.name;
	}
	
}
