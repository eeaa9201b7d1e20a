package basicElement.newReceipe;

/**
 * Contains all the possible Tage to define a Sequence in a MDA - Datashping acquisition or Live acquisition.
 */
public class ReceipeTags {
	
	/**
	 * Each constant is a tag key; renaming one changes the key looked up for a sequence.
	 */
	public static final String SHUTTER_ACTIVE = "ShutterActive";
	
	
	/**
	 * The continuous acquisition tags mark the begin, begin-to-end and end points of a scanned
	 * mosaic line.
	 */
	public static final String MOSAIC_CONTINUOUS_ACQUISITION = "ContinuousAcquisition";
	public static final String MOSAIC_CONTINUOUS_ACQUISITION_START_LINE_BEGIN = "ContinuousAcquisitionLineStart";
	public static final String MOSAIC_CONTINUOUS_ACQUISITION_START_LINE_END = "ContinuousAcquisitionLineStartEnd";
	public static final String MOSAIC_CONTINUOUS_ACQUISITION_END_LINE = "ContinuousAcquisitionLineEnd";
	
	public static final String MOSAIC_LINE_START = "MosaicLineStart";
	public static final String MOSAIC_LINE_END = "MosaicLineEnd";
	
	
	
}
