/*
 * Name element that writes the channel index, a hyphen and the channel name from the tags. When
 * the name cannot be read, it falls back to the prefix chan followed by the index.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.ChannelNameGeneratorView;

public class ChannelNameGenerator extends NameGeneratorElement {
	private static final long serialVersionUID = -8442862443504146516L;

	/**
	 * Static, so every instance shares it; it is used only to format the channel index text.
	 */
	private static ChannelIndexGenerator indexGenerator = new ChannelIndexGenerator();
	
	@Override
	public ChannelNameGeneratorView createView() {
		return new ChannelNameGeneratorView();
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		try {
			// For example, index text 1 and channel Red give "1-Red"; if getChannelName throws
			// JSONException the result is "chan1".
			return indexGenerator.generateName(imageIndex, tags) + "-" + MMTags.getChannelName(tags);
		} catch (JSONException e) {
			return "chan" + indexGenerator.generateName(imageIndex, tags);
		}
	}

	@Override
	public String toString() {
		return "Channel Name";
	}
	
	@Override
	public int getChannelCount(JSONObject tags, MdaSummary summary) {
		// Caps NameGenerator's channel count at 1, as the channel index element does.
		return 1;
	}
}
