/*
 * Names an image by the sequence name in its tags; when that name is null or blank, it uses "seq"
 * followed by the sequence index instead.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.SequenceNameGeneratorView;

public class SequenceNameGenerator extends NameGeneratorElement {

	private static final long serialVersionUID = 8169318663549741368L;
	private static SequenceIndexGenerator indexGenerator = new SequenceIndexGenerator();
	@Override
	public SequenceNameGeneratorView createView() {
		return new SequenceNameGeneratorView();
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		String sequenceName = MMTags.getSequenceName(tags);
		// Example: a name of "  " with sequence index 4 gives "seq4", while the name "scanA" is
		// returned unchanged.
		if (sequenceName == null || sequenceName.isBlank()) return "seq"+indexGenerator.generateName(imageIndex, tags);
		else return sequenceName;
	}

	
	@Override
	public String toString() {
		return "Sequence Name";
	}

}
