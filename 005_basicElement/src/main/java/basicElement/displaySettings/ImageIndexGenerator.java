package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import org.json.JSONObject;

/**
 * Writes the image's index on one dimension, zero-padded to the minimum digit count, e.g. focus 7
 * with 3 digits gives "007".
 */
public abstract class ImageIndexGenerator extends NameIndexGenerator {

	private static final long serialVersionUID = -5207693521148003912L;

	private final IndexType indexType;

	public ImageIndexGenerator(IndexType indexType) {
		super();
		// Fixed per instance; each subclass picks the dimension it writes.
		this.indexType = indexType;
	}

	public ImageIndexGenerator(IndexType indexType, int minDigitNb) {
		super(minDigitNb);
		this.indexType = indexType;
	}

	/**
	 * The index comes from the image index, not from the tags; an absent dimension counts as 0.
	 */
	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		// Tags are ignored, so the same index always gives the same text. imageIndex must not be
		// null.
		return getFormatter().format(imageIndex.get(indexType));
	}
}
