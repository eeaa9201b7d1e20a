/*
 * Names an image by the sequence index read from its tags, written in plain decimal with no
 * padding. It uses the same editor view class as the sequence name generator.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.SequenceNameGeneratorView;

public class SequenceIndexGenerator extends NameGeneratorElement {

	private static final long serialVersionUID = -2387508292465372627L;

	@Override
	public SequenceNameGeneratorView createView() {
		return new SequenceNameGeneratorView();
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		return Integer.toString(MMTags.getSequenceIndex(tags));
	}

	@Override
	public String toString() {
		return "Sequence Index";
	}

}
