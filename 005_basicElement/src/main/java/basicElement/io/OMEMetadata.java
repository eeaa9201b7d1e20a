package basicElement.io;

/**
 * Identifiers of ROIs and their shapes in OME metadata, in the forms the OME schema accepts
 * ("ROI:2", "Shape:2:0").
 */
public final class OMEMetadata {

	private OMEMetadata() {
	}

	public static String getRoiName(int roiIndex) {
		return "ROI:" + roiIndex;
	}

	/**
	 * The ROI index is part of the ID, so shapes of different ROIs never share one: (2, 0) gives
	 * "Shape:2:0".
	 */
	public static String getRoiShapeName(int roiIndex, int shapeIndex) {
		return "Shape:" + roiIndex + ":" + shapeIndex;
	}
}
