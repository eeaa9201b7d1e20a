/*
 * Names an image by joining the image type text and the sub-index read from its tags.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.SparqDimNameGeneratorView;

public class SparqDimNameGenerator extends NameIndexGenerator {

	private static final long serialVersionUID = -8485881415402837608L;

	public SparqDimNameGenerator() {
		super();
	}

	public SparqDimNameGenerator(int minDigitNumber) {
		super(minDigitNumber);
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tag) {

		// When a key is missing, optString gives "" and optInt gives 0. So
		// {"SparqImageType":"A","SparqSubIndex":2} gives "A2", and empty tags give "0".
		String mode = tag.optString("SparqImageType");
		int subindex = tag.optInt("SparqSubIndex");
		return mode+subindex;
	}

	@Override
	public SparqDimNameGeneratorView createView() {
		return new SparqDimNameGeneratorView(this);
	}

}
